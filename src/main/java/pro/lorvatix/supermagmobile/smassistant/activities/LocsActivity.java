/*
 * Lets the user choose which locations are selected, using two lists: selected and unselected.
 * onCreate splits the location reference by IsSelectedLoc into the two lists. A click moves an
 * item from one list to the other, pushes both lists to their adapters and updates the Apply
 * button. A search query filters both adapters at once. Apply stores the selected list in
 * settings, returns RESULT_OK, and calls onRefresh only when the application is started and the
 * settings call returned true.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.locs.LocationSelectedAdapter;
import pro.lorvatix.supermagmobile.smassistant.models.locs.LocationUnselectedAdapter;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.utils.IRecyclerClickListener;

public class LocsActivity extends SmActivity implements IRecyclerClickListener {
    private LocationSelectedAdapter mSelectedAdapter;
    private LocationUnselectedAdapter mUnselectedAdapter;
    private ArrayList<SmLocation> selectedLocations;
    private ArrayList<SmLocation> unselectedLocations;
    private Button btnApply;
    private SearchView searchView;

    public LocsActivity() {
        super(R.layout.activity_locs, R.string.activity_locs_title, R.menu.locs_menu, true);

        // These empty lists are replaced in onCreate; they exist only so the fields are never null
        // before then.
        selectedLocations = new ArrayList<>();
        unselectedLocations = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView rvSelectedLocs = findViewById(R.id.rvSelectedLocs);
        RecyclerView rvUnselectedLocs = findViewById(R.id.rvUnselectedLocs);
        btnApply = findViewById(R.id.btnApply);

        // Populate selected and unselected lists based on current selections
        ArrayList<SmLocation> availableLocations = getSmSettings().getLocationRef().getLocationArray();
        unselectedLocations = new ArrayList<>();
        selectedLocations = new ArrayList<>();

        // Each location lands in exactly one list, in the order of the reference array.
        for (SmLocation loc : availableLocations) {
            if (getSmSettings().IsSelectedLoc(loc.getID())) {
                selectedLocations.add(loc);
            } else {
                unselectedLocations.add(loc);
            }
        }

        // Set up RecyclerView
        rvSelectedLocs.setLayoutManager(new LinearLayoutManager(this));
        rvUnselectedLocs.setLayoutManager(new LinearLayoutManager(this));

        // The adapters receive the same list objects that the move methods change, and
        // updateAdapters hands them over again after each move.
        mSelectedAdapter = new LocationSelectedAdapter(this, selectedLocations);
        mUnselectedAdapter = new LocationUnselectedAdapter(this, unselectedLocations);

        rvSelectedLocs.setAdapter(mSelectedAdapter);
        rvUnselectedLocs.setAdapter(mUnselectedAdapter);

        // Update the count of selected locations
        updateSelectedCount();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemClick(View view, int position) {
        // The clicked row's direct parent must be a RecyclerView; its ID decides which list the
        // position belongs to.
        RecyclerView parentRecyclerView = (RecyclerView) view.getParent();
        if (parentRecyclerView == null) return;

        if (parentRecyclerView.getId() == R.id.rvSelectedLocs) {
            SmLocation location = mSelectedAdapter.getItem(position);
            if (location != null) {
                moveLocationToUnselected(location);
            }
        } else if (parentRecyclerView.getId() == R.id.rvUnselectedLocs) {
            SmLocation location = mUnselectedAdapter.getItem(position);
            if (location != null) {
                moveLocationToSelected(location);
            }
        }
    }

    private void moveLocationToSelected(SmLocation location) {
        // Removal uses equals, and the moved location is appended at the end, so after one move
        // from the front it shows last, not in reference order.
        unselectedLocations.remove(location);
        selectedLocations.add(location);
        updateAdapters();
    }

    private void moveLocationToUnselected(SmLocation location) {
        selectedLocations.remove(location);
        unselectedLocations.add(location);
        updateAdapters();
    }

    /**
     * Both adapters are updated on every move because each move changes both lists.
     */
    private void updateAdapters() {
        mSelectedAdapter.updateData(selectedLocations);
        mUnselectedAdapter.updateData(unselectedLocations);
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        // With three selected the button reads "Сохранить магазинов: 3"; at zero it is disabled,
        // so an empty selection cannot be saved.
        btnApply.setText("Сохранить магазинов: " + selectedLocations.size());
        btnApply.setEnabled(selectedLocations.size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Consuming the search item here keeps the base class from handling it; the query
            // itself is handled by the SearchView listener.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue = super.onCreateOptionsMenu(menu);
        createSearchOption(menu);
        return retValue;
    }

    public void onApplyClick(View view) {

        // Update the settings with the selected locations
        boolean result = getSmSettings().setLocations(selectedLocations);
        setResult(RESULT_OK);

        // A refresh needs both a started application and a true result from setLocations; either
        // alone only closes the screen.
        if (getSmApplication().isStarted() && result)
            onRefresh();

        finish();
    }

    private void createSearchOption(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The cast requires the menu item's action view to be the androidx SearchView.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Increase the max width to ensure it fills available space
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterLists(query);
                // Returning false lets SearchView perform its default submit action after
                // filtering.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every text change, so the lists narrow as the user types.
                filterLists(newText);
                return false;
            }
        });
    }

    private void filterLists(String query) {
        // The same query goes to both adapters so they always show matching results; Filter.filter
        // runs each one asynchronously.
        mSelectedAdapter.getFilter().filter(query);
        mUnselectedAdapter.getFilter().filter(query);
    }
}
