/*
 * Checks IncomesReport.IncomesList.sortForDisplay and the texts of IncomesItem, built from JSON
 * rows that item shapes like the server's. The sort test mixes orders, transfers and incomes dated
 * today and tomorrow. The detail test checks each type's heading, the sender taken from the store
 * or the supplier field, and the supply time window.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.StringJoiner;

import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;

@RunWith(RobolectricTestRunner.class)
public class IncomesReportTest {
    private static final String TODAY = SmDate.TODAY().toString();
    private static final String TOMORROW = SmDate.TODAY().add(1).toString();

    @Test
    public void testSortForDisplay() throws Exception {
        // IncomesList is an inner class, so it is created through an IncomesReport instance.
        IncomesReport.IncomesList list = new IncomesReport(1, IncomesReport.INCOMESMODE_EXPECTED).new IncomesList();
        list.add(item("WI", "5", "", "ООО «Б»", TODAY, 0, 1439));
        list.add(item("OR", "1", "", "ООО «Б»", TOMORROW, 480, 540));
        list.add(item("IW", "4", "Магазин на Садовой", "", TODAY, 0, 1439));
        list.add(item("OR", "7", "", "ООО «Я»", TODAY, 540, 600));
        list.add(item("OR", "3", "", "ООО «А»", TOMORROW, 480, 540));
        list.add(item("IW", "6", "Магазин на Ленина", "", TODAY, 0, 1439));
        list.add(item("OR", "8", "", "ООО «Я»", TODAY, 480, 600));
        list.add(item("OR", "2", "", "ООО «А»", TOMORROW, 480, 540));
        list.add(item("OR", "9", "", "ООО «Я»", TODAY, 480, 540));
        list.sortForDisplay();
        StringJoiner order = new StringJoiner(" ");
        for (IncomesItem item : list) order.add(item.getDocType() + "-" + item.getDocID());
        // Orders come first, then transfers, then incomes. Among orders, today comes before
        // tomorrow and an earlier start comes first, with an earlier end breaking ties (9 ends at
        // 540, 8 at 600). After that the sender decides (А before Б) and then the number (2 before
        // 3). Transfers follow the store name, Ленина before Садовой.
        assertEquals("OR-9 OR-8 OR-7 OR-2 OR-3 OR-1 IW-6 IW-4 WI-5", order.toString());
    }

    @Test
    public void testDetailAndSupplyTime() throws Exception {
        IncomesItem order = item("OR", "101", "", "ИП Соколов", TODAY, 480, 570);
        assertEquals("ИП Соколов", order.getFromName());
        // The heading and the counts are joined by CRLF and then LF, and 7.750 is shown as 7.75.
        assertEquals("Заказ № 101\r\nПозиций: 2\nКоличество: 7.75", order.getDetail());
        // Minutes 480 and 570 of the day read as 08:00 and 09:30.
        assertEquals("08:00 - 09:30", order.getSupplyTime());
        // The same window on tomorrow's order gives no time, so it shows only for today.
        assertEquals("", item("OR", "103", "", "ИП Соколов", TOMORROW, 480, 570).getSupplyTime());

        IncomesItem transfer = item("IW", "201", "Магазин на Садовой", "", TODAY, 480, 570);
        assertEquals("Магазин на Садовой", transfer.getFromName());
        assertEquals("Перемещение № 201\r\nПозиций: 2\nКоличество: 7.75", transfer.getDetail());
        // A transfer shows no supply time even when it is dated today.
        assertEquals("", transfer.getSupplyTime());
        assertEquals("Приход № 301\r\nПозиций: 2\nКоличество: 7.75",
                item("WI", "301", "", "ООО «Овощебаза»", TODAY, 0, 1439).getDetail());
    }

    /** A row as the server sends it: a store sender or a supplier, two lines, 7.75 in all. */
    private static IncomesItem item(String type, String id, String fromStore, String client, String date,
                                    int minutesFrom, int minutesTo) throws Exception {
        return new IncomesItem(new SmJSONObject(new JSONObject()
                .put("sDocType", type).put("sDocID", id).put("sLocFromName", fromStore).put("sClientName", client)
                .put("iItemsCount", 2).put("qQty", "7.750").put("sSupplyDate", date)
                .put("iSupplyMinutesOfDayFrom", minutesFrom).put("iSupplyMinutesOfDayTo", minutesTo)));
    }
}
