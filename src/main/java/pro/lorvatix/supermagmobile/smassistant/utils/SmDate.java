/*
 * Date-only value: the constructors taking a Date or the current time cut the time of day to local
 * midnight, so values for the same calendar day compare equal. Strings in and out use the
 * dd.MM.yyyy form, with a short day.month form and a Russian wordy form as well. Day arithmetic
 * goes through Calendar and returns new objects, leaving this one unchanged. Weekdays are numbered
 * from 1 for Monday to 7 for Sunday and select the Russian weekday names.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SmDate implements Comparable<SmDate> {
    private final Date mDate;

    private static final String SMDATE_JSON_FORMAT = "dd.MM.yyyy";

    public SmDate(){
        mDate = trunc(new Date());
    }
    public SmDate(Date date){
        mDate = trunc(date);
    }
    /**
     * The pattern has no time fields, so the parsed Date already falls at local midnight; text
     * that does not match throws ParseException.
     */
    public SmDate(String dateStr) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(SMDATE_JSON_FORMAT);
        mDate = format.parse(dateStr);
    }

    private Calendar getCalendar(){
        return getCalendar(mDate);
    }

    public static Calendar getCalendar(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @NonNull
    @Override
    public String toString(){
        return new SimpleDateFormat(SMDATE_JSON_FORMAT).format(mDate);
    }

    public String toShortString(){
        return new SimpleDateFormat("dd.MM").format(mDate);
    }

    /**
     * Builds "weekday, dd month" with a Russian month name, e.g. a Wednesday the 5th of March
     * gives "среда, 05 марта".
     */
    public String toLongString(){
        String[] months = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря"};

        String res;
        res = getDayOfWeekName();
        res += ", ";
        res += new SimpleDateFormat("dd").format(mDate);
        res += " ";
        // Calendar.MONTH counts from 0 for January, which matches the array index.
        res += months[this.getCalendar().get(Calendar.MONTH)];

        return res;
    }

    /**
     * Compares the stored instants; since both sides sit at midnight, this orders by day.
     */
    @Override
    public int compareTo(SmDate o) {
        return this.getValue().compareTo(o.getValue());
    }

    public Date getValue() {
        return mDate;
    }

    public int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public int getMonth() {
        return getCalendar().get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Resets hour, minute, second and millisecond in the default time zone, giving midnight at the
     * start of the same day.
     */
    private static Date trunc(Date date) {
        Calendar calendar = getCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static SmDate TODAY(){
        return new SmDate();
    }

    public static SmDate YESTERDAY(){
        // The previous day, also at midnight.
        return TODAY().add(-1);
    }

    public SmDate add(int days){
        return add(mDate, days);
    }

    /**
     * Calendar rolls over months and years, so adding 1 to a month's last day gives the 1st of the
     * next; the constructor truncates the result again.
     */
    public static SmDate add(Date d, int days){
        Calendar calendar = getCalendar(d);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SmDate(calendar.getTime());
    }

    /**
     * getWeekDay returns only 1 to 7, so the empty default is not reached from it.
     */
    public String getDayOfWeekName(){
        switch (getWeekDay()){
            case 1: return "понедельник";
            case 2: return "вторник";
            case 3: return "среда";
            case 4: return "четверг";
            case 5: return "пятница";
            case 6: return "суббота";
            case 7: return "воскресенье";
            default: return "";
        }
    }

    public String getDayOfWeekShortName(){
        switch (getWeekDay()){
            case 1: return "Пн";
            case 2: return "Вт";
            case 3: return "Ср";
            case 4: return "Чт";
            case 5: return "Пт";
            case 6: return "Сб";
            case 7: return "Вс";
            default: return "";
        }
    }

    /**
     * Calendar numbers Sunday 1 through Saturday 7; this shifts to Monday 1 through Sunday 7, e.g.
     * Calendar's 4 for Wednesday becomes 3 and Sunday's 1 becomes 7.
     */
    public int getWeekDay(){
        int dow = getCalendar().get(Calendar.DAY_OF_WEEK);
        if(dow == 1){
            dow = 7;
        } else {
            --dow;
        }
        return dow;
    }

}
