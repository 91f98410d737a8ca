/*
 * Detects MIUI and checks MIUI-specific app-op permissions by calling hidden platform APIs through
 * reflection. Every reflective failure yields false instead of throwing.
 * getPermissionManagerIntent() only builds the intent that opens MIUI's editor for this package,
 * and the caller starts it.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

/**
 * MIUI's own permissions (e.g. op 10020, "show on lock screen"), which only its permission
 * editor can grant.
 */
public class XiaomiUtilities {
    private static final String TAG = XiaomiUtilities.class.getSimpleName();

    public static boolean isMIUI() {
        try {
            // SystemProperties is hidden from the SDK, so its get(String) is found by reflection;
            // a null or empty value means the property is unset.
            Object version = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty((String) version);
        } catch (Exception e) {
            // A missing class or method, or blocked reflection, counts as not MIUI.
            return false;
        }
    }

    /**
     * Checks the app op through the hidden AppOpsManager.checkOpNoThrow(op, uid, package).
     */
    public static boolean isCustomPermissionGranted(int op) {
        Context context = ZvonilkaApplication.sApplicationContext;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // This int-op overload is hidden; the public API takes string op names, which MIUI's
            // numeric ops lack.
            Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(manager, op, Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts as granted; ignored, errored and default modes all return
            // false.
            return (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger.printException(TAG, e);
            // A device without this method therefore reads the permission as not granted.
            return false;
        }
    }

    public static Intent getPermissionManagerIntent() {
        // MIUI's editor reads this action and the "extra_pkgname" extra to open the page for this
        // app.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", ZvonilkaApplication.sApplicationContext.getPackageName());
        return intent;
    }
}
