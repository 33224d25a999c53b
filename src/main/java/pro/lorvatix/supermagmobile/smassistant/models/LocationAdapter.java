/*
 * Shows storage locations as one-name rows in a RecyclerView and narrows them by a text query. The
 * adapter keeps a full list and a shown list. getItemCount, getItem and binding read only the
 * shown list. The Filter from getFilter replaces the shown list in publishResults and then
 * redraws. When the context implements IRecyclerClickListener, row clicks go to it with the row's
 * adapter position, which indexes the shown list, so getItem turns that position into a location.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.utils.IRecyclerClickListener;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocViewHolder> implements Filterable {

    private LayoutInflater mInflater;
    private IRecyclerClickListener mClickListener;
    /**
     * Full list passed in; every filter pass starts from it, never from the previous result.
     */
    private ArrayList<SmLocation> mLocList;
    /**
     * List the rows come from; it starts as the same object as mLocList, so with no filter applied
     * both fields point at one list.
     */
    private ArrayList<SmLocation> mFilteredLocList;

    public class LocViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView myTextView;
        private LocViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tvLocName);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public LocationAdapter(Context context, ArrayList<SmLocation> locList) {
        this.mInflater = LayoutInflater.from(context);
        this.mLocList = locList;
        this.mFilteredLocList = locList;
        // Clicks are only reported when the context implements the listener; otherwise taps on
        // rows do nothing.
        if (context instanceof IRecyclerClickListener) {
            this.mClickListener = (IRecyclerClickListener) context;
        }
    }

    @Override
    public LocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_location, parent, false);
        return new LocViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocViewHolder holder, int position) {
        SmLocation location = getItem(position);
        holder.myTextView.setText(location.getName());
    }

    @Override
    public int getItemCount() {
        return mFilteredLocList.size();
    }

    public SmLocation getItem(int id) {
        return mFilteredLocList.get(id);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the filter's worker thread: the shown list changes only in publishResults.
                String charString = charSequence.toString();
                ArrayList<SmLocation> result;
                // An empty query restores the full list itself rather than a copy.
                if (charString.isEmpty()) {
                    result = mLocList;
                } else {
                    ArrayList<SmLocation> filteredList = new ArrayList<>();
                    for (SmLocation loc : mLocList) {
                        // Case-insensitive substring match: query "st" keeps both "Main Store" and
                        // "Stock".
                        if (loc.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(loc);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values is always the ArrayList built in performFiltering, which makes this
                // unchecked cast hold; the full redraw follows because rows may have been removed
                // or added anywhere.
                mFilteredLocList = (ArrayList<SmLocation>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
