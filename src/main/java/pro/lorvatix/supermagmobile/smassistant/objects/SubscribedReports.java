/*
 * Holds one static SmLocationReports cache per ReportType, so every SubscribedReports instance
 * reads and clears the same five caches. A type-to-cache map is built once from those fields,
 * letting callers iterate over all caches or pick one by type. createRepObject builds a new report
 * object for a given type and location.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;

public class SubscribedReports {
    public enum ReportType {
        TODAY,
        YESTERDAY,
        WEEKAGO,
        INCOMES_EXPECTED,
        INCOMES_ACCEPTED,
    }
    private static final SmLocationReports mTodayReports = new SmLocationReports();
    private static final SmLocationReports mYesterdayReports = new SmLocationReports();
    private static final SmLocationReports mWeekAgoReports = new SmLocationReports();
    private static final SmLocationReports mIncomesExpectedReports = new SmLocationReports();
    private static final SmLocationReports mIncomesAcceptedReports = new SmLocationReports();
    /**
     * Map.of supplies exactly these five pairs, one for each ReportType constant. Copying them
     * into a ConcurrentHashMap gives the map that getReports hands out.
     */
    private static final ConcurrentHashMap<ReportType, SmLocationReports> mReports =
            new ConcurrentHashMap<>(Map.of(
                    ReportType.TODAY, mTodayReports,
                    ReportType.YESTERDAY, mYesterdayReports,
                    ReportType.WEEKAGO, mWeekAgoReports,
                    ReportType.INCOMES_EXPECTED, mIncomesExpectedReports,
                    ReportType.INCOMES_ACCEPTED, mIncomesAcceptedReports
                ));

    /**
     * Empties only the cached data of each cache; the listener lists kept by each
     * SmLocationReports are left untouched.
     */
    public void clear() {
        for (Map.Entry<ReportType, SmLocationReports> entry : mReports.entrySet())
            entry.getValue().clear();
    }

    public ConcurrentHashMap<ReportType, SmLocationReports> getReports() { return mReports; }
    public SmLocationReports getLocTodayReports() { return mTodayReports; }
    public SmLocationReports getLocYesterdayReports() { return mYesterdayReports; }
    public SmLocationReports getLocWeekAgoReports() { return mWeekAgoReports; }
    public SmLocationReports getLocIncomesExpectedReports() { return mIncomesExpectedReports; }
    public SmLocationReports getLocIncomesAcceptedReports() { return mIncomesAcceptedReports; }
    /**
     * Builds a fresh report object each call. WEEKAGO uses TODAY with an offset of -7, and the two
     * income reports differ only in their mode.
     */
    public static InfoObjectRep createRepObject(ReportType reportType, Integer locationId) {
        switch (reportType) {
            case TODAY -> {
                return new CashChecksRealReport(locationId, SmDate.TODAY());
            }
            case YESTERDAY -> {
                return new CashChecksRealReport(locationId, SmDate.YESTERDAY());
            }
            case WEEKAGO -> {
                return new CashChecksRealReport(locationId, SmDate.TODAY().add(-7));
            }
            case INCOMES_EXPECTED -> { return new IncomesReport(locationId, IncomesReport.INCOMESMODE_EXPECTED); }
            case INCOMES_ACCEPTED -> { return new IncomesReport(locationId, IncomesReport.INCOMESMODE_ACCEPTED); }
            // Reached only by a ReportType constant without its own case here, so a new type needs
            // a branch above to be supported.
            default -> throw new RuntimeException("Не поддерживаемый тип отчета: " + reportType);
        }
    }
}
