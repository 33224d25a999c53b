/*
 * One hour's cash totals: sales, returns and the count of sale checks, either zeroed or read from
 * a JSON row.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;
import pro.lorvatix.supermagmobile.smassistant.utils.SmMoney;

public class CashChecksRealByHourItem {

    private SmMoney mSaleSum;
    private SmMoney mReturnSum;
    private Long mSaleChecksCount;

    public CashChecksRealByHourItem() {
        mSaleSum = new SmMoney();
        mReturnSum = new SmMoney();
        mSaleChecksCount = 0L;
    }

    /**
     * A failure reading any key propagates, so a bad row yields no item.
     */
    public CashChecksRealByHourItem(SmJSONObject jsonObject) throws Exception {
        mSaleSum = jsonObject.getMoney("mSaleSum");
        mReturnSum = jsonObject.getMoney("mReturnSum");
        mSaleChecksCount = jsonObject.getLong("iSaleChecksCount");
    }

    public SmMoney getSaleSum() {
        return mSaleSum;
    }

    public SmMoney getReturnSum() {
        return mReturnSum;
    }

    /**
     * Net takings are sales minus returns; for example, sales of 1000 with 150 returned give 850.
     */
    public SmMoney getRealSum() {
        return mSaleSum.subtract(mReturnSum);
    }

    public Long getSaleChecksCount() {
        return mSaleChecksCount;
    }
}
