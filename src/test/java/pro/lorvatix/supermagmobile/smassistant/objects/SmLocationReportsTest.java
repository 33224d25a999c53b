/*
 * Checks how SmLocationReports keeps one report per store id and whom it tells about a new one.
 * The first test walks a store's report through the absent, read, failed and cleared states, with
 * reports read from the app after useServer(). The second registers update listeners per store id
 * and records which setData calls reach them. Both tests build their reports through
 * SubscribedReports.createRepObject with ReportType.TODAY, so they depend on that factory as well.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.objects.SubscribedReports.ReportType;

public class SmLocationReportsTest extends AppTestCase {

    @Test
    public void testReadyErrorAndExpiry() throws Exception {
        useServer();
        SmLocationReports reports = new SmLocationReports();
        // An id that was never set is neither ready nor in error, yet it counts as empty or
        // expired, so a reader would fetch it, and getData gives null.
        assertFalse(reports.isDataReady(1));
        assertFalse(reports.isDataError(1));
        assertTrue(reports.isDataEmptyOrExpired(1));
        assertNull(reports.getData(1));

        InfoObjectRep good = SubscribedReports.createRepObject(ReportType.TODAY, 1);
        good.read(app());
        reports.setData(1, good);
        assertTrue(reports.isDataReady(1));
        assertFalse(reports.isDataError(1));
        assertFalse(reports.isDataEmptyOrExpired(1));
        assertSame(good, reports.getData(1));

        // as the service keeps a failed read: with its message, and due to be read again
        InfoObjectRep failed = SubscribedReports.createRepObject(ReportType.TODAY, 99);
        // assertThrows returns the exception the read threw, and its message becomes the report's
        // own error message before the report is stored.
        failed.setErrorMessage(assertThrows(RuntimeException.class, () -> failed.read(app())).getMessage());
        reports.setData(99, failed);
        // A failed report is ready and in error at once and still counts as expired, so these are
        // separate flags rather than one state.
        assertTrue(reports.isDataReady(99));
        assertTrue(reports.isDataError(99));
        assertTrue(reports.isDataEmptyOrExpired(99));

        // clear drops the given id alone: store 99's failed report stays ready.
        reports.clear(1);
        assertTrue(reports.isDataEmptyOrExpired(1));
        assertTrue(reports.isDataReady(99));
    }

    @Test
    public void testListenersAreNotifiedOnceForTheirStoreUntilRemoved() {
        SmLocationReports reports = new SmLocationReports();
        List<Integer> calls = new ArrayList<>();
        // This listener throws on every call, yet setData(1, rep) below must return normally and
        // the other listener on store 1 must still record its call.
        SmLocationReports.OnUpdateListener failing = (locId, rep) -> { throw new IllegalStateException(); };
        SmLocationReports.OnUpdateListener listener = (locId, rep) -> calls.add(locId);
        reports.addUpdateListener(1, failing);
        reports.addUpdateListener(1, listener);
        // Adding the same listener twice for store 1 must not make it fire twice: calls holds 1
        // once after setData(1).
        reports.addUpdateListener(1, listener);
        reports.addUpdateListener(2, listener);
        assertEquals(Set.of(1, 2), reports.getListenersLocIds());

        InfoObjectRep rep = SubscribedReports.createRepObject(ReportType.TODAY, 1);
        reports.setData(1, rep);
        // Store 3 has no listener, so this call adds nothing to calls.
        reports.setData(3, rep);
        assertEquals(List.of(1), calls);

        // Store 1 leaves the id set once both of its listeners are gone, while store 2 keeps its
        // listener.
        reports.removeUpdateListener(1, listener);
        reports.removeUpdateListener(1, failing);
        assertEquals(Set.of(2), reports.getListenersLocIds());
        reports.setData(1, rep);
        reports.setData(2, rep);
        // setData(1) now reaches nobody and setData(2) records 2, which gives [1, 2].
        assertEquals(List.of(1, 2), calls);
    }
}
