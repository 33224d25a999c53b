/*
 * Holds one incoming document row: its type, number, sender, item count, quantity and supply
 * window, either empty by default or parsed from a server JSON row. getDetail and getSupplyTime
 * turn it into display text. isTheSame and isContentsTheSame split comparison into identity (type
 * plus ID) and the remaining fields.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import java.util.Objects;

import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDateTime;
import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;
import pro.lorvatix.supermagmobile.smassistant.utils.SmQuantity;

public class IncomesItem {
    private final String mDocType;
    private final Integer mItemsCount;
    private final SmQuantity mQuantity;
    private final String mFromName;
    private final String mDocID;
    private final SmDate mSupplyDate;
    private final Integer mSupplyMinutesOfDayFrom;
    private final Integer mSupplyMinutesOfDayTo;

    public IncomesItem() {
        mDocType = ""; mDocID = ""; mFromName = "";
        mItemsCount = 0;
        mQuantity = new SmQuantity();
        mSupplyDate = new SmDate();
        // The default window spans the whole day: minute 0 to minute 1439, which is 23:59.
        mSupplyMinutesOfDayFrom = 0; mSupplyMinutesOfDayTo = 1439;
    }

    public IncomesItem(SmJSONObject jsonobject) throws Exception{
        mDocType = jsonobject.getString("sDocType");
        mDocID = jsonobject.getString("sDocID");
        String fromName = jsonobject.getString("sLocFromName");
        // An empty location name falls back to the client name, so getFromName, the display sort
        // and isContentsTheSame all see a single sender field.
        mFromName = fromName.isEmpty() ? jsonobject.getString("sClientName") : fromName;
        mItemsCount = jsonobject.getInt("iItemsCount");
        mQuantity = jsonobject.getQuantity("qQty");
        mSupplyDate = jsonobject.getDate("sSupplyDate");
        mSupplyMinutesOfDayFrom = jsonobject.getInt("iSupplyMinutesOfDayFrom");
        mSupplyMinutesOfDayTo = jsonobject.getInt("iSupplyMinutesOfDayTo");
    }

    public String getDocType() {
        return mDocType;
    }

    public String getDocID() { return mDocID ;}

    public Integer getItemsCount() {
        return mItemsCount;
    }

    public SmQuantity getQuantity() {
        return mQuantity;
    }

    public SmDate getSupplyDate() { return mSupplyDate; }

    public int getSupplyMinutesOfDayFrom() { return mSupplyMinutesOfDayFrom; }

    public int getSupplyMinutesOfDayTo() { return mSupplyMinutesOfDayTo; }

    public String getFromName() { return mFromName; }

    /**
     * Builds a three-line label. The title names known types as order (OR), transfer (IW) or
     * receipt (WI), and any other type shows its raw code and a dot, e.g. type XY with ID 15 gives
     * "XY. № 15". The item count and short quantity follow.
     */
    public String getDetail() {
        String sDocPrefix = " № " + mDocID;
        String sDocTitle;
        switch (mDocType) {
            case "OR": sDocTitle = "Заказ" + sDocPrefix; break;
            case "IW": sDocTitle = "Перемещение" + sDocPrefix; break;
            case "WI": sDocTitle = "Приход" + sDocPrefix; break;
            default :  sDocTitle = mDocType + "." + sDocPrefix;
        }
        return sDocTitle +
                "\r\nПозиций: "+ mItemsCount + "\n" +
                "Количество: " + mQuantity.toShortString();
    }

    /**
     * Only orders supplied today get a window, e.g. minutes 540 and 600 formatted by
     * SmDateTime.formatMinutes; other types and other dates get an empty string.
     */
    public String getSupplyTime() {
        if (!mDocType.equals("OR") || 0 != mSupplyDate.compareTo(SmDate.TODAY())) {
            return "";
        }
        return SmDateTime.formatMinutes(mSupplyMinutesOfDayFrom) + " - " +
               SmDateTime.formatMinutes(mSupplyMinutesOfDayTo);
    }

    /**
     * Identity is document type plus ID only; the other fields are compared separately by
     * isContentsTheSame.
     */
    public boolean isTheSame(IncomesItem anotherIncomesItem) {
        return mDocType.equals(anotherIncomesItem.getDocType()) &&
               mDocID.equals(anotherIncomesItem.getDocID());
    }

    public boolean isContentsTheSame(IncomesItem anotherIncomesItem) {
        // Objects.equals compares the boxed item counts by value rather than by reference, and
        // document type and ID are left to isTheSame.
        return Objects.equals(mItemsCount, anotherIncomesItem.getItemsCount()) &&
                mQuantity.getValue().compareTo(anotherIncomesItem.getQuantity().getValue()) ==0 &&
                mFromName.equals(anotherIncomesItem.getFromName()) &&
                mSupplyDate.compareTo(anotherIncomesItem.getSupplyDate())==0 &&
                mSupplyMinutesOfDayFrom == anotherIncomesItem.getSupplyMinutesOfDayFrom() &&
                mSupplyMinutesOfDayTo == anotherIncomesItem.getSupplyMinutesOfDayTo();
    }

}
