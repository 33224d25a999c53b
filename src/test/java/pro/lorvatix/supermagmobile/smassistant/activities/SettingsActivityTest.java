/*
 * Checks that the settings screen shows the server address, the chosen stores and the user, and
 * that each row opens its editor and shows the new value once the editor returns. row reads a
 * value view's text, and tapRow clicks that view's parent and returns the new top activity.
 * chooseFirstUnselected picks one store and saves. The last test shows that changing stores when
 * one was already chosen replaces the settings screen with the reports screen.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;

public class SettingsActivityTest extends AppTestCase {

    private String row(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Taps the row that holds the view. */
    private Activity tapRow(Activity screen, int id) {
        phone.click((View) view(screen, id).getParent());
        // phone.top is read straight after the click, so the editor must already be the top
        // activity by then.
        return phone.top();
    }

    private void chooseFirstUnselected(Activity locs) {
        phone.click(((RecyclerView) view(locs, R.id.rvUnselectedLocs)).getChildAt(0));
        phone.click(view(locs, R.id.btnApply));
    }

    @Test
    public void testShowsSettingsAndAddressEditorRedrawsItsRow() {
        useServer();
        Activity screen = open(SettingsActivity.class);
        assertEquals("http://" + server.getHost() + ":" + port(), row(screen, R.id.tvHttpAddressValue));
        // No store is chosen yet, so the row reads не выбрано.
        assertEquals("не выбрано", row(screen, R.id.tvLocValue));
        assertEquals("Иванов Иван Иванович", row(screen, R.id.tvUserValue));

        Activity editor = tapRow(screen, R.id.tvHttpAddressValue);
        assertTrue(editor instanceof HttpAddressActivity);
        // Only the host is typed, and the expected address keeps port(), so the existing port is
        // left as it was.
        phone.type(view(editor, R.id.etHttpAddressValue), "localhost");
        phone.clickMenu(R.id.ok);
        assertEquals(screen, phone.top());
        // The row shows the new address on return, without the screen being reopened.
        assertEquals("http://localhost:" + port(), row(screen, R.id.tvHttpAddressValue));
    }

    @Test
    public void testStoreAndUserEditorsRedrawTheirRows() throws Exception {
        useServer();
        settings().getLocationRef().read(app());
        Activity screen = open(SettingsActivity.class);
        Activity locs = tapRow(screen, R.id.tvLocValue);
        assertTrue(locs instanceof LocsActivity);
        chooseFirstUnselected(locs);
        assertEquals(screen, phone.top());
        // The first unselected store here is Магазин на Ленина.
        assertEquals("Магазин на Ленина", row(screen, R.id.tvLocValue));

        Activity login = tapRow(screen, R.id.tvUserValue);
        assertTrue(login instanceof LoginActivity);
        phone.type(view(login, R.id.etLogin), "petrova");
        phone.type(view(login, R.id.etPassword), "qwerty");
        phone.clickMenu(R.id.ok);
        // The login completes later, so the test waits for the settings screen to come back on
        // top.
        phone.waitUntil(() -> phone.top() == screen);
        assertEquals("Петрова Мария Сергеевна", row(screen, R.id.tvUserValue));
    }

    @Test
    public void testChangedStoresAfterStartRestartIntoReports() throws Exception {
        useServer();
        chooseStores(1);
        Activity screen = open(SettingsActivity.class);
        // Store 1 was already chosen, so saving a second choice moves on to
        // LocationReportsActivity and destroys the settings screen; the display then lists both
        // stores.
        chooseFirstUnselected(tapRow(screen, R.id.tvLocValue));
        assertTrue(phone.top() instanceof LocationReportsActivity);
        assertTrue(screen.isDestroyed());
        assertEquals("Магазин на Ленина\nМагазин на Садовой", settings().getLocationsDisplay());
    }
}
