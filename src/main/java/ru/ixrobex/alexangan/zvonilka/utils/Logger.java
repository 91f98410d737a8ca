/*
 * Thin wrappers that send debug and error lines to Logcat.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printException(String tag, Throwable e) {
        // The whole stack trace goes out as one error entry.
        Log.e(tag, Log.getStackTraceString(e));
    }
}
