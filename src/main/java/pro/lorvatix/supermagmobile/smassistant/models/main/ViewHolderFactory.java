/*
 * Creates the holder for a main card. The view type is a layout resource ID, which is inflated
 * without attaching because RecyclerView attaches the view itself, and is then matched to the
 * holder class for that layout.
 */
package pro.lorvatix.supermagmobile.smassistant.models.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pro.lorvatix.supermagmobile.smassistant.R;

public class ViewHolderFactory {

    public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType, MainAdapter adapter) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.row_maincard_report:
                return new RealRepViewHolder(itemView, adapter);
            case R.layout.row_maincard_income:
                return new IncomeViewHolder(itemView, adapter);
            default:
                return null;
        }
    }

}
