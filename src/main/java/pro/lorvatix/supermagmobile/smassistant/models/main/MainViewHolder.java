/*
 * Base holder for the main cards. It takes the model and the optional click listener from the
 * adapter, makes the whole card clickable, and leaves binding to subclasses through onBind.
 */
package pro.lorvatix.supermagmobile.smassistant.models.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pro.lorvatix.supermagmobile.smassistant.utils.IRecyclerClickListener;

public abstract class MainViewHolder extends RecyclerView.ViewHolder
                                    implements View.OnClickListener {

    protected MainModel mModel;
    protected IRecyclerClickListener mClickListener;

    public MainViewHolder(View itemView, MainAdapter adapter) {
        super(itemView);
        mModel = adapter.getModel();
        mClickListener = adapter.getClickListener();
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are ignored; otherwise the card's adapter position is reported.
        if(mClickListener != null)
            mClickListener.onItemClick(v, getAdapterPosition());
    }

    public abstract void onBind(int position);

}
