package ru.ixrobex.alexangan.zvonilka.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

public class AppUtils {

    /**
     * A dialog with the message, OK (runs onConfirm) and Cancel. The caller shows it.
     */
    public static AlertDialog getConfirmationDialog(Context context, String message, Runnable onConfirm) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * True while at least one of the app's counting activities is started.
     */
    public static boolean isRunningInForeground(Context context) {
        return ZvonilkaApplication.sStartedActivities > 0;
    }
}
