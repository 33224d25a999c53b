/*
 * Checks SmSettings: which strings pass as an HTTP address, when setLocations reports a change in
 * the chosen stores, and how a newly built SmSettings restores its stores. The location tests fill
 * the settings' SmLocationRef through loadStores. They depend on that list holding stores 1, 2 and
 * 3 with the names asserted here.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;

public class SmSettingsTest extends AppTestCase {

    @Test
    public void testIsCorrectHttpAddress() {
        SmSettings settings = settings();
        assertTrue(settings.isCorrectHttpAddress("http://10.0.0.5:8080"));
        // Spaces around the address are accepted, while a scheme with no host, or with only a
        // space for a host, is not.
        assertTrue(settings.isCorrectHttpAddress("  https://exchange.local "));
        assertFalse(settings.isCorrectHttpAddress("http://"));
        assertFalse(settings.isCorrectHttpAddress("https:// "));
        assertFalse(settings.isCorrectHttpAddress("ftp://10.0.0.5"));
        assertFalse(settings.isCorrectHttpAddress("10.0.0.5"));
        assertFalse(settings.isCorrectHttpAddress(""));
        // Null is rejected rather than throwing.
        assertFalse(settings.isCorrectHttpAddress(null));
    }

    @Test
    public void testSetLocationsReportsChangeOfChoice() throws Exception {
        SmLocationRef ref = loadStores();
        SmSettings settings = settings();
        assertTrue(settings.setLocations(new ArrayList<>(Arrays.asList(ref.find(3), ref.find(1)))));
        // The display joins the names with newlines and lists store 1 first although store 3 was
        // given first, so the order given is not kept.
        assertEquals("Магазин на Ленина\nМагазин у вокзала", settings.getLocationsDisplay());
        // The same two stores in another order count as no change.
        assertFalse(settings.setLocations(new ArrayList<>(Arrays.asList(ref.find(1), ref.find(3)))));
        assertTrue(settings.setLocations(new ArrayList<>(Arrays.asList(ref.find(1), ref.find(2)))));
        // An empty list is a change as well, and it leaves store 1 unselected.
        assertTrue(settings.setLocations(new ArrayList<>()));
        assertFalse(settings.IsSelectedLoc(1));
    }

    @Test
    public void testUpdateLocationsRestoresKnownStoresOnly() throws Exception {
        SmLocationRef ref = loadStores();
        // Store 99 is built here and is absent from the store list, so the next start has to drop
        // it.
        settings().setLocations(new ArrayList<>(Arrays.asList(ref.find(2), new SmLocation(99, "Закрытый", ""), ref.find(1))));

        // A second SmSettings over the same app has no stores until updateLocations runs; after
        // that it keeps stores 1 and 2 and leaves out 99.
        SmSettings nextStart = new SmSettings(app());
        assertTrue(nextStart.IsEmptyLocations());
        nextStart.updateLocations();
        assertEquals("Магазин на Ленина\nМагазин на Садовой", nextStart.getLocationsDisplay());
        assertTrue(nextStart.IsSelectedLoc(2));
        assertFalse(nextStart.IsSelectedLoc(99));
    }

    /**
     * Fills the SmLocationRef held by settings() from the app, so find(id) returns the stores that
     * the tests choose from.
     */
    private SmLocationRef loadStores() throws Exception {
        useServer();
        SmLocationRef ref = settings().getLocationRef();
        ref.read(app());
        return ref;
    }
}
