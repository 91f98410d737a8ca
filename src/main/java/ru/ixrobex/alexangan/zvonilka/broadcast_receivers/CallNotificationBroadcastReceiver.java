/*
 * Handles the answer, decline and hang-up buttons of the call notification. It first stops the
 * ringer for every non-null action. Answer builds an InCallActivity intent for an incoming call in
 * the CONNECTING state, points the service notification at it, and launches it. Decline marks the
 * shared AcceptDeclineManager as DECLINED and starts it. Hang-up posts an AppEvent on the default
 * EventBus instead of calling the service directly.
 */
package ru.ixrobex.alexangan.zvonilka.broadcast_receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.events.AppEvent;
import ru.ixrobex.alexangan.zvonilka.managers.AcceptDeclineManager;
import ru.ixrobex.alexangan.zvonilka.model.Call;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.Ringer;

public class CallNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Matched against the intent action in onReceive; any other action string falls through the
     * switch and does nothing after the ringer is stopped.
     */
    public static final String NOTIFICATION_ANSWER = "NOTIFICATION_ANSWER";
    public static final String NOTIFICATION_DECLINE = "NOTIFICATION_DECLINE";
    public static final String NOTIFICATION_HANG_UP = "NOTIFICATION_HANG_UP";

    private static final String TAG = CallNotificationBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive");
        String action = intent.getAction();
        // Returns before the ringer is touched, so an intent without an action leaves ringing as
        // it was.
        if (action == null) {
            return;
        }

        Call call = (Call) intent.getSerializableExtra(InCallActivity.CALL_KEY);
        Ringer.getRinger(context)
                .stopRing();

        // May be null when the service is not running; both the answer and decline branches then
        // skip the notification update but still do the rest of their work.
        CallsService callsService = CallsService.getInstance();

        switch (action) {
            case NOTIFICATION_ANSWER:
                Intent inCallIntent = new Intent(context, InCallActivity.class);
                // NEW_TASK is required because a receiver has no activity context; SINGLE_TOP
                // reuses an InCallActivity already on top instead of stacking a second one.
                inCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(InCallActivity.IS_OUTGOING_KEY, false)
                        .putExtra(InCallActivity.CALL_KEY, call)
                        .putExtra(InCallActivity.STARTING_STATE_KEY, InCallActivity.CallState.CONNECTING);

                if (callsService != null) {
                    callsService.updateNotification(inCallIntent, call.getDisplayName());
                }

                try {
                    // Launches through a PendingIntent with request code 0 and no flags; a failure
                    // is only logged, so the notification stays as already updated.
                    PendingIntent.getActivity(context, 0, inCallIntent, 0).send();
                } catch (Exception e) {
                    Logger.printException(TAG, e);
                }
                break;
            case NOTIFICATION_DECLINE:
                // The decline is recorded on the shared manager before start() is called, and no
                // activity is launched in this branch.
                AcceptDeclineManager.sSharedInstance.setUserAnswerState(AcceptDeclineManager.UserAnswerState.DECLINED);
                AcceptDeclineManager.sSharedInstance.start();
                if (callsService != null) {
                    callsService.updateNotification(new Intent(context, InCallActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), call.getDisplayName());
                }
                break;
            case NOTIFICATION_HANG_UP:
                // Subscribers of AppEvent on the default bus carry out the hang-up; this receiver
                // does not touch the call itself.
                EventBus.getDefault().post(new AppEvent(AppEvent.HANG_UP_FROM_NOTIFICATION));
                break;
        }
    }
}
