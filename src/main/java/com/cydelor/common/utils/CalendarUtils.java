/*
 * Formats a Calendar, a millisecond timestamp or the current moment as text, all through one
 * formatting overload, and parses such text back into a Calendar. Every formatter is built fresh
 * per call with the US locale.
 */
package com.cydelor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates as text in a pattern such as "yyyyMMdd", and back. */
public class CalendarUtils {
    /** Now, in the pattern. */
    public static String getCalendarStringByPattern(String pattern) {
        return getCalendarStringByPattern(Calendar.getInstance(), pattern);
    }

    /** The time in milliseconds, in the pattern. */
    public static String getCalendarStringByPattern(long timeMillis, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return getCalendarStringByPattern(calendar, pattern);
    }

    public static String getCalendarStringByPattern(Calendar calendar, String pattern) {
        // SimpleDateFormat is not thread-safe, so a new one per call avoids sharing. Locale.US
        // keeps digits and month names the same whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /** The date that text gives in the pattern, or null when it does not fit. */
    public static Calendar getCalendarByPattern(String text, String pattern) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // The parser is lenient by default, so a day past the end of its month rolls into the
            // next month instead of failing.
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
