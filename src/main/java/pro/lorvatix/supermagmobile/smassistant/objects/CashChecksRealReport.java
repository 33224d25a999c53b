/*
 * Loads one location's cash-check totals for one day and derives net revenue and average check
 * value from them. The location ID goes to the parent, which forwards it to ServerConnection, and
 * also becomes the pLocID parameter. The date becomes pDate and part of the file name. Reports for
 * today or yesterday expire by the base-class timeout, and older ones once the day of their last
 * fetch has passed.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;
import pro.lorvatix.supermagmobile.smassistant.utils.SmMoney;

public class CashChecksRealReport extends InfoObjectRep {
	private final Integer mLocID;
	private final SmDate mDate;

	protected SmMoney mSaleSum;
	protected SmMoney mReturnSum;
	protected Long mSaleChecksCount;

	public CashChecksRealReport(Integer locID, SmDate date) {
		super("SMIOCASHCHECKSREAL", locID);
		mLocID = locID;
		mDate = date;
		clear();
	}

	@Override
	protected void clear() {
		mSaleSum = new SmMoney();
		mReturnSum = new SmMoney();
		mSaleChecksCount = 0L;
	}

	@Override
	protected void setData(SmJSONObject jsonobject) throws Exception{
		mSaleSum = jsonobject.getMoney("mSaleSum");
		mReturnSum = jsonobject.getMoney("mReturnSum");
		mSaleChecksCount = jsonobject.getLong("iSaleChecksCount");
	}

	@Override
	protected String getCurrentFileName() {
		return getObjectID() + "_" + mDate.toString() + ".txt";
	}

	@Override
	protected String[] getJsonParams(SmSettings settings) {
		return new String[] {
				toJsonParam("pLocID", mLocID),
				toJsonParam("pDate", mDate)
		};
	}

	public SmDate getDate() { return mDate; }

	public SmMoney getRealSum() {
		return mSaleSum.subtract(mReturnSum);
	}

	public Long getSaleChecksCount() {
		return mSaleChecksCount;
	}

	public SmMoney getAvgSaleSum() {
		if ( 0 == mSaleChecksCount) {
			return new SmMoney();
		}
		// Divides at the sale sum's own scale, rounding half up: 200.00 over 3 checks gives 66.67;
		// zero checks return a fresh SmMoney instead.
		BigDecimal avgSum = mSaleSum.getValue()
				.divide(new BigDecimal(mSaleChecksCount), mSaleSum.getScale(), RoundingMode.HALF_UP);
		return new SmMoney(avgSum);
	}

	@Override
	public boolean IsExpired() {
		if (mDate.compareTo(SmDate.TODAY()) == 0 || mDate.compareTo(SmDate.YESTERDAY()) == 0) {
			return super.IsExpired();
		}
		else {
			if (getLastRefreshTime() == null) {
				return true;
			} else {
				// An older date fetched earlier today stays valid, while a fetch from any earlier
				// day makes it expired.
				return SmDate.TODAY().compareTo(new SmDate(getLastRefreshTime().getValue())) != 0;
			}
		}
	}

}
