/*
 * Base activity that applies the layout, title, options menu and back arrow given to its
 * constructor, and ties a subclass to report updates. A subclass calls initLoadData with report
 * types and locations. The activity then registers itself as listener for every type and location
 * pair and tells LocationReportsService to start reading. Pausing removes the listeners and marks
 * the screen stale, and resuming registers them again and calls refreshVisibleItems.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import pro.lorvatix.supermagmobile.smassistant.objects.SubscribedReports;
import pro.lorvatix.supermagmobile.smassistant.services.LocationReportsService;

public class SmActivity extends AppCompatActivity {
    private static final String TAG = "SmActivity";          // Log-консоль
    /**
     * Sentinel meaning no title or no menu, compared against the constructor's resource IDs.
     */
    public static int INVALID_RESID = -1;
    private static final long DATA_UPDATE_INTERVAL = 60000;
    private ArrayList<SubscribedReports.ReportType> mSubscribedReportsTypeArray;
    private ArrayList<SmLocation> mSubscribedLocArray;
    private final int mLayoutResId;
    private final int mTitleResId;
    private final int mMenuResId;
    private final Boolean mIsBackAllow;
    /**
     * Set on pause and cleared after the resume redraw, so the first resume after creation does
     * not redraw.
     */
    private boolean mNeedsUpdate = false;
    /**
     * Keeps the resume that follows initLoadData from registering the listeners twice.
     */
    private boolean mIsSubscribed = false;

    public SmApplication getSmApplication() {
        return (SmApplication) getApplication();
    }

    public SmSettings getSmSettings() {
        return ((SmApplication) getApplication()).getSmSettings();
    }

    public SmActivity(int layoutResId, int titleResId, int menuResId, Boolean isBackAllow) {
        mLayoutResId = layoutResId;
        mTitleResId = titleResId;
        mMenuResId = menuResId;
        mIsBackAllow = isBackAllow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutResId);
        ActionBar actionBar = getSupportActionBar();
        if (mIsBackAllow) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // With INVALID_RESID the title becomes an empty string rather than being left unchanged.
        if (mTitleResId != INVALID_RESID) {
            actionBar.setTitle(mTitleResId);
        } else {
            actionBar.setTitle("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMenuResId != INVALID_RESID) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(mMenuResId, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes with RESULT_CANCELED, so a caller waiting for a result, such
            // as SettingsActivity, sees a cancel and redraws nothing.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Excludes only finishing or destroyed activities, so a paused or stopped one still returns
     * true.
     */
    protected boolean isActivityVisible() {
        return !isFinishing() && !isDestroyed();
    }

    public void onAboutClick(MenuItem Item) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void onSettingsClick(MenuItem Item) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Clears all stored reports, then restarts from StartActivity in a new task with the old task
     * cleared, so none of the current stack remains.
     */
    public void onRefresh() {
        if ( getSmApplication().getSmSettings() != null) {
            getSmApplication().getSmSettings().clearReports();
        }
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsSubscribed) {
            subscribeToReports();
        }
        if (mNeedsUpdate) {
            Log.d(TAG, getLocalClassName() + ": refreshVisibleItems");
            refreshVisibleItems();
            mNeedsUpdate = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates that arrive while paused are not delivered, hence the redraw flag.
        unsubscribeFromReports();
        mNeedsUpdate = true;
    }

    private void startLoadData() {
        LocationReportsService.runCommand(this, LocationReportsService.ACTION_REPORTS_READ_START);
    }

    private void stopLoadData() {
        LocationReportsService.runCommand(this, LocationReportsService.ACTION_REPORTS_READ_STOP);
    }

    private void subscribeToReports() {
        // Until initLoadData sets both lists there is nothing to register, and the flag stays
        // false.
        if ((mSubscribedReportsTypeArray == null) || (mSubscribedLocArray == null)) {return;}

        for (SubscribedReports.ReportType reportType : mSubscribedReportsTypeArray) {
            for (SmLocation smLocation : mSubscribedLocArray) {
                // One registration per pair, so five types and one location give five. The cast
                // requires the subclass to implement OnUpdateListener.
                getSmSettings().getReports().get(reportType).addUpdateListener(smLocation.getID(), (SmLocationReports.OnUpdateListener) this);
            }
        }
        mIsSubscribed = true;
    }

    private void unsubscribeFromReports() {
        if ((mSubscribedReportsTypeArray == null) || (mSubscribedLocArray == null)) {return;}
        for (SubscribedReports.ReportType reportType : mSubscribedReportsTypeArray) {
            for (SmLocation smLocation : mSubscribedLocArray) {
                getSmSettings().getReports().get(reportType).removeUpdateListener(smLocation.getID(), (SmLocationReports.OnUpdateListener) this);
            }
        }
        mIsSubscribed = false;
    }

    /**
     * The lists are kept as given and drive every later subscribe, unsubscribe and reload.
     */
    protected void initLoadData(ArrayList<SubscribedReports.ReportType> SubscribedReportsTypeArray, ArrayList<SmLocation> SubscribedLocArray) {
        mSubscribedReportsTypeArray = SubscribedReportsTypeArray;
        mSubscribedLocArray = SubscribedLocArray;

        subscribeToReports();
        startLoadData();
    }

    protected void reloadData(UpdateUICallback callback) {
        // Needs initLoadData to have run, since both lists are iterated directly. Reading stops,
        // each subscribed report is cleared for each location, the callback redraws the emptied
        // UI, and only then does reading start again.
        stopLoadData();
        for (SubscribedReports.ReportType reportType : mSubscribedReportsTypeArray) {
            for (SmLocation smLocation : mSubscribedLocArray) {
                getSmSettings().getReports().get(reportType).clear(smLocation.getID());
            }
        }
        callback.UpdateUI();
        startLoadData();
    }

   /**
    * Hook for subclasses, called from onResume after a pause; by default it does nothing.
    */
   protected void refreshVisibleItems() {}

    /**
     * Functional interface to update data in UI after clearing of the data.
     */
    public interface UpdateUICallback {
        void UpdateUI();
    }
}
