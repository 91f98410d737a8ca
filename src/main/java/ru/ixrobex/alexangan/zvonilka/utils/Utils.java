/*
 * Stateless static helpers for rounding, sharing a file with other apps, naming recordings by time
 * and summing char codes.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static double roundDouble(double value, int places) {
        // new BigDecimal(double) takes the exact binary value, so 2.675, stored as 2.67499...,
        // rounds to 2.67 with two places, not 2.68.
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Offers the file to other apps through the app's FileProvider ("<package>.provider").
     */
    public static void shareFile(File file, Context context, String mimeType) {
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for that authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType != null ? mimeType : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * A recording's file name for its start time, e.g. "2024-05-01_12-30-05.wav".
     */
    public static String getFileNameForDate(long millis) {
        // Locale.US keeps the digits ASCII whatever the device language; the time is rendered in
        // the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(millis)) + ".wav";
    }

    /**
     * The sum of the string's char codes; 0 for null.
     */
    public static int getAsciiSummForString(String input) {
        int sum = 0;
        if (input != null) {
            for (int i = 0; i < input.length(); i++) {
                // Each char adds its UTF-16 code, e.g. "ab" gives 97 + 98 = 195.
                sum += input.charAt(i);
            }
        }
        return sum;
    }
}
