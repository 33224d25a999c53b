/*
 * Loads incoming documents for one location, expected or already accepted depending on the mode,
 * and publishes them as a sorted list through LiveData. setData appends each server row to a
 * temporary list, which clear replaces with a new instance. finishRead then sorts that list and
 * hands it to the LiveData holder. Since every read starts from a new list, a list already
 * published is not modified by a later load. getDocsCount and getFilteredList read whatever the
 * LiveData currently holds.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;

public class IncomesReport extends InfoObjectRep {
    private final Integer mLocID;
    private MutableLiveData<IncomesList> mIncomesMutableList = new MutableLiveData<>();
    /**
     * Sent as pIncomesMode; the constructor accepts any int without checking it against these two
     * values.
     */
    final public static int INCOMESMODE_EXPECTED  = 0;
    final public static int INCOMESMODE_ACCEPTED  = 1;
    private IncomesList mTemporaryList;
    private final int mIncomesMode;

    public IncomesReport(Integer locID, int mode) {
        // No store ID is forwarded here, so the location ID travels only as the pLocID parameter.
        super("SMIOINCOMES");
        mLocID = locID;
        mIncomesMode = mode;
        clear();
    }

    public int getIncomesMode() {
        return mIncomesMode;
    }

    @Override
    protected void clear() { mTemporaryList = new IncomesList(); }

    @Override
    protected String[] getJsonParams(SmSettings settings) {
        return new String[]{
                toJsonParam("pLocID", mLocID),
                toJsonParam("pIncomesMode", mIncomesMode)
        };
    }

    @Override
    public void setData(SmJSONObject jsonobject) throws Exception {
        mTemporaryList.add(new IncomesItem(jsonobject));
    }

    @Override
    protected void finishRead() {
        if (null != mTemporaryList) {
            mTemporaryList.sortForDisplay();
        }
        // LiveData.setValue may only be called on the main thread, so background reads use
        // postValue, which delivers later; until then getValue still returns the previous list.
        if (Looper.myLooper() == Looper.getMainLooper())
            mIncomesMutableList.setValue(mTemporaryList);
        else
            mIncomesMutableList.postValue(mTemporaryList);
        super.finishRead();
    }

    public int getDocsCount() {
        if (mIncomesMutableList.getValue() != null) {
            return mIncomesMutableList.getValue().size();
        }
        return 0;
    }

    public MutableLiveData<IncomesList> getDocs() {
        return mIncomesMutableList;
    }

    /**
     * An empty filter returns the held list itself, not a copy, or null before the first publish.
     * A non-empty filter returns a new list in the same sorted order, or null if nothing has been
     * published yet.
     */
    public IncomesList getFilteredList(final String strDocType) {
        if (!strDocType.isEmpty() && null != mIncomesMutableList.getValue()) {
            IncomesList result = new IncomesList();
            for (int i = 0; i < mIncomesMutableList.getValue().size(); i++) {
                IncomesItem nextItem = mIncomesMutableList.getValue().get(i);
                if (strDocType.equals(nextItem.getDocType())) {
                    result.add(nextItem);
                }
            }
            return result;
        } else {
            return mIncomesMutableList.getValue();
        }
    }

    public class IncomesList extends ArrayList<IncomesItem> {
        public void sortForDisplay() {
            // Orders (OR) come first, and among them those supplied today come first, ordered by
            // window start and then end, e.g. 480-720 before 540-600. Remaining ties go to
            // document type, sender name and document ID in string order.
            Collections.sort(this, new Comparator<IncomesItem>() {
                @Override
                public int compare(IncomesItem o1, IncomesItem o2) {
                    String sDocType1 = o1.getDocType();
                    String sDocType2 = o2.getDocType();
                    if (sDocType1.equals("OR")) {
                        if (!sDocType2.equals(("OR"))) return -1;
                        boolean blOrderToday1 = o1.getSupplyDate().compareTo(SmDate.TODAY())==0;
                        boolean blOrderToday2 = o2.getSupplyDate().compareTo(SmDate.TODAY())==0;
                        if (blOrderToday1 && !blOrderToday2) return -1;
                        if (!blOrderToday1 && blOrderToday2) return 1;
                        if (blOrderToday1 && blOrderToday2) {
                            if  (o1.getSupplyMinutesOfDayFrom() < o2.getSupplyMinutesOfDayFrom()) return -1;
                            if  (o1.getSupplyMinutesOfDayFrom() > o2.getSupplyMinutesOfDayFrom()) return 1;
                            if  (o1.getSupplyMinutesOfDayTo() < o2.getSupplyMinutesOfDayTo()) return -1;
                            if  (o1.getSupplyMinutesOfDayTo() > o2.getSupplyMinutesOfDayTo()) return 1;
                        }
                    } else {
                        if (sDocType2.equals(("OR"))) return 1;
                    }
                    int nDocTypeReply = sDocType1.compareTo(sDocType2);
                    if (nDocTypeReply != 0) return nDocTypeReply;
                    int nFromNameReply = o1.getFromName().compareTo(o2.getFromName());
                    if (nFromNameReply != 0) return nFromNameReply;
                    return (o1.getDocID().compareTo(o2.getDocID()));
                }
            });
        }
    }
}
