/*
 * Holds the state of the incomes screen: the selected location id, the report on show and its
 * mode. getIncomeReports picks the expected or accepted report set from the settings by mode, and
 * getDocs reads that set's document list for the selected location. setCurrentReport delivers each
 * report to observers on the main thread.
 */
package pro.lorvatix.supermagmobile.smassistant.models.incomes;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import pro.lorvatix.supermagmobile.smassistant.models.SmModel;
import pro.lorvatix.supermagmobile.smassistant.objects.IncomesReport;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;

public class IncomesModel extends SmModel {
    public enum IncomesTab {
        Expected(0, "Ожидаемые"),
        Accepted(1, "Принятые");
        private int position;
        private String title;
        IncomesTab(int position, String title) {
            this.position = position;
            this.title = title;
        }
        public int getPosition() {
            return position;
        }
        public String getTitle() {
            return title;
        }
    }
    /**
     * Same order as the enum positions: index 0 is Expected and 1 is Accepted.
     */
    public static IncomesTab[] INCOMES_TAB = new IncomesTab[]{ IncomesTab.Expected, IncomesTab.Accepted };

    private MutableLiveData<IncomesReport> mCurrentReport = new MutableLiveData<>();
    private Integer mLocationID;
    private int mCurrentMode = -1;
    public IncomesModel(Application application) {
        super(application);
    }

    public void setLocID(Integer locID) {
        mLocationID = locID;
    }
    public Integer getLocID() {
        return mLocationID;
    }
    /**
     * Any mode other than INCOMESMODE_EXPECTED selects the accepted reports.
     */
    public SmLocationReports getIncomeReports(int mode) {
        if (mode == IncomesReport.INCOMESMODE_EXPECTED) {
            return getSmSettings().getLocIncomesExpectedReports();
        } else {
            return getSmSettings().getLocIncomesAcceptedReports();
        }
    }

    public MutableLiveData<IncomesReport.IncomesList> getDocs(int mode) {
        SmLocationReports reports = getIncomeReports(mode);
        // While the location's data is not ready or ended in error, a fresh LiveData with no value
        // is returned. Its observers receive nothing until getDocs is called again.
        if (!reports.isDataReady(mLocationID) || reports.isDataError(mLocationID)) {
            return new MutableLiveData<>();
        }
        return ((IncomesReport)reports.getData(mLocationID)).getDocs();
    }

    public void setCurrentReport(IncomesReport report) {
        // One post for each report: postValue hands on only the last of the values posted before
        // the main thread runs, and each tab waits for its own mode.
        new Handler(Looper.getMainLooper()).post(() -> mCurrentReport.setValue(report));
        // mCurrentMode changes at once on the calling thread, while the report is set later by the
        // posted runnable. For a moment getCurrentMode can name the new mode while
        // getCurrentReport still holds the old report.
        mCurrentMode = report.getIncomesMode();
    }
    public LiveData<IncomesReport> getCurrentReport() {
        return mCurrentReport;
    }
    public int getCurrentMode() {
        return mCurrentMode;
    }
}
