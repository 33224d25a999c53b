package pro.lorvatix.supermagmobile.smassistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class SmDecimalTest {
    private final Locale mLocale = Locale.getDefault();

    @Before
    public void useDecimalPoint() {
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void testPercentAgainstWeekAgo() {
        // 842 / 1500 = 0.5613: the ratio is rounded to hundredths, so whole percents are shown
        assertEquals("+56%", SmPercent.diffPercentCalc(2342L, 1500L).toReportString());
        assertEquals("-67%", SmPercent.diffPercentCalc(1L, 3L).toReportString());
        assertEquals("-100%", SmPercent.diffPercentCalc(0L, 3000L).toReportString());
        assertEquals("0%", SmPercent.diffPercentCalc(1500L, 1500L).toReportString());
        // nothing a week ago: no division by zero
        assertEquals("0%", SmPercent.diffPercentCalc(2342L, 0L).toReportString());
    }

    @Test
    public void testGroupedFormatting() {
        assertEquals("1 234 567.50", new SmMoney("1234567.5").toString());
        assertEquals("12.50", new SmMoney("12,5").toString());
        // rounded half up to the money's two digits, and zero at any scale is zero
        assertEquals("2 342.51", new SmMoney("2342.505").toString());
        assertTrue(new SmMoney().isZero());
        assertTrue(new SmQuantity("0.000").isZero());
        // the screens show whole roubles, cut rather than rounded
        assertEquals("2 342", new SmMoney("2342.99").toIntPartString());
        assertEquals("1 234 567", SmDecimal.toIntFormatString(1234567L));
        assertEquals("7.750", new SmQuantity("7.75").toString());
        assertEquals("7.75", new SmQuantity("7.750").toShortString());
        assertEquals("1 200", new SmQuantity("1200.000").toShortString());
    }
}
