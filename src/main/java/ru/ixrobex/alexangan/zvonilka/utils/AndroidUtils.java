/*
 * Device facts: the display density read once when the class loads, the ANDROID_ID and a bounded
 * device name.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

public class AndroidUtils {

    /**
     * Display density (pixels per dp).
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Stable per device (and app signing key): Settings.Secure.ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        // Needs ZvonilkaApplication's context to be set before the first call.
        return Settings.Secure.getString(ZvonilkaApplication.sApplicationContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * "MANUFACTURER MODEL", cut at 64 characters.
     */
    public static String getDeviceName() {
        String deviceName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        // A name of 64 or fewer characters is returned whole; a 70-character one keeps its first
        // 64.
        return deviceName.length() > 64 ? deviceName.substring(0, 64) : deviceName;
    }
}
