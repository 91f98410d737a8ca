/*
 * Formats times for lists: a timestamp as a time or a date, a duration as a clock.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * "HH:mm" for a time today, "dd.MM.yy" otherwise.
     */
    public static String getTimeStringForRecentCall(Context context, long millis) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Same day when the yyyyMMdd strings match in the default time zone, so 23:59 yesterday
        // and 00:01 today differ.
        boolean today = dayFormat.format(new Date(millis)).equals(dayFormat.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "dd.MM.yy", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        // Whole seconds by integer division: 3725000 ms gives 3725 s, so 1:02:05, and 59999 ms
        // gives 0:59.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
