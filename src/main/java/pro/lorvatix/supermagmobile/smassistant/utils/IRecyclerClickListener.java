package pro.lorvatix.supermagmobile.smassistant.utils;

import android.view.View;

// Для обработки нажатий на позиции RecyclerView
public interface IRecyclerClickListener {
    void onItemClick(View view, int position);
}
