/*
 * Shows incoming documents as RecyclerView rows, each with the sender name, detail and supply
 * time. The list lives in an AsyncListDiffer: refresh submits a new list, the differ compares it
 * with the old one through DIFF_CALLBACK and updates the adapter, and getItemCount and getItem
 * both read the differ's current list. The incomes mode is fixed at construction and only sets the
 * colour of the sender name.
 */
package pro.lorvatix.supermagmobile.smassistant.models.incomes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.objects.IncomesItem;
import pro.lorvatix.supermagmobile.smassistant.objects.IncomesReport;

public class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.DocViewHolder> {

    private AsyncListDiffer<IncomesItem> differ;
    private LayoutInflater mInflater;
    int mIncomesMode;

    /**
     * Items are matched by IncomesItem.isTheSame and redrawn only when isContentsTheSame reports a
     * change.
     */
    private static final DiffUtil.ItemCallback<IncomesItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<IncomesItem>() {
        @Override
        public boolean areItemsTheSame(IncomesItem oldItem, IncomesItem newItem) {
            return oldItem.isTheSame(newItem);
        }

        @Override
        public boolean areContentsTheSame(IncomesItem oldItem, IncomesItem newItem) {
            return oldItem.isContentsTheSame(newItem);
        }
    };

    /**
     * AsyncListDiffer ignores a submit of the same list instance, so a changed report must arrive
     * as a new list to be shown.
     */
    public void refresh(IncomesReport.IncomesList currentList) {
        differ.submitList(currentList);
    }

    /**
     * Non-static so its constructor can read the adapter's mIncomesMode. The colour is picked once
     * per holder: third_dark for expected documents and today for all others.
     */
    public class DocViewHolder extends RecyclerView.ViewHolder  {
        private TextView mFromNameTextView;
        private TextView mDetailTextView;
        private TextView mSupplyTimeTextView;

        private DocViewHolder(View v) {
            super(v);
            mFromNameTextView = v.findViewById(R.id.tvFromName);
            mDetailTextView = v.findViewById(R.id.tvDetail);
            mSupplyTimeTextView = v.findViewById(R.id.tvSupplyTime);
            mFromNameTextView.setTextColor(mIncomesMode == IncomesReport.INCOMESMODE_EXPECTED ? v.getContext().getColor(R.color.third_dark) : v.getContext().getColor(R.color.today));
        }
    }

    private String mLastDocTypeFilter = "";
    public DocsAdapter(Context context, int incomesMode, IncomesReport.IncomesList incomes) {
        this.differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
        this.mInflater = LayoutInflater.from(context);
        mIncomesMode = incomesMode;
        refresh(incomes);
    }

    @Override
    public DocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = mInflater.inflate(R.layout.row_doc, parent, false);
        return new DocViewHolder(row);
    }

    @Override
    public void onBindViewHolder(DocViewHolder holder, int position) {
        IncomesItem doc = getItem(position);
        holder.mFromNameTextView.setText(doc.getFromName());
        holder.mDetailTextView.setText(doc.getDetail());
        holder.mSupplyTimeTextView.setText(doc.getSupplyTime());
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public IncomesItem getItem(int id) {
        return differ.getCurrentList().get(id);
    }
}
