/*
 * Checks the store screen's cards, which sit in a RecyclerView. shown collects the visible texts
 * of chosen views within one card. figures reads the figure cards and incomes reads the card at
 * position 3. openStore chooses a store and starts MainActivity with its LocID extra. The tests
 * wait for loaded figures, for the error text when reads fail, and for the case of no sales today.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;

/** The screen is tall enough for all four cards. */
@Config(qualifiers = "w400dp-h2000dp")
public class MainActivityTest extends AppTestCase {

    /** The texts that a card shows among the given views, in their order. */
    private static String shown(Activity screen, int position, int... ids) {
        StringBuilder out = new StringBuilder();
        View card = row(screen, R.id.rvMain, position);
        for (int id : ids) {
            // If row gives no card, each id is skipped and an empty string comes back.
            View view = card == null ? null : card.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append(' ');
        }
        // Texts are joined by single spaces and runs of spaces are collapsed, so a visible view
        // with empty text leaves no trace, and grouped numbers such as 2 342 compare as written.
        return out.toString().trim().replaceAll(" +", " ");
    }

    private static String figures(Activity screen, int position) {
        return shown(screen, position, R.id.tvTodayValue, R.id.tvTodayError, R.id.tvTodayPerc, R.id.tvYesterdayValue,
                R.id.tvYesterdayError, R.id.tvWeekAgoValue, R.id.tvWeekAgoError);
    }

    private static String incomes(Activity screen) {
        return shown(screen, 3, R.id.tvExpectedValue, R.id.tvExpectedError, R.id.tvAcceptedValue, R.id.tvAcceptedError,
                R.id.tvExpandText);
    }

    private Activity openStore(int locID) throws Exception {
        useServer();
        chooseStores(locID);
        // chooseStores stores the choice first, and the LocID extra tells MainActivity which store
        // to show.
        return phone.start(new Intent(app(), MainActivity.class).putExtra("LocID", locID));
    }

    @Test
    public void testStoreFiguresAgainstWeekAgoAndIncomesOpen() throws Exception {
        Activity screen = openStore(1);
        assertEquals("Магазин на Ленина", ((MainActivity) screen).getSupportActionBar().getTitle());
        // Revenue, sale checks and average check: today, its percent against a week ago, yesterday, a week ago.
        phone.waitUntil(() -> figures(screen, 0).equals("2 342 +56% 2 500 1 500") && figures(screen, 1).equals("3 0% 2 3")
                && figures(screen, 2).equals("830 +66% 1 250 500") && incomes(screen).equals("5 3 Подробнее"));

        // Position 3 is the incomes card; tapping it opens IncomesActivity with the same LocID.
        phone.click(row(screen, R.id.rvMain, 3));
        assertTrue(phone.top() instanceof IncomesActivity);
        assertEquals(1, phone.top().getIntent().getIntExtra("LocID", 0));
    }

    @Test
    public void testIncomesCardWaitsForReportsAndFailedReadsShowErrors() throws Exception {
        Activity screen;
        useServer();
        chooseStores(1);
        // While the socket from useSilentServer is open, tapping the incomes card opens nothing,
        // so MainActivity stays on top.
        try (ServerSocket silent = useSilentServer()) {
            screen = phone.start(new Intent(app(), MainActivity.class).putExtra("LocID", 1));
            phone.click(row(screen, R.id.rvMain, 3));
            assertSame(screen, phone.top());
        }
        // Once the socket closes, the reads fail, and the cards show three error texts on the
        // revenue card and two on the incomes card, which keeps its Подробнее label.
        String error = "Ошибка загрузки";
        phone.waitUntil(() -> figures(screen, 0).equals(error + " " + error + " " + error)
                && incomes(screen).equals(error + " " + error + " Подробнее"));
    }

    @Test
    public void testNoSalesTodayShowsNoPercent() throws Exception {
        Activity screen = openStore(3);
        // With no sales today no percent appears, so only today's 0, yesterday's 1 000 and a week
        // ago's 3 000 are shown.
        phone.waitUntil(() -> figures(screen, 0).equals("0 1 000 3 000"));
    }
}
