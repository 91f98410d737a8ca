/*
 * Closes the activity's alert dialog and, if the transfer flow had put the main call on hold,
 * clears that flag and posts a HoldEvent releasing the hold for the main call's uuid.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.content.DialogInterface;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.events.HoldEvent;

class CallTransferHoldResetClickListener implements DialogInterface.OnClickListener {

    final InCallActivity activity;

    CallTransferHoldResetClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mAlertDialog.hide();
        if (activity.mDidPutOnHoldBeforeCallTransfer) {
            // The flag is cleared before posting, so a repeated click or a later back press sends
            // no second release.
            activity.mDidPutOnHoldBeforeCallTransfer = false;
            EventBus.getDefault().post(new HoldEvent(activity.mMainCallController.getCallUuid(), false));
        }
    }
}
