/*
 * Tests for voicemail counts and their notification, the notification about a contact who became
 * an app user, and the rate-the-app prompt. Pushes reach the app through ContactsRecentsTest.push,
 * and CallsService work runs through ContactsRecentsTest.runServices. Posted notifications are
 * read back from the shadow NotificationManager. Tapping a notification is replayed by building
 * MainActivity from the intent inside its PendingIntent. outgoingCall drives one full call through
 * CallsService and SipStandIn, and ratePrompt reports whether the prompt is on screen after the
 * main looper has run.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.UserProfileFragment;
import servers.Portal;

/** J25 voicemail, J27 new-user notification, J28 rate-the-app prompt. */
@RunWith(AppTestRunner.class)
public class ContactsNotifyTest {

    /**
     * Id of the voicemail notification, read back from the shadow NotificationManager.
     */
    private static final int VOICEMAIL_ID = 0x7FFFFFFE;
    /**
     * Id the new-user notification is posted under; a second one reuses it and replaces the first.
     */
    private static final int INFO_ID = 13;

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String text(Notification notification) {
        // Reads EXTRA_TEXT; a notification without text would throw here.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The app as the notification's tap opens it. */
    static MainActivity tap(Notification notification) {
        // The shadow PendingIntent returns the Intent it wraps. Starting MainActivity with that
        // intent stands for the user's tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void voicemailCountAndNotification() throws Exception {
        // The test later calls SipStandIn directly, so it starts from a reset state.
        SipStandIn.reset();
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        ContactsBook.install();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // A vm_count of 2 both shows the badge and posts the notification with that count.
        ContactsRecentsTest.push("event", "voicemail", "vm_count", "2");
        TextView badge = first.get().findViewById(R.id.bt_badge_voicemail);
        TestSupport.waitFor("badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
        Notification notification = shadowOf(notifications()).getNotification(VOICEMAIL_ID);
        assertEquals("New voicemail messages: 2", text(notification));
        // A count that is not a number leaves the badge at its last value, 2.
        ContactsRecentsTest.push("event", "voicemail", "vm_count", "many");
        assertEquals("2", badge.getText().toString());
        // Moves the first activity to the background before the tapped notification opens a second
        // one.
        first.pause().stop();

        MainActivity main = tap(notification);
        // The voicemail notification opens the profile screen.
        assertEquals(UserProfileFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.fragContainer).getClass());
        // CallsService must be running before SipStandIn.mwi reports, so that the report reaches
        // it.
        ContactsRecentsTest.runServices();
        SipStandIn.mwi(0, 3);
        ContactsRecentsTest.runServices();
        // A count of zero hides the badge and cancels the notification.
        TestSupport.waitFor("no voicemail", () -> main.findViewById(R.id.bt_badge_voicemail).getVisibility() == View.GONE);
        assertNull(shadowOf(notifications()).getNotification(VOICEMAIL_ID));

        ((ListView) main.findViewById(R.id.lv_options)).performItemClick(null, 3, 3);
        assertEquals("*0", ContactsListTest.calledNumber(main));
    }

    @Test
    public void newUserNotification() {
        Portal.Account bob = TestSupport.newAccount("Bob");
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        // Waiting for one app user makes sure the book contact is known before the push. finish()
        // lets the tap create a fresh activity.
        ContactsListTest.signedIn(ContactsBook.install().add(2, "Bob Stone", "+" + bob.contact), 1)
                .finish();
        ContactsRecentsTest.push("event", "new_user", "contact", "+" + bob.contact);
        Notification notification = shadowOf(notifications()).getNotification(INFO_ID);
        // The text uses the book name of the contact whose number matches the push.
        assertEquals("Bob Stone now uses Zvonilka", text(notification));
        MainActivity main = tap(notification);
        TestSupport.waitFor("callee", () -> main.findViewById(R.id.tv_caller) != null);
        assertEquals("Bob Stone", ContactsCalleeTest.text(main, R.id.tv_caller));

        // A number not in the book appears as the bare number. It posts under INFO_ID again,
        // replacing the earlier notification.
        ContactsRecentsTest.push("event", "new_user", "contact", "+4930999999");
        notification = shadowOf(notifications()).getNotification(INFO_ID);
        assertEquals("+4930999999 now uses Zvonilka", text(notification));
    }

    /** An outgoing call through CallsService that the far side answers and ends. */
    static void outgoingCall() throws InterruptedException {
        // Only asks for the start; runServices then hands the intent to CallsService.
        CallsService.start(RuntimeEnvironment.getApplication(), CallsService.START_CALL, "+4930555555", "+4930555555", null, -1);
        ContactsRecentsTest.runServices();
        // Index 0 refers to the first call in SipStandIn; CONFIRMED means the far side answered.
        TestSupport.waitFor("answered", () -> SipStandIn.callState(0) == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        // The call is ended from the far side, and the second runServices lets CallsService handle
        // that.
        SipStandIn.hangUpRemote(0);
        ContactsRecentsTest.runServices();
        // Waits until CallsService no longer reports an active call, so the next call starts
        // clean.
        TestSupport.waitFor("ended", () -> !CallsService.getInstance().isActiveCall());
    }

    static AlertDialog ratePrompt() {
        // Idles the main looper first so a prompt posted during resume is on screen. A dialog that
        // is not a showing AlertDialog, such as one dismissed earlier, counts as no prompt.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void ratePromptAfterEnoughOutgoingCalls() throws Exception {
        SipStandIn.reset();
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        ContactsBook.install();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Starts CallsService before the calls so every outgoing call goes through it.
        ContactsRecentsTest.runServices();
        for (int i = 0; i < 3; i++) {
            outgoingCall();
        }
        // Pausing and resuming is when the prompt check runs. Three calls are not enough to
        // trigger it.
        main.pause().resume();
        assertNull(ratePrompt());
        outgoingCall();
        // After a fourth call the prompt appears.
        main.pause().resume();
        AlertDialog prompt = ratePrompt();
        assertEquals("Rate Zvonilka", ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The neutral button only puts the prompt off. The next resume shows nothing, and four
        // more calls (eight in all) bring it back.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        main.pause().resume();
        assertNull(ratePrompt());
        for (int i = 0; i < 4; i++) {
            outgoingCall();
        }
        main.pause().resume();
        // The positive button opens the store page for the app's package through a market: link.
        ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=ru.ixrobex.alexangan.zvonilka",
                shadowOf(main.get()).getNextStartedActivity().getDataString());
        main.pause().resume();
        // After that choice the prompt does not come back.
        assertNull(ratePrompt());
    }
}
