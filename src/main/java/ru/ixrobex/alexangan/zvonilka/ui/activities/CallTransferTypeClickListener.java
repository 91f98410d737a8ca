/*
 * Handles the choice of transfer type: item 0 marks a blind transfer and any other index an
 * attended one, then the activity's number picker opens in call-transfer mode.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.content.DialogInterface;

import ru.ixrobex.alexangan.zvonilka.ui.adapters.ContactsAdapter;

class CallTransferTypeClickListener implements DialogInterface.OnClickListener {

    final InCallActivity activity;

    CallTransferTypeClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mAlertDialog.hide();
        if (which == 0) {
            activity.mIsBlindTransferChosen = true;
        } else {
            activity.mIsBlindTransferChosen = false;
        }
        // onNumberPicked reads mIsBlindTransferChosen, so the flag must be set before the picker
        // opens.
        activity.openNumberPicker(ContactsAdapter.RightButtonsMode.CALL_TRANSFER);
    }
}
