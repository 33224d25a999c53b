/*
 * Holds the main screen's state: the card table shared by the adapter and the holders, and the
 * selected location. The card constants are both indices into MainCards and adapter positions, so
 * RealRepViewHolder uses the position to pick which figure to show.
 */
package pro.lorvatix.supermagmobile.smassistant.models.main;

import android.app.Application;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.SmModel;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;

public class MainModel extends SmModel {

    public final static int
            MAINCARD_REALSUM = 0,
            MAINCARD_SALECHECKSCOUNT = 1,
            MAINCARD_AVGSALESUM = 2,
            MAINCARD_INCOMES = 3;

    private static final String TAG = "MainModel";

    public class MainCardInfo {
        public int ItemViewType;
        public String Title;
        public MainCardInfo(int _itemViewType, String _title) {
            ItemViewType = _itemViewType;
            Title = _title;
        }
    }

    /**
     * Static table of four cards. Each entry's ItemViewType is a layout resource ID, used both as
     * the RecyclerView view type and as the layout to inflate.
     */
    public final static MainCardInfo[] MainCards = new MainCardInfo[4];

    public MainModel(Application application) {
        super(application);
        // MainCardInfo is an inner class, so the cards are filled in per instance
        MainCards[MAINCARD_REALSUM] = new MainCardInfo(R.layout.row_maincard_report, "Выручка, руб.");
        MainCards[MAINCARD_AVGSALESUM] = new MainCardInfo(R.layout.row_maincard_report, "Средний чек продажи, руб.");
        MainCards[MAINCARD_SALECHECKSCOUNT] = new MainCardInfo(R.layout.row_maincard_report, "Количество чеков продаж");
        MainCards[MAINCARD_INCOMES] = new MainCardInfo(R.layout.row_maincard_income, "Поставки");
    }

    /**
     * Holders call getID on this during binding, so it must be set before the adapter binds any
     * card.
     */
    public SmLocation mCurrentLocation;

}
