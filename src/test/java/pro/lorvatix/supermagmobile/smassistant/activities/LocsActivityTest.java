/*
 * Drives the store-choice screen through helpers from AppTestCase: openStores reads the location
 * reference and then opens LocsActivity, and tap and rows reach into its two RecyclerViews by view
 * id. One test moves stores between the unselected and selected lists and checks the save button's
 * count and enabled state after each move. It then saves and shows that a fresh SmSettings needs
 * the reference read again before it can show store names. The other test builds the options menu
 * by hand to reach its SearchView, then waits for both lists to shrink to the query.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;

public class LocsActivityTest extends AppTestCase {

    private Activity openStores() throws Exception {
        useServer();
        // Reads the location reference before the screen opens, which gives the unselected list
        // its stores; the next-start check below needs the same call before names appear.
        settings().getLocationRef().read(app());
        return open(LocsActivity.class);
    }

    private void tap(Activity screen, int list, int row) {
        // getChildAt counts the child views the RecyclerView has laid out, so row is an index
        // among visible rows, not an adapter position.
        phone.click(((RecyclerView) view(screen, list)).getChildAt(row));
    }

    private int rows(Activity screen, int list) {
        return ((RecyclerView) view(screen, list)).getAdapter().getItemCount();
    }

    @Test
    public void testTapMovesStoresAndSaveStoresChoice() throws Exception {
        Activity screen = openStores();
        Button save = view(screen, R.id.btnApply);
        assertEquals("Сохранить магазинов: 0", save.getText().toString());
        assertFalse(save.isEnabled());

        // Row 1 of the three unselected stores moves over, so the unselected list drops to 2 rows
        // and the save count becomes 1.
        tap(screen, R.id.rvUnselectedLocs, 1);
        assertTrue(shows(screen).startsWith("[Выбор магазинов]\nМагазин на Садовой\n"));
        assertEquals(2, rows(screen, R.id.rvUnselectedLocs));
        assertEquals("Сохранить магазинов: 1", save.getText().toString());
        assertTrue(save.isEnabled());

        // Tapping the only selected row moves it back, which empties the selected list and
        // disables the button again.
        tap(screen, R.id.rvSelectedLocs, 0);
        assertEquals(0, rows(screen, R.id.rvSelectedLocs));
        assertFalse(save.isEnabled());

        // Two taps on the unselected list pick two stores, giving a count of 2; the saved display
        // joins their names with a newline.
        tap(screen, R.id.rvUnselectedLocs, 0);
        tap(screen, R.id.rvUnselectedLocs, 1);
        assertEquals("Сохранить магазинов: 2", save.getText().toString());
        phone.click(save);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Магазин на Ленина\nМагазин на Садовой", settings().getLocationsDisplay());

        // The next start: its settings hold only the stored ids until the reference is read.
        SmSettings nextStart = new SmSettings(app());
        assertTrue(nextStart.IsEmptyLocations());
        settings().getLocationRef().read(app());
        // updateLocations has to follow the read, and only then does the display resolve to both
        // names.
        nextStart.updateLocations();
        assertEquals("Магазин на Ленина\nМагазин на Садовой", nextStart.getLocationsDisplay());
    }

    @Test
    public void testSearchFiltersBothListsByNameOrAddress() throws Exception {
        Activity screen = openStores();
        tap(screen, R.id.rvUnselectedLocs, 0);
        // onCreateOptionsMenu is called on a MenuBuilder made here, so the test can take the
        // SearchView from the search item's action view.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        search.setQuery("Садовая", false);
        // The counts are polled with waitUntil rather than asserted at once; with Ленина already
        // selected, Садовая leaves only the matching unselected store.
        phone.waitUntil(() -> rows(screen, R.id.rvSelectedLocs) == 0 && rows(screen, R.id.rvUnselectedLocs) == 1);
        assertTrue(shows(screen).contains("Магазин на Садовой"));

        // A lowercase ленина still matches the selected store, so the match ignores case.
        search.setQuery("ленина", false);
        phone.waitUntil(() -> rows(screen, R.id.rvSelectedLocs) == 1 && rows(screen, R.id.rvUnselectedLocs) == 0);

        // An empty query restores every row: 1 selected plus 2 unselected.
        search.setQuery("", false);
        phone.waitUntil(() -> rows(screen, R.id.rvSelectedLocs) == 1 && rows(screen, R.id.rvUnselectedLocs) == 2);
    }
}
