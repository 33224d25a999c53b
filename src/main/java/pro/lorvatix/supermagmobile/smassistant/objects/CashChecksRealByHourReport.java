/*
 * Per-hour cash report for one date. Each JSON row becomes an hour item keyed by its print hour,
 * and the item's sums and check count are also added to the report-wide totals from
 * CashChecksRealReport.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import java.util.SortedMap;
import java.util.TreeMap;

import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;

public class CashChecksRealByHourReport extends CashChecksRealReport {

    public CashChecksRealByHourReport(SmDate _date) {
        super(_date);
    }

    private final SortedMap<Integer, CashChecksRealByHourItem> mSortedMap = new TreeMap<>();

    @Override
    protected void clear() {
        super.clear();
        // Sets hours 1 to 24 to null so every hour has a key even when it had no sales. The null
        // check covers a call made before this class's fields are set, as when a superclass
        // constructor calls clear.
        if (mSortedMap != null) {
            for (int h = 1; h <= 24; h++)
                mSortedMap.put(h, null);
        }
    }

    @Override
    protected void setData(SmJSONObject jsonObject) throws Exception {
        Integer sPrintTime = jsonObject.getInt("sPrintTime");
        CashChecksRealByHourItem hourItem = new CashChecksRealByHourItem(jsonObject);
        // A repeated hour replaces the earlier item, but its sums are still added to the totals
        // below.
        mSortedMap.put(sPrintTime, hourItem);

        mSaleSum = mSaleSum.add(hourItem.getSaleSum());
        mReturnSum = mReturnSum.add(hourItem.getReturnSum());
        mSaleChecksCount += hourItem.getSaleChecksCount();
    }

    @Override
    protected String[] getJsonParams(SmSettings settings) {
        // The from and to dates are the same, and the times span the whole day from 00:00 to
        // 23:59.
        return new String[]{
                toJsonParam("pLocID", settings.getLocation().getID()),
                toJsonParam("pDateFrom", getDate()),
                toJsonParam("pDateTo", getDate()),
                toJsonParam("pTimeBeg", "00:00"),
                toJsonParam("pTimeEnd", "23:59"),
                toJsonParam("pGroupMode", 1),
        };
    }

    public SortedMap<Integer, CashChecksRealByHourItem> SortedMap() {
        return mSortedMap;
    }
}
