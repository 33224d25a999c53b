/*
 * Base RecyclerView adapter for location lists; each subclass decides only whether a check icon is
 * drawn beside every name. Rows come from a LocationFilter built over the list: getItemCount and
 * getItem read its current filtered view, getFilter's Filter changes that view, and updateData
 * replaces both the list and the filter. Clicks go to the context, with the row's adapter
 * position, when the context implements IRecyclerClickListener.
 */
package pro.lorvatix.supermagmobile.smassistant.models.locs;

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

public abstract class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocViewHolder> implements Filterable {
    protected IRecyclerClickListener mClickListener;
    protected LayoutInflater mInflater;
    protected ArrayList<SmLocation> mLocList;
    private LocationFilter mFilter;

    /**
     * The filter keeps the same list reference, not a copy, so the adapter and the filter share
     * one list.
     */
    public LocationAdapter(Context context, ArrayList<SmLocation> objects) {
        mInflater = LayoutInflater.from(context);
        mLocList = objects;
        mFilter = new LocationFilter(mLocList);
        // Any other context leaves mClickListener null, and row clicks then do nothing.
        if (context instanceof IRecyclerClickListener) {
            mClickListener = (IRecyclerClickListener) context;
        }
    }
    public class LocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvLocName;
        private TextView tvLocAddress;
        protected LocViewHolder(View v) {
            super(v);
            tvLocName = v.findViewById(R.id.tvLocName);
            tvLocAddress = v.findViewById(R.id.tvLocAddress);
            v.setOnClickListener(this);
        }
        /**
         * A null or empty address hides its line with GONE, so the row shows the name alone.
         */
        public void bind(SmLocation item) {
            tvLocName.setText(item.getName());
            String address = item.getAddress();
            if (address != null && !address.isEmpty()) {
                tvLocAddress.setText(address);
                tvLocAddress.setVisibility(View.VISIBLE);
            } else tvLocAddress.setVisibility(View.GONE);
        }
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onItemClick(v, this.getAdapterPosition());
            }
        }

    }
    @Override
    public LocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = mInflater.inflate(R.layout.row_location, parent, false);
        return new LocViewHolder(row);
    }

    @Override
    public void onBindViewHolder(LocViewHolder holder, int position) {
        SmLocation item = getItem(position);
        if (item != null) {
            holder.bind(item);
        }
        // The icon goes at the end of the name text; when shouldShowCheckmark is false, the
        // drawables are left untouched.
        if (shouldShowCheckmark()) {
            holder.tvLocName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
        }
    }

    protected abstract boolean shouldShowCheckmark();

    @Override
    public int getItemCount() {
        return mFilter.getItemCount();
    }

    public SmLocation getItem(int position) {
        return mFilter.getItem(position);
    }

    /**
     * A null list becomes an empty one. The new LocationFilter starts unfiltered, so an earlier
     * query stops applying until the filter runs again.
     */
    public void updateData(ArrayList<SmLocation> locations) {
        if (locations == null) {
            locations = new ArrayList<>();
        }
        mLocList = locations;
        mFilter = new LocationFilter(mLocList);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // performFiltering runs on a worker thread, so it does no work here and returns empty
            // results.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The shown list changes on the main thread, in publishResults.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Applies the query to mFilter and redraws the whole list, since any row may have
                // moved.
                mFilter.setFilter(constraint);
                notifyDataSetChanged();
            }
        };
    }

}
