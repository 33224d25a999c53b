/*
 * Date-and-time value kept as a Date at full precision, unlike SmDate, which cuts to midnight.
 * Strings in and out use dd.MM.yyyy HH:mm:ss, and the other formatters give time-only variants.
 * Arithmetic by days or seconds goes through Calendar and returns a new object. A count of minutes
 * can become a time of day today, and formatMinutes renders such a count as hours and minutes.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SmDateTime implements Comparable<SmDateTime> {
    private final Date mDate;

    private static final String SMDATETIME_JSON_FORMAT = "dd.MM.yyyy HH:mm:ss";

    public SmDateTime(){
        mDate = new Date();
    }

    public SmDateTime(Date date){
        mDate = date;
    }

    /**
     * Takes the SmDate's Date as it stands, so the time is midnight of that day.
     */
    public SmDateTime(SmDate date){
        mDate = date.getValue();
    }

    public SmDateTime(String dateStr) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(SMDATETIME_JSON_FORMAT);
        mDate = format.parse(dateStr);
    }

    /**
     * clear also zeroes seconds and milliseconds, so 90 yields today at 01:30:00.
     */
    public SmDateTime(int minutes) {
        Calendar timeCal = Calendar.getInstance();
        // the minutes count from local midnight; lenient MINUTE carries over into the hours
        timeCal.clear();
        timeCal.set(Calendar.MINUTE, minutes);
        // время берем из minutes, дату - сегодняшнюю
        SmDate today = SmDate.TODAY();
        timeCal.set(Calendar.YEAR, today.getYear());
        timeCal.set(Calendar.MONTH, today.getMonth());
        timeCal.set(Calendar.DAY_OF_MONTH, today.getDayOfMonth());
        mDate = timeCal.getTime();
    }

    @NonNull
    @Override
    public String toString(){
        return new SimpleDateFormat(SMDATETIME_JSON_FORMAT).format(mDate);
    }

    public String toTimeString(){
        return new SimpleDateFormat("HH:mm:ss").format(mDate);
    }

    public String toShortTimeString(){
        return new SimpleDateFormat("HH:mm").format(mDate);
    }

    public String toShortExTimeString(){
        // The hour has no leading zero, e.g. 9:05 is formatted as "9 ч 05 мин.".
        return new SimpleDateFormat("H ч mm мин.").format(mDate);
    }

    @Override
    public int compareTo(SmDateTime o) {
        return this.getValue().compareTo(o.getValue());
    }


    public Date getValue() {
        return mDate;
    }

    /**
     * HOUR_OF_DAY is 0 to 23 in the default time zone.
     */
    public int getHours() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public SmDateTime add(int days){
        return add(mDate, days);
    }

    public static SmDateTime add(Date d, int days){
        Calendar calendar = SmDate.getCalendar(d);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SmDateTime(calendar.getTime());
    }

    /**
     * Seconds may be negative; Calendar carries the change across minutes, hours and days.
     */
    public static SmDateTime addSeconds(Date d, int seconds){
        Calendar calendar = SmDate.getCalendar(d);
        calendar.add(Calendar.SECOND, seconds);
        return new SmDateTime(calendar.getTime());
    }

    /**
     * Integer division splits the count, e.g. 125 gives 2 and 5, shown as "02:05"; hours are not
     * capped, so 1500 gives "25:00".
     */
    public static String formatMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }
}
