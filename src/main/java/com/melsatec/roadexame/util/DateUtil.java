/*
 * Formats the current or a given time, and shifts yyyy-MM-dd dates by days or months through
 * Calendar. Each call creates its own SimpleDateFormat, so concurrent callers share no formatter
 * state.
 */
package com.melsatec.roadexame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /** 当前时间按pattern格式化 */
    public static String getFormatDate(String pattern) {
        // pattern uses SimpleDateFormat syntax with the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getFormatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String getCurrentDateTime() {
        return getFormatDate(new Date());
    }

    /** yyyy-MM-dd的日期加days天 */
    public static String getDayDateObj(String date, int days) {
        // Calendar carries across boundaries, so the last day of a month plus 1 gives the first
        // day of the next month; negative days go backwards.
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /** yyyy-MM-dd的日期加months月 */
    public static String getMonthDateObj(String date, int months) {
        // Adding months clamps to the last valid day, so the 31st plus one month into a 30-day
        // month gives the 30th.
        return add(date, Calendar.MONTH, months);
    }

    private static String add(String date, int field, int amount) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            // The parser is lenient by default, so an out-of-range month such as 13 rolls into the
            // next year instead of failing.
            cal.setTime(sdf.parse(date));
        } catch (ParseException e) {
            // Unparseable input becomes an unchecked exception that names the input text.
            throw new IllegalArgumentException("Invalid date: " + date, e);
        }
        cal.add(field, amount);
        return sdf.format(cal.getTime());
    }
}
