/*
 * Formats a millisecond timestamp with an Android DateFormat pattern, such as "yyyy-MM-dd",
 * through a Calendar built for Locale.JAPAN.
 */
package com.obmetra.crazymusic.data;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class DateUtil
{
    public static String formatTimestamp(long timestamp, String format)
    {
        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        cal.setTimeInMillis(timestamp);

        return DateFormat.format(format, cal).toString();
    }
}
