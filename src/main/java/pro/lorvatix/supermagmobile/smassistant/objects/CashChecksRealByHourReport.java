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
        if (mSortedMap != null) {
            for (int h = 1; h <= 24; h++)
                mSortedMap.put(h, null);
        }
    }

    @Override
    protected void setData(SmJSONObject mJsonObject) throws Exception {
        Integer sPrintTime = mJsonObject.getInt("sPrintTime");
        CashChecksRealByHourItem mCashChecksRealByHourItem = new CashChecksRealByHourItem(mJsonObject);
        mSortedMap.put(sPrintTime, mCashChecksRealByHourItem);

        mSaleSum = mSaleSum.add(mCashChecksRealByHourItem.getSaleSum());
        mReturnSum = mReturnSum.add(mCashChecksRealByHourItem.getReturnSum());
        mSaleChecksCount += mCashChecksRealByHourItem.getSaleChecksCount();
    }

    @Override
    protected String[] getJsonParams(SmSettings mSettings) {
        return new String[]{
                toJsonParam("pLocID", mSettings.getLocation().getID()),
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
