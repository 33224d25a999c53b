/*
 * Drives LocationReportsService by passing its action strings to runCommand, and then waits until
 * the settings' report stores show the outcome. Each read is triggered by a listener registered
 * for a store in the today or yesterday list, and the listener field records every report it is
 * handed in arrived. Some tests hold a connection to silent open without replying, so a read
 * hangs. Those tests check that stopping reads, or the whole service, does not wait for that read.
 * Others check that a repeated read after server.stop and start ends with a new user token, and
 * that a background memory trim ends the service.
 */
package pro.lorvatix.supermagmobile.smassistant.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.objects.CashChecksRealReport;
import pro.lorvatix.supermagmobile.smassistant.objects.InfoObjectRep;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;

public class LocationReportsServiceTest extends AppTestCase {
    /**
     * Counts deliveries: testStopCancelsReadsUnderWay expects exactly one, from the second read.
     */
    private final List<InfoObjectRep> arrived = new CopyOnWriteArrayList<>();
    // The reports hold their listeners weakly, as a screen's: the test keeps this one.
    private final SmLocationReports.OnUpdateListener listener = (locID, report) -> arrived.add(report);

    private SmLocationReports today() {
        // Fetched anew on each call, and the same store that the service fills, as the waits on
        // isDataReady show.
        return settings().getLocTodayReports();
    }

    private void command(String action) {
        LocationReportsService.runCommand(app(), action);
        phone.settle();
    }

    private String realSum(SmLocationReports reports, int locID) {
        // The cast throws if the stored report is of another type; the sum comes back grouped with
        // a space, as in "2 342.50".
        return ((CashChecksRealReport) reports.getData(locID)).getRealSum().toString();
    }

    @Test
    public void testStartReadsWhatSubscribersLack() {
        useServer();
        // The service runs; its first tick found nothing to read.
        command(LocationReportsService.ACTION_REPORTS_READ_STOP);
        // The listeners are added after reading was stopped, so the start command alone has to
        // trigger the reads of store 1 for today and store 2 for yesterday.
        today().addUpdateListener(1, listener);
        settings().getLocYesterdayReports().addUpdateListener(2, listener);
        command(LocationReportsService.ACTION_REPORTS_READ_START);
        phone.waitUntil(() -> today().isDataReady(1) && settings().getLocYesterdayReports().isDataReady(2));
        assertEquals("2 342.50", realSum(today(), 1));
        assertEquals("999.99", realSum(settings().getLocYesterdayReports(), 2));
        // No listener asked for store 2 in today's list, so that report is not read.
        assertFalse(today().isDataReady(2));
    }

    @Test
    public void testStopCancelsReadsUnderWay() throws Exception {
        useServer();
        command(LocationReportsService.ACTION_REPORTS_READ_STOP);
        today().addUpdateListener(1, listener);
        Socket first;
        // The read started below connects to silent, and the test accepts it and never replies, so
        // that read waits until first is closed.
        try (ServerSocket silent = useSilentServer()) {
            // accept gives up after ten seconds instead of blocking the test if no read ever
            // connects.
            silent.setSoTimeout(10_000);
            command(LocationReportsService.ACTION_REPORTS_READ_START);
            first = silent.accept();
            command(LocationReportsService.ACTION_REPORTS_READ_STOP);
            // A new read starts while the cancelled one still waits.
            settings().setHttpAddress("http://", server.getHost(), port());
            // After setHttpAddress points back at server, this second read completes while the
            // first one is still blocked.
            command(LocationReportsService.ACTION_REPORTS_READ_START);
            phone.waitUntil(() -> today().isDataReady(1));
        }
        first.close();
        // The cancelled read fails now; it logs its error and hands on nothing.
        phone.waitUntil(() -> app().getTraceFile().getContent().contains("java.net."));
        phone.settle();
        assertEquals(1, arrived.size());
        // The good sum still stands, so the late failure did not overwrite the stored report.
        assertEquals("2 342.50", realSum(today(), 1));
    }

    @Test
    public void testServiceStopDoesNotWaitForAHangingRead() throws Exception {
        useServer();
        today().addUpdateListener(1, listener);
        try (ServerSocket silent = useSilentServer()) {
            silent.setSoTimeout(10_000);
            command(LocationReportsService.ACTION_REPORTS_READ_START);
            try (Socket hanging = silent.accept()) {
                long start = System.currentTimeMillis();
                command(LocationReportsService.ACTION_SERVICE_STOP);
                // The hanging connection stays open inside this block, so the stop has to return
                // within five seconds without that read ending.
                assertTrue(System.currentTimeMillis() - start < 5_000);
                assertNull(phone.service(LocationReportsService.class));
            }
        }
    }

    @Test
    public void testReadAfterServerRestartLogsInAgain() throws Exception {
        useServer();
        today().addUpdateListener(1, listener);
        command(LocationReportsService.ACTION_REPORTS_READ_START);
        phone.waitUntil(() -> today().isDataReady(1));
        // The token from the first login, kept to compare with the one held after the repeated
        // read.
        String token = settings().getUser().getToken();
        server.stop();
        server.start();
        // Clearing store 1 makes its report empty again, so the next start reads it once more.
        today().clear(1);
        command(LocationReportsService.ACTION_REPORTS_READ_START);
        phone.waitUntil(() -> today().isDataReady(1));
        assertEquals("", today().getData(1).getErrorMessage());
        assertEquals("2 342.50", realSum(today(), 1));
        // A different token shows that the repeated read logged in again rather than reusing the
        // first login.
        assertNotEquals(token, settings().getUser().getToken());
    }

    @Test
    public void testTrimMemoryInBackgroundStopsService() {
        // Reading is stopped first, so the trim level alone decides whether the service survives.
        command(LocationReportsService.ACTION_REPORTS_READ_STOP);
        app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        phone.settle();
        assertNotNull(phone.service(LocationReportsService.class));
        // RUNNING_LOW left the service alive; BACKGROUND is expected to end it.
        app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        phone.settle();
        assertNull(phone.service(LocationReportsService.class));
    }
}
