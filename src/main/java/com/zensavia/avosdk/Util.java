package com.zensavia.avosdk;

import android.util.Log;

class Util {
	public static boolean sDebug;
	public static PjSipClient.PjSipClientEventsListener mPjSipClientEventsListener;

    /**
     * Nothing is logged unless sDebug is set. The listener receives "TAG : message".
     */
    public static void debugLog(String TAG, String message) {
        if (sDebug) {
            if (mPjSipClientEventsListener != null)
                mPjSipClientEventsListener.onLog(TAG + " : " + message);

            // request and response bodies carry tokens, so logcat output is limited to debug mode
            Log.v(TAG, message);
        }
    }
}
