// Stand-in for Bugfender (a remote logging service): logs through android.util.Log only.
package com.bugfender.sdk;

import android.util.Log;

public class Bugfender {
    public static void d(String tag, String text) {
        Log.d(tag, text);
    }
}
