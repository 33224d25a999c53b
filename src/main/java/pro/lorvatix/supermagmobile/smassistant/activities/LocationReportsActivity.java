/*
 * Lists today's receipt reports for every configured location, with today's date in the title.
 * onCreate requests the TODAY report type for all locations through initLoadData. Updates then
 * arrive through onReportsUpdated, which redraws the one matching row while the activity is
 * visible. refreshVisibleItems catches rows still showing progress whose data has since become
 * ready. Tapping a row opens ErrorActivity with the message when that location's data failed,
 * otherwise MainActivity for the location.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.LocationReportsAdapter;
import pro.lorvatix.supermagmobile.smassistant.models.LocationReportsModel;
import pro.lorvatix.supermagmobile.smassistant.objects.InfoObjectRep;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SubscribedReports;
import pro.lorvatix.supermagmobile.smassistant.utils.IRecyclerClickListener;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;

public class LocationReportsActivity extends SmActivity
        implements IRecyclerClickListener, SmLocationReports.OnUpdateListener {

    private static final String TAG = LocationReportsActivity.class.getSimpleName();
    private LocationReportsAdapter mAdapter;
    private RecyclerView rvReports;
    private LocationReportsModel myModel;
    private SmLocationReports mTodayReports;
    private MenuItem refreshMenuItem;

    public LocationReportsActivity() {
        super(R.layout.activity_locsrep, INVALID_RESID, R.menu.main_menu, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setElevation(0);
        ab.setTitle("Чеки " + SmDate.TODAY().toString());

        // Initialize variables
        mTodayReports = getSmSettings().getLocTodayReports();
        myModel = new ViewModelProvider(this).get(LocationReportsModel.class);
        rvReports = findViewById(R.id.rvMain);

        // Set up RecyclerView
        rvReports.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the settings and the RecyclerView, and is later addressed by location
        // ID through updateReport and isShowingProgress.
        mAdapter = new LocationReportsAdapter(this, getSmSettings(), rvReports);
        rvReports.setAdapter(mAdapter);
        Log.d(TAG, "onCreate");

        // Load data
        initLoadData(new ArrayList<>(List.of(SubscribedReports.ReportType.TODAY)),
                new ArrayList<>(getSmSettings().getLocations()));
    }

    @Override
    public void onReportsUpdated(Integer locID, InfoObjectRep obj) {
        // Updates while the activity is not visible are dropped here; rows left showing progress
        // are picked up again by refreshVisibleItems.
        if (isActivityVisible()) {
            Log.d(TAG, "onReportsUpdated");
            mAdapter.updateReport(locID);
        }
    }

    @Override
    protected void refreshVisibleItems() {
        // Returns quietly if called before onCreate has built the list.
        if (mAdapter == null || rvReports == null || rvReports.getLayoutManager() == null) {
            return;
        }

        // Every adapter item is checked, not just those on screen.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {

            SmLocation loc = mAdapter.getItem(i);

            if (loc == null)
                continue;

            // A row is redrawn only when it still shows progress and its data is ready; rows
            // already drawn or still loading are left alone.
            if (mAdapter.isShowingProgress(loc.getID())) {
                if (mTodayReports.isDataReady(loc.getID())) {
                    mAdapter.updateReport(loc.getID());
                }
            }
        }
    }

    public void onRefreshClick(MenuItem mi) {
        // After the reload the callback rebinds every row instead of individual locations.
        reloadData(() -> mAdapter.notifyDataSetChanged());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue = super.onCreateOptionsMenu(menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        return retValue;
    }

    @Override
    public void onItemClick(View view, int position) {

        SmLocation loc = mAdapter.getItem(position);
        Intent intent;

        // The error check comes first, so a failed location never opens MainActivity.
        if (mTodayReports.isDataError(loc.getID())) {
            intent = new Intent(this, ErrorActivity.class);
            intent.putExtra("ERROR", mTodayReports.getData(loc.getID()).getErrorMessage());
            startActivity(intent);
            return;
        }

        intent = new Intent(this, MainActivity.class);
        // Passed under the same "LocID" key that IncomesActivity reads.
        intent.putExtra("LocID", loc.getID());
        startActivity(intent);
    }
}
