/*
 * Checks the list of chosen stores with today's figures. A row shows revenue, sale checks and
 * average check, or an error for a store the server does not know. Tapping a row opens the store's
 * screen or the error report. Refresh reads today's report again. A report that arrives while
 * another screen is on top is shown on return.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.objects.InfoObjectRep;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;

public class LocationReportsActivityTest extends AppTestCase {

    /** What a row shows: revenue/sale checks/average check, or its error. */
    private static String shown(Activity screen, int position) {
        // An empty string means the row is not laid out yet or shows neither part, so a waitUntil
        // on it keeps trying.
        View row = row(screen, R.id.rvMain, position);
        if (row == null) return "";
        // A visible error text takes precedence over the figures.
        if (row.findViewById(R.id.tvResult).getVisibility() == View.VISIBLE) return text(row, R.id.tvResult);
        if (row.findViewById(R.id.statsContainer).getVisibility() != View.VISIBLE) return "";
        return text(row, R.id.tvValue1) + "/" + text(row, R.id.tvValue2) + "/" + text(row, R.id.tvValue3);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void testRowsShowTodaysChecksAndTapsOpenStoreOrError() throws Exception {
        useServer();
        chooseStores(1);
        ArrayList<SmLocation> stores = new ArrayList<>(settings().getLocations());
        // Store 99 is added by hand beside store 1, and the server answers it with a not-found
        // error.
        stores.add(new SmLocation(99, "Склад", ""));
        settings().setLocations(stores);
        Activity screen = open(LocationReportsActivity.class);
        // The figures are compared as shown on screen, with a space as thousands separator.
        phone.waitUntil(() -> shown(screen, 0).equals("2 342/3/830")
                && shown(screen, 1).contains("Место хранения не найдено: 99"));

        String error = shown(screen, 1);
        // The error row opens the report, which holds exactly the text the row shows.
        phone.click(row(screen, R.id.rvMain, 1));
        assertTrue(phone.top() instanceof ErrorActivity);
        assertEquals(error, ((TextView) view(phone.top(), R.id.textView)).getText().toString());
        // Back closes the report and returns to the list, which is then tapped again.
        phone.back();
        phone.click(row(screen, R.id.rvMain, 0));
        assertTrue(phone.top() instanceof MainActivity);
        // The figures row opens the store's screen with that store's LocID.
        assertEquals(1, phone.top().getIntent().getIntExtra("LocID", 0));
    }

    @Test
    public void testRefreshReadsTodayAgain() throws Exception {
        useServer();
        chooseStores(2);
        Activity screen = open(LocationReportsActivity.class);
        phone.waitUntil(() -> shown(screen, 0).equals("1 800/2/1 000"));
        // The old report object is kept so the wait can tell that refresh replaced it, even though
        // the figures stay the same.
        InfoObjectRep before = settings().getLocTodayReports().getData(2);
        assertTrue(phone.clickMenu(R.id.refresh));
        phone.waitUntil(() -> settings().getLocTodayReports().getData(2) != null
                && settings().getLocTodayReports().getData(2) != before && shown(screen, 0).equals("1 800/2/1 000"));
    }

    @Test
    public void testReportArrivingWhileHiddenShowsOnReturn() throws Exception {
        useServer();
        chooseStores(1);
        Activity screen;
        // The silent server accepts the request and never answers. Closing it after the about
        // screen opens ends that request while the list is hidden.
        try (ServerSocket silent = useSilentServer()) {
            screen = open(LocationReportsActivity.class);
            phone.clickMenu(R.id.about);
        }
        // The report turns ready, here with an error, while the about screen is on top.
        phone.waitUntil(() -> settings().getLocTodayReports().isDataReady(1));
        phone.back();
        // After Back the row shows that report's error message.
        assertEquals(settings().getLocTodayReports().getData(1).getErrorMessage(), shown(screen, 0));
    }
}
