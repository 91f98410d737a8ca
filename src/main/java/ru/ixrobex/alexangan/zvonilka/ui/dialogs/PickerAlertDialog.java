/*
 * Wraps an AlertDialog that shows the given strings as a single-choice list and reports the chosen
 * index to a listener when OK is pressed. The object stores the last tapped index between taps and
 * reads it in the OK handler. Cancel closes the dialog without a callback.
 */
package ru.ixrobex.alexangan.zvonilka.ui.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import ru.ixrobex.alexangan.zvonilka.R;

public class PickerAlertDialog {

    public interface OnPickerAlertSelectedListener {
        void onPickerAlertSelected(int position);
    }

    private String[] mStrings;
    private String mTitle;
    private int mCurrentSelectedItem;
    private OnPickerAlertSelectedListener mOnPickerAlertSelectedListener;

    public PickerAlertDialog(String[] strings, String title, OnPickerAlertSelectedListener onPickerAlertSelectedListener) {
        mStrings = strings;
        mTitle = title;
        mOnPickerAlertSelectedListener = onPickerAlertSelectedListener;
    }

    public void showIn(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // The first item is preselected. Each tap only records its index, and nothing is reported
        // until OK.
        alertDialog.setSingleChoiceItems(mStrings, 0, (dialog, which) -> mCurrentSelectedItem = which);
        alertDialog.setPositiveButton("OK", (dialog, which) -> {
            if (mOnPickerAlertSelectedListener != null)
                mOnPickerAlertSelectedListener.onPickerAlertSelected(mCurrentSelectedItem);
        });
        // The reset makes OK report 0 when no row was tapped, matching the preselected row. For
        // example, after picking index 2 and calling showIn again, pressing OK at once reports 0,
        // not 2.
        mCurrentSelectedItem = 0;
        // A null click listener means Cancel just closes the dialog.
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.setTitle(mTitle);
        alertDialog.show();
    }
}
