/*
 * Checks CashChecksRealReport. The average check is sales divided by sale checks and is zero when
 * there are none. A report counts as expired by its last refresh time: after 45 seconds for today
 * and yesterday, and once the day changes for older days. refreshedAt overrides getLastRefreshTime
 * to set that time without any read.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDateTime;

public class CashChecksRealReportTest extends AppTestCase {

    @Test
    public void testAverageCheckIsSalesOverSaleChecks() throws Exception {
        useServer();
        // store 1 today: sales 2492.50 in 3 checks, a return of 150.00
        CashChecksRealReport today = read(1, SmDate.TODAY());
        // 2 492.50 less the 150.00 return gives the real sum of 2 342.50, while the average uses
        // sales only: 2 492.50 / 3 = 830.83.
        assertEquals("2 342.50", today.getRealSum().toString());
        assertEquals("830.83", today.getAvgSaleSum().toString());
        CashChecksRealReport noChecks = read(3, SmDate.TODAY());
        // Store 3 has no sale checks today, and its average comes out as 0.00 instead of failing
        // on the division.
        assertEquals(0L, (long) noChecks.getSaleChecksCount());
        assertEquals("0.00", noChecks.getAvgSaleSum().toString());
    }

    @Test
    public void testTodayAndYesterdayExpireAfter45SecondsOlderDaysOncePerDay() throws Exception {
        useServer();
        SmDate weekAgo = SmDate.TODAY().add(-7);
        assertFalse(read(1, SmDate.TODAY()).IsExpired());
        assertFalse(read(1, weekAgo).IsExpired());
        // A report that has never been read counts as expired.
        assertTrue(new CashChecksRealReport(1, weekAgo).IsExpired());

        // 46 seconds is just past the 45-second limit.
        Date secondsAgo = SmDateTime.addSeconds(new Date(), -46).getValue();
        assertTrue(refreshedAt(SmDate.TODAY(), secondsAgo).IsExpired());
        assertTrue(refreshedAt(SmDate.YESTERDAY(), secondsAgo).IsExpired());
        // An older day last read today stays fresh, while one last read yesterday is expired.
        assertFalse(refreshedAt(weekAgo, SmDate.TODAY().getValue()).IsExpired());
        assertTrue(refreshedAt(weekAgo, SmDate.YESTERDAY().getValue()).IsExpired());
    }

    private CashChecksRealReport read(int store, SmDate day) throws Exception {
        CashChecksRealReport report = new CashChecksRealReport(store, day);
        report.read(app());
        return report;
    }

    /** A report last read at the given time. */
    private static CashChecksRealReport refreshedAt(SmDate day, Date time) {
        return new CashChecksRealReport(1, day) {
            @Override
            public SmDateTime getLastRefreshTime() {
                return new SmDateTime(time);
            }
        };
    }
}
