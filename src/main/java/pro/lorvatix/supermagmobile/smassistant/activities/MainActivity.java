/*
 * Shows the report cards for one location, picked by the "LocID" int extra, in a RecyclerView fed
 * by a MainModel view model and a MainAdapter. On creation it finds the location, subscribes to
 * five report types for it through the base class and starts loading. Each report update then
 * redraws only the cards that report feeds. The refresh action clears and reloads those reports,
 * and tapping the income card opens IncomesActivity.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.main.MainAdapter;
import pro.lorvatix.supermagmobile.smassistant.models.main.MainModel;
import pro.lorvatix.supermagmobile.smassistant.objects.CashChecksRealReport;
import pro.lorvatix.supermagmobile.smassistant.objects.InfoObjectRep;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SubscribedReports;
import pro.lorvatix.supermagmobile.smassistant.utils.IRecyclerClickListener;
import pro.lorvatix.supermagmobile.smassistant.utils.SpeedyLinearLayoutManager;

public class MainActivity extends SmActivity implements IRecyclerClickListener, SmLocationReports.OnUpdateListener {
    private static final String TAG = "MainActivity";          // Log-консоль
    private RecyclerView mRecyclerView;
    private MainAdapter mAdapter;
    private MainModel myModel;

    /**
     * The title resource is INVALID_RESID, so the base class sets an empty title, which onCreate
     * then replaces with the location name.
     */
    public MainActivity() {
        super(R.layout.activity_main, INVALID_RESID, R.menu.main_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setElevation(0);

        myModel = new ViewModelProvider(this).get(MainModel.class);
        mRecyclerView = findViewById(R.id.rvMain);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when "LocID" is absent, so a missing extra becomes a lookup
            // of ID 0.
            Integer intLocId = extras.getInt("LocID");
            myModel.mCurrentLocation = getSmSettings().getLocationRef().find(intLocId);
            if (myModel.mCurrentLocation != null) {
                getSupportActionBar().setTitle(myModel.mCurrentLocation.getName());
            }
        }
        // With no extras or an unknown ID the activity cannot show anything, so it throws here.
        if (myModel.mCurrentLocation == null) { throw new RuntimeException("mCurrentLocation is null"); }


        mRecyclerView.setLayoutManager(new SpeedyLinearLayoutManager(this, SpeedyLinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Turning off change animations makes each notifyItemChanged redraw a card in place
        // instead of cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mAdapter = new MainAdapter(this, myModel);
        mRecyclerView.setAdapter(mAdapter);

        // The location must be resolved before this call, and List.of is immutable, so each list
        // is wrapped in the ArrayList that initLoadData takes.
        initLoadData(new ArrayList<>(List.of(
                        SubscribedReports.ReportType.TODAY,
                        SubscribedReports.ReportType.YESTERDAY,
                        SubscribedReports.ReportType.WEEKAGO,
                        SubscribedReports.ReportType.INCOMES_EXPECTED,
                        SubscribedReports.ReportType.INCOMES_ACCEPTED))
                , new ArrayList<>(List.of(myModel.mCurrentLocation)));
    }

    @Override
    public void onReportsUpdated(Integer idLocation, InfoObjectRep objReport) {
        // Updates that arrive after the activity starts finishing are dropped. The work is posted
        // to the RecyclerView so the adapter is notified on the UI thread.
        if (isActivityVisible()) {
            mRecyclerView.post(() -> {
                // A CashChecksRealReport feeds the real sum, average sale and check count cards,
                // and any other report redraws only the income card.
                if (objReport instanceof CashChecksRealReport) {
                    mAdapter.notifyItemChanged(MainModel.MAINCARD_REALSUM);
                    mAdapter.notifyItemChanged(MainModel.MAINCARD_AVGSALESUM);
                    mAdapter.notifyItemChanged(MainModel.MAINCARD_SALECHECKSCOUNT);
                } else {
                    mAdapter.notifyItemChanged(MainModel.MAINCARD_INCOMES);
                }
            });
        }
    }

    /**
     * The base class calls this on resume after a pause, because updates during the pause were not
     * delivered.
     */
    @Override
    protected void refreshVisibleItems() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Clears this location's five reports, redraws the emptied cards, then loads again.
     */
    public void onRefreshClick(MenuItem item) {
        reloadData(() -> mAdapter.notifyDataSetChanged());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    // проверка для клика по строке в списке
    @Override
    public void onItemClick(View view, int position) {
        // Only the income card reacts, and only once both the expected and the accepted incomes
        // are ready for this location.
        if ((mAdapter.getItemViewType(position) == R.layout.row_maincard_income)
                && (myModel.getSmSettings().getLocIncomesExpectedReports().isDataReady(myModel.mCurrentLocation.getID()))
                && (myModel.getSmSettings().getLocIncomesAcceptedReports().isDataReady(myModel.mCurrentLocation.getID()))) {
            Intent intent = new Intent(this, IncomesActivity.class);
            intent.putExtra("LocID", myModel.mCurrentLocation.getID());
            startActivity(intent);
        }
    }
}
