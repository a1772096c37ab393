/*
 * Offers shared date format patterns, the current time and hour, and the default time zone's
 * standard offset as text such as "GMT+05:30".
 */
package com.dorlelor.adsdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * SimpleDateFormat keeps internal state, so these shared instances must not be used by several
     * threads at once.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat COLON_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");


    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static String getGmtOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving time, so the result is the zone's standard
        // offset.
        int rawOffset = timeZone.getRawOffset();
        return formatGmtOffset(true, true, rawOffset);
    }

    public static String format(long timestamp, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timestamp));
    }

    private static String formatGmtOffset(
            boolean shouldIncludeGmt, boolean shouldIncludeColon, int gmtOffsetMilliseconds) {
        char sign = '+';
        // For -12600000 ms this is -210 minutes; the sign becomes '-' and 210 splits into 3 hours
        // and 30 minutes, giving "GMT-03:30".
        int gmtOffsetMinutes = gmtOffsetMilliseconds / 60000;
        if (gmtOffsetMinutes < 0) {
            sign = '-';
            gmtOffsetMinutes = -gmtOffsetMinutes;
        }

        StringBuilder builder = new StringBuilder(9);
        if (shouldIncludeGmt) {
            builder.append("GMT");
        }

        builder.append(sign);
        appendPadded(builder, 2, gmtOffsetMinutes / 60);
        if (shouldIncludeColon) {
            builder.append(':');
        }
        appendPadded(builder, 2, gmtOffsetMinutes % 60);

        return builder.toString();
    }

    private static void appendPadded(StringBuilder builder, int requiredDigits, int value) {
        final String stringValue = Integer.toString(value);
        final int numDigits = stringValue.length();
        // Pads with zeros up to requiredDigits; a longer value is appended whole, so 7 becomes
        // "07" and 123 stays "123".
        for (int i = 0; i < requiredDigits - numDigits; ++i) {
            builder.append('0');
        }
        builder.append(stringValue);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static int currentHour() {
        Calendar calendar = Calendar.getInstance();
        // Hour from 0 to 23 in the default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
