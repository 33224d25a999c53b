/*
 * Shows one row per store location with today's cash report: the name, an optional address, and
 * then either a spinner, an error message or three figures from CashChecksRealReport. Rows come
 * from a LocationFilter built over the settings' location list, so the count, positions and items
 * all go through it, and publishResults changes its constraint and redraws every row. updateReport
 * lets a caller redraw one row by location ID when that location's report changes. bind records in
 * readyStates whether each location's data was ready when last drawn, which isShowingProgress
 * reads.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.locs.LocationFilter;
import pro.lorvatix.supermagmobile.smassistant.objects.CashChecksRealReport;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import pro.lorvatix.supermagmobile.smassistant.utils.IRecyclerClickListener;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDecimal;

public class LocationReportsAdapter extends RecyclerView.Adapter<LocationReportsAdapter.LocViewHolder> implements Filterable {
    private IRecyclerClickListener mClickListener;
    private RecyclerView rvReports;  // Ссылка на RecyclerView
    /**
     * Filled only by bind, keyed by location ID. A location never bound yet has no entry and
     * counts as still loading.
     */
    private Map<Integer, Boolean> readyStates = new HashMap<>();

    private final LayoutInflater mInflater;

    private final LocationFilter mFilter;
    private final SmLocationReports mTodayReports;
    private final ArrayList<SmLocation> mLocList;

    /**
     * The clicked row's position reaches the context only if it implements IRecyclerClickListener;
     * otherwise clicks are dropped.
     */
    public LocationReportsAdapter(Context context, SmSettings smSettings, RecyclerView rvReports) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.mTodayReports = smSettings.getLocTodayReports();

        this.mLocList = smSettings.getLocations();
        this.mFilter = new LocationFilter(this.mLocList);
        this.rvReports = rvReports;    // Сохраняем ссылку на RecyclerView

        // Если activity - слушатель кликов по ячейке RecyclerView
        if (context instanceof IRecyclerClickListener)
            this.mClickListener = (IRecyclerClickListener) context;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows, not the full location list.
        return mFilter.getItemCount();
    }

    @SuppressLint("NotifyDataSetChanged")
    @NonNull
    @Override
    public LocViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_locsrep, parent, false);
        return new LocViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull LocViewHolder holder, int position) {
        // A null item leaves the recycled row showing whatever it held before.
        SmLocation location = getItem(position);
        if (location != null) {
            holder.bind(location);
        }
    }

    public void updateReport(Integer locID) {
        if (rvReports != null) {
            // Posting runs the update on the RecyclerView's thread after the current layout pass.
            // The position is looked up only then, so a filter change made in between is taken
            // into account. Without a RecyclerView, every row is redrawn instead.
            rvReports.post(() -> {
                int position = getPosition(locID);
                // A position outside 0 to count minus one is skipped rather than passed to
                // notifyItemChanged.
                if (position >= 0 && position < getItemCount()) {
                    notifyItemChanged(position);
                }
            });
        } else {
            // Резервный вариант
            notifyDataSetChanged();
        }
    }

    public boolean isShowingProgress(Integer locID) {
        // No entry defaults to false, so this returns true for a location that has not been bound
        // yet.
        return !readyStates.getOrDefault(locID, false);
    }

    public SmLocation getItem(int position) {
        return mFilter.getItem(position);
    }

    private int getPosition(Integer locID) {
        return mFilter.getPosition(locID);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on the Filter's worker thread, so mFilter changes only in
                // publishResults, on the main thread, where the list reads it.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The constraint is applied here, on the main thread, and every row is redrawn
                // because the row set itself changes.
                mFilter.setFilter(constraint);
                notifyDataSetChanged();
            }
        };
    }

    // класс view holder-а с помощью которого мы получаем ссылку на каждый элемент отдельной строки списка
    public class LocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvLocName, tvLocAddress;
        private TextView tvValue1, tvValue2, tvValue3;
        private TextView tvErrorText;
        private ProgressBar progressBar;
        private TextView tvUpdateTimeText;
        private View statsContainer;

        /**
         * The holder is the row's click listener, so onClick below handles taps for the whole row.
         */
        protected LocViewHolder(View itemView) {
            super(itemView);
            tvLocName = itemView.findViewById(R.id.tvLocName);
            tvLocAddress = itemView.findViewById(R.id.tvLocAddress);
            tvValue1 = itemView.findViewById(R.id.tvValue1);
            tvValue2 = itemView.findViewById(R.id.tvValue2);
            tvValue3 = itemView.findViewById(R.id.tvValue3);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvErrorText = itemView.findViewById(R.id.tvResult);
            tvUpdateTimeText = itemView.findViewById(R.id.tvUpdateTimeText);
            statsContainer = itemView.findViewById(R.id.statsContainer);

            itemView.setOnClickListener(this);
        }

        public void bind(SmLocation location) {
            tvLocName.setText(location.getName());

            // Установка адреса с проверкой на пустоту
            String address = location.getAddress();
            if (address != null && !address.isEmpty()) {
                tvLocAddress.setText(address);
                tvLocAddress.setVisibility(View.VISIBLE);
            } else {
                tvLocAddress.setVisibility(View.GONE);
            }

            // Readiness is checked before the error flag, so a location whose data has not arrived
            // always shows the spinner. A ready location then shows either its error or its
            // figures.
            if (mTodayReports.isDataReady(location.getID())) {
                // Отмечаем, что данные получены
                readyStates.put(location.getID(), true);
                // The stored report is cast to CashChecksRealReport, and it is also what supplies
                // the error message in the error case.
                CashChecksRealReport data = (CashChecksRealReport) mTodayReports.getData(location.getID());

                if (mTodayReports.isDataError(location.getID())) {
                    showErrorState(data.getErrorMessage());
                } else {
                    showStats(data);
                }
            } else {
                readyStates.put(location.getID(), false);
                showLoadingState();
            }
        }

        private void showStats(CashChecksRealReport data) {
            // Скрываем прогресс и текст ошибки
            progressBar.setVisibility(View.GONE);
            tvErrorText.setVisibility(View.GONE);

            // Всегда показываем родительский контейнер статистики
            statsContainer.setVisibility(View.VISIBLE);

            // Заполнение данных
            tvValue1.setText(data.getRealSum().toIntPartString());
            // The check count is formatted as a whole number, while the two sums show only their
            // integer part.
            tvValue2.setText(SmDecimal.toIntFormatString(data.getSaleChecksCount()));
            tvValue3.setText(data.getAvgSaleSum().toIntPartString());

            // Анимация
            statsContainer.setAlpha(0f);
            // Alpha is reset to 0 before the 300 ms fade, so every bind fades in, even on a
            // recycled row whose stats were already visible.
            statsContainer.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start();
        }

        private void showLoadingState() {
            progressBar.setVisibility(View.VISIBLE);
            tvErrorText.setVisibility(View.GONE);
            statsContainer.setVisibility(View.GONE);
        }

        /**
         * The message comes from the report. The spinner and stats are hidden so only the error
         * text shows.
         */
        private void showErrorState(String errorMsg) {
            progressBar.setVisibility(View.GONE);
            tvErrorText.setText(errorMsg);
            tvErrorText.setVisibility(View.VISIBLE);
            statsContainer.setVisibility(View.GONE);  // скрываем статистику при ошибке
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is not bound,
            // and the listener receives that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

}
