/*
 * Checks that an SmDateTime built from minutes of the day means that time today in the default
 * zone: 570 is 9×60+30, which is shown as 09:30:00. The zone is changed and put back in finally,
 * so that other tests keep their own zone.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SmDateTimeTest {

    @Test
    public void testMinutesOfDayAreLocalTimeToday() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
            assertEquals(today + " 09:30:00", new SmDateTime(570).toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
