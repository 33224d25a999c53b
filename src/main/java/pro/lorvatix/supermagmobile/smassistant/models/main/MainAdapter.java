/*
 * Feeds the fixed list of main cards to a RecyclerView. Each position's view type is the layout
 * resource stored in MainModel.MainCards, ViewHolderFactory turns that type into a holder, and
 * binding is handed to the holder's onBind.
 */
package pro.lorvatix.supermagmobile.smassistant.models.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pro.lorvatix.supermagmobile.smassistant.utils.IRecyclerClickListener;

public class MainAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private MainModel mModel;
    private IRecyclerClickListener mClickListener;

    public MainModel getModel() {
        return mModel;
    }

    public IRecyclerClickListener getClickListener() {
        return mClickListener;
    }

    public MainAdapter(Context context, MainModel mainModel) {
        mInflater = LayoutInflater.from(context);
        mModel = mainModel;
        // The click listener comes only from a context that implements IRecyclerClickListener;
        // otherwise it stays null and holders ignore clicks.
        if(context instanceof IRecyclerClickListener)
            mClickListener = (IRecyclerClickListener)context;
    }

    @Override
    public int getItemViewType(int position) {
        return MainModel.MainCards[position].ItemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(parent, viewType, this);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainViewHolder viewHolder = (MainViewHolder) holder;
        viewHolder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return MainModel.MainCards.length;
    }

    public void refresh() {
        // Rebinds all cards at once, because there is no per-position update.
        notifyDataSetChanged();
    }

}
