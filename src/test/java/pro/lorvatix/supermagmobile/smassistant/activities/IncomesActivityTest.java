/*
 * Checks the incomes screen of one store, whose two tabs list expected and accepted documents from
 * two reports. The first test opens it from the store's card and reads both tabs. The second holds
 * each report's listener so that both reports reach the screen together, the accepted one last.
 * The third turns the screen while a refresh is still posted. A tall screen is set so that every
 * row of a list gets laid out and can be read.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.incomes.IncomesModel;
import pro.lorvatix.supermagmobile.smassistant.objects.IncomesReport;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;

/**
 * At 2000dp high every row of each list is laid out. docs stops at the first row that is not, so a
 * shorter screen would cut the lists.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class IncomesActivityTest extends AppTestCase {

    /** The documents a tab lists: sender, detail and delivery window of each. */
    private static List<String> docs(Activity screen, int tab) {
        List<String> out = new ArrayList<>();
        // Each tab's page is found by the tag "f" followed by the tab index. An empty result while
        // the page or its view is not made yet lets waitUntil try again.
        Fragment page = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("f" + tab);
        if (page == null || page.getView() == null) return out;
        RecyclerView list = page.getView().findViewById(R.id.rvIncomes);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row without a view holder is not laid out, so the rows read so far are returned.
            if (holder == null) return out;
            View row = holder.itemView;
            out.add(text(row, R.id.tvFromName) + "|" + text(row, R.id.tvDetail) + "|" + text(row, R.id.tvSupplyTime));
        }
        return out;
    }

    private static String text(View row, int id) {
        // Line breaks become "/" so a multi-line detail reads as one string. "\r\n" is replaced
        // first so it gives one slash, not two.
        return ((TextView) row.findViewById(id)).getText().toString().replace("\r\n", "/").replace('\n', '/');
    }

    @Test
    public void testTabsListExpectedAndAcceptedDocuments() throws Exception {
        useServer();
        chooseStores(1);
        // The store's screen opens the incomes once both of its reports are there.
        Activity store = phone.start(new Intent(app(), MainActivity.class).putExtra("LocID", 1));
        RecyclerView cards = view(store, R.id.rvMain);
        // The card is tapped only after both of the store's reports are ready.
        phone.waitUntil(() -> settings().getLocIncomesExpectedReports().isDataReady(1)
                && settings().getLocIncomesAcceptedReports().isDataReady(1));
        // The card at adapter position 3 opens the incomes screen.
        phone.click(cards.findViewHolderForAdapterPosition(3).itemView);
        Activity screen = phone.top();
        TabLayout tabs = view(screen, R.id.tabLayout);
        assertEquals("Ожидаемые", tabs.getTabAt(0).getText().toString());
        assertEquals("Принятые", tabs.getTabAt(1).getText().toString());
        // Each entry is sender|detail|delivery window, with an empty window where the row shows
        // none. The list must match in this order.
        phone.waitUntil(() -> docs(screen, 0).equals(List.of(
                "ИП Соколов|Заказ № OR-102/Позиций: 2/Количество: 7.75|08:00 - 09:00",
                "ООО «Молочный край»|Заказ № OR-101/Позиций: 3/Количество: 30|09:00 - 10:00",
                "ООО «Хлебозавод»|Заказ № OR-103/Позиций: 1/Количество: 20|",
                "Магазин на Садовой|Перемещение № IW-201/Позиций: 3/Количество: 11.5|",
                "ООО «Овощебаза»|Приход № WI-301/Позиций: 1/Количество: 50|")));

        // The tab is switched by clicking its view, as a tap does.
        phone.click(tabs.getTabAt(1).view);
        phone.waitUntil(() -> docs(screen, 1).equals(List.of(
                "ООО «Молочный край»|Заказ № OR-90/Позиций: 2/Количество: 20|",
                "Магазин у вокзала|Перемещение № IW-190/Позиций: 1/Количество: 3|",
                "ООО «Овощебаза»|Приход № WI-290/Позиций: 3/Количество: 67.5|")));
    }

    /**
     * One latch per report, released by the test to let that report's delivery go on.
     */
    private final CountDownLatch expectedHeld = new CountDownLatch(1), acceptedHeld = new CountDownLatch(1);
    // Listeners run in the order they came: these hold each report before the screen hears of it.
    private final SmLocationReports.OnUpdateListener holdExpected = (id, report) -> await(expectedHeld);
    private final SmLocationReports.OnUpdateListener holdAccepted = (id, report) -> await(acceptedHeld);

    /**
     * The wait gives up after 10 seconds and ignores the result, so a latch that is never released
     * only delays the test.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void testExpectedTabGetsItsReportWhenBothArriveTogether() throws Exception {
        useServer();
        chooseStores(1);
        SmLocationReports expected = settings().getLocIncomesExpectedReports(), accepted = settings().getLocIncomesAcceptedReports();
        // These listeners are added before the screen opens, so they run ahead of the screen's own
        // listeners.
        expected.addUpdateListener(1, holdExpected);
        accepted.addUpdateListener(1, holdAccepted);
        Activity screen = phone.start(new Intent(app(), IncomesActivity.class).putExtra("LocID", 1));
        // Both reach the screen while its main thread is busy, the accepted one last.
        while (!expected.isDataReady(1) || !accepted.isDataReady(1)) Thread.sleep(10);
        // Expected is released first, and 200 ms later accepted, so accepted reaches the screen
        // last.
        expectedHeld.countDown();
        Thread.sleep(200);
        acceptedHeld.countDown();
        Thread.sleep(200);
        // The expected tab must still end up with all five documents.
        phone.waitUntil(() -> docs(screen, 0).size() == 5);
    }

    @Test
    public void testTurningWithARefreshUnderWay() throws Exception {
        useServer();
        chooseStores(1);
        Activity screen = phone.start(new Intent(app(), IncomesActivity.class).putExtra("LocID", 1));
        phone.waitUntil(() -> docs(screen, 0).size() == 5);
        // A report reaches the tab, which posts its refresh; the phone turns before it runs.
        IncomesModel model = new ViewModelProvider((FragmentActivity) screen).get(IncomesModel.class);
        ((MutableLiveData<IncomesReport>) model.getCurrentReport())
                .setValue((IncomesReport) settings().getLocIncomesExpectedReports().getData(1));
        // The turn happens without a settle, so the posted refresh is still pending while the
        // screen is made anew.
        Activity turned = phone.rotate();
        // The new instance must list all five expected documents.
        phone.waitUntil(() -> docs(turned, 0).size() == 5);
    }
}
