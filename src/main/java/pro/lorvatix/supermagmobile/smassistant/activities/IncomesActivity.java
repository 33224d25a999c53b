/*
 * Shows the incoming documents for one location as two swipeable tabs, expected and accepted,
 * backed by an activity-scoped IncomesModel that the tab pages read as well. onCreate reads the
 * "LocID" extra and stores it in the model. It then wires a ViewPager2 to IncomesAdapter and a
 * TabLayout to the pager, looks the location up, and requests both incomes report types for it
 * through initLoadData. When a report arrives, onReportsUpdated hands it to the model as the
 * current report, which the pages observe.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.incomes.IncomesAdapter;
import pro.lorvatix.supermagmobile.smassistant.models.incomes.IncomesModel;
import pro.lorvatix.supermagmobile.smassistant.objects.IncomesReport;
import pro.lorvatix.supermagmobile.smassistant.objects.InfoObjectRep;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SubscribedReports;

public class IncomesActivity extends SmActivity implements SmLocationReports.OnUpdateListener {

    private IncomesModel myModel;

    public IncomesActivity() {
        super(R.layout.activity_incomes, R.string.activity_incomes_title, R.menu.incomes_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the location ID passed to this activity
        Integer locID = SmLocation.INVALID_LOCATION_ID;
        final Bundle extras = getIntent().getExtras();
        // Only a missing extras bundle is rejected; a bundle without "LocID" makes Bundle.getInt
        // return 0, so locID becomes 0 instead of INVALID_LOCATION_ID.
        if (extras != null) {
            locID = extras.getInt("LocID");
        } else {
            throw new RuntimeException("LocID is null");
        }

        // Initialize the ViewModel with location ID
        myModel = new ViewModelProvider(this).get(IncomesModel.class);
        // Pages obtain this same model instance from their activity, so the location ID set here
        // is what they see.
        myModel.setLocID(locID);

        // Set up the ViewPager with the IncomesAdapter
        ViewPager2 viewPager = findViewById(R.id.pager);
        IncomesAdapter incomesAdapter = new IncomesAdapter(this);
        viewPager.setAdapter(incomesAdapter);

        // Set up the TabLayout with TabLayoutMediator
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // attach() is what creates and titles the tabs from the adapter; without it the TabLayout
        // stays empty.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int pos) {
                // pos indexes INCOMES_TAB directly, so the adapter must never report more pages
                // than that array holds.
                String tabTitle = IncomesModel.INCOMES_TAB[pos].getTitle();
                SpannableString spannableString = new SpannableString(tabTitle);
                // Page 0 gets third_dark and every other page gets today, e.g. a second tab at pos
                // 1 is drawn in today.
                int color = (pos == 0) ? getColor(R.color.third_dark) : getColor(R.color.today);
                // The span runs from 0 to the title length, so the whole title takes the colour.
                spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tab.setText(spannableString);
            }
        }).attach();

        // Retrieve the location object by ID and check for null
        SmLocation loc;
        loc = getSmSettings().getLocationRef().find(locID);
        // find returns null when the ID is not in the location reference; the activity stops here
        // instead of loading reports for nothing.
        if (loc == null) {
            throw new RuntimeException("loc is null");
        }

        // Load data for incoming documents
        initLoadData(
                new ArrayList<>(
                        List.of(SubscribedReports.ReportType.INCOMES_EXPECTED,
                                SubscribedReports.ReportType.INCOMES_ACCEPTED)
                ),
                new ArrayList<>(List.of(loc)));
    }

    // Listener method called when reports are updated
    @Override
    public void onReportsUpdated(Integer locID, InfoObjectRep obj) {
        // Reports of other types are ignored, and locID is not checked because only one location
        // was requested.
        if (obj instanceof IncomesReport) {
            myModel.setCurrentReport((IncomesReport) obj);
        }
    }
}
