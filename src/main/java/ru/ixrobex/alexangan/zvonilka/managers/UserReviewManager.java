/*
 * Decides when to ask the user to rate the app, based on a count of finished outgoing calls kept
 * in SharedPreferences. onOutgoingCallEnded() bumps the counter, and onMainActivityResume()
 * reloads the stored values and shows the rating dialog once the counter reaches the current
 * threshold and no dialog is pending. The dialog's buttons reset the counter and either keep or
 * raise the threshold. All three values are written back through save() after each change.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

public class UserReviewManager {
    private static UserReviewManager sInstance;
    private static final int CALLS_NUMBER_TRESHOLD = 5;

    private SharedPreferences mSharedPreferences;
    private static final String WAS_SHOWN_KEY = "was-shown";
    private static final String CALLS_NUMBER_KEY = "calls-number";
    private static final String CURRENT_TRASHOLD_KEY = "current-trashold";

    private boolean mWasShown;
    private int mCurrentTrashold;
    /**
     * The counter starts at 1, both here and as the stored default.
     */
    private int mCallsNumber = 1;

    public static UserReviewManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserReviewManager();
        }

        return sInstance;
    }

    private UserReviewManager() {
        mSharedPreferences = ZvonilkaApplication.sApplicationContext.getSharedPreferences(
                ZvonilkaApplication.sApplicationContext.getPackageName(),
                Context.MODE_PRIVATE);

        load();
    }

    public void onOutgoingCallEnded() {
        // No load() here: the in-memory count is taken from the last load, and all writes go
        // through this single instance.
        mCallsNumber++;

        save();
    }

    public void onMainActivityResume(final Activity activity) {
        load();

        // With the default threshold of 5, the count goes from 1 to 5 after four outgoing calls,
        // and the next resume shows the dialog.
        if (mCallsNumber < mCurrentTrashold || mWasShown) {
            return;
        }

        String appName = activity.getString(R.string.app_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(String.format(activity.getString(R.string.rate_title), appName));
        builder.setMessage(activity.getString(R.string.rate_message));
        builder.setPositiveButton(R.string.rate, (dialog, which) -> {
            try {
                // Any exception from starting the store activity, such as no app handling the
                // scheme, is ignored. mWasShown stays true, so the dialog is not offered again.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                // pass
            }
        });
        // Remind later puts the threshold back to the base 5 and restarts the count, so the dialog
        // returns after four more calls.
        builder.setNeutralButton(R.string.remind_me_latter, (dialog, which) -> {
            mCallsNumber = 1;
            mCurrentTrashold = CALLS_NUMBER_TRESHOLD;
            mWasShown = false;

            save();
        });
        builder.setNegativeButton(R.string.no_thanks, (dialog, which) -> {
            mCallsNumber = 1;
            // No thanks raises the threshold by 5 each time, e.g. 5 becomes 10 and then 15, so the
            // prompts grow further apart.
            mCurrentTrashold += CALLS_NUMBER_TRESHOLD;
            mWasShown = false;

            save();
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // Saved as shown right away, so a dismissal without any button keeps mWasShown true and
        // the dialog never appears again.
        mWasShown = true;

        save();
    }

    private void load() {
        mCallsNumber = mSharedPreferences.getInt(CALLS_NUMBER_KEY, 1);
        mWasShown = mSharedPreferences.getBoolean(WAS_SHOWN_KEY, false);
        mCurrentTrashold = mSharedPreferences.getInt(CURRENT_TRASHOLD_KEY, CALLS_NUMBER_TRESHOLD);
    }

    private void save() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(WAS_SHOWN_KEY, mWasShown);
        editor.putInt(CALLS_NUMBER_KEY, mCallsNumber);
        editor.putInt(CURRENT_TRASHOLD_KEY, mCurrentTrashold);
        editor.apply();
    }
}
