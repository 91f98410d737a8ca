/*
 * Robolectric tests of the call screen InCallActivity: controls during a call, audio routes and
 * volume, leaving the screen, blind transfer, and conferences of up to four calls. Each test signs
 * in with a fixed address book through signedIn(), calls Bob from MainActivity, and checks the SIP
 * side through SipStandIn. Bob's call has id 0, and each contact added to a conference gets the
 * next id. After every UI action, ContactsRecentsTest.runServices() is called so the work that the
 * action started is done before anything is checked. CallsIncomingTest reuses signedIn(), text()
 * and BOB.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls.CallCircle;
import servers.Portal;

/** J15 in-call controls, J16 blind transfer, J17 conference. */
@RunWith(AppTestRunner.class)
public class CallsInCallTest {

    /**
     * Bob's number is shared with CallsIncomingTest, which rings from it.
     */
    static final String BOB = "+4930111111";
    /**
     * The two media states checked in these tests: active after answer or resume, and local hold
     * while this side holds the call. They are compared with equals against
     * SipStandIn.mediaStatus.
     */
    private static final Object ACTIVE = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
    private static final Object HELD = pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;

    /**
     * Reads the current text of the view with this id; it fails with an exception if the id does
     * not resolve to a TextView on the shown layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Signed in on the main screen, the address book (list order Bob, Carl, Dina, Emil, Zoe) synced
     * with the server (Zoe uses the app), the SIP engine started.
     */
    static MainActivity signedIn() throws InterruptedException {
        SipStandIn.reset();
        // Zoe only gets a server account while Ann signs in; Zoe's address book entry uses her
        // account's contact number with a plus, which links her to that account.
        Portal.Account zoe = TestSupport.newAccount("Zoe");
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        MainActivity main = ContactsListTest.signedIn(ContactsBook.install().add(1, "Bob Stone", BOB)
                .add(2, "Carl Dorn", "+4930222222").add(3, "Dina Ek", "+4930333333")
                .add(4, "Emil Fox", "+4930444444").add(5, "Zoe Gray", "+" + zoe.contact), 1);
        ContactsRecentsTest.runServices();
        return main;
    }

    /** Calls Bob as the app's call buttons do; call id 0. */
    private static InCallActivity callBob(MainActivity main) throws InterruptedException {
        // Starts the call the way the main screen's call buttons do; TestSupport.startNext then
        // supplies the InCallActivity that the main screen started.
        main.onUserCallEnvoked(BOB, BOB, "Bob Stone", 1);
        InCallActivity screen = TestSupport.startNext(main);
        ContactsRecentsTest.runServices();
        return screen;
    }

    private static void speaking(InCallActivity screen) {
        // Once the call is answered, the status line becomes an mm:ss timer such as "00:03";
        // matching that pattern is how the tests know the call is connected.
        TestSupport.waitFor("speaking", () -> text(screen, R.id.tv_call_status).matches("\\d\\d:\\d\\d"));
    }

    /**
     * Each click is followed by runServices() so the SIP requests it caused are sent before the
     * caller checks them.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        ContactsRecentsTest.runServices();
    }

    private static Object media(int id) throws InterruptedException {
        // Waits until SipStandIn is idle, so the status read reflects every request already sent.
        SipStandIn.awaitIdle();
        return SipStandIn.mediaStatus(id);
    }

    private static Fragment picker(InCallActivity screen) {
        // The main looper is idled first so fragment changes committed by a click are applied; the
        // result is null when no number picker is shown.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.call_fragment_holder);
    }

    /** Picks the contact at this list position in the open number picker. */
    private static void pick(InCallActivity screen, int position) throws InterruptedException {
        ((ListView) screen.findViewById(R.id.lv_call_transfer)).performItemClick(null, position, position);
        // Runs the services so the transfer or the new call that the pick started reaches SIP.
        ContactsRecentsTest.runServices();
    }

    /** J15 (J16, J17): no control acts before the call is answered; hold, mute, DTMF of each new key. */
    @Test
    public void holdMuteAndKeypadWhileSpeaking() throws Exception {
        MainActivity main = signedIn();
        // Auto-answer is off, so Bob's call stays ringing while every control is tried.
        SipStandIn.setAutoAnswer(false);
        InCallActivity screen = callBob(main);
        TestSupport.waitFor("ringing", () -> text(screen, R.id.tv_call_status).equals(AccountSupport.text(R.string.calling)));
        // While the call rings, the five controls are pressed; afterwards neither the keypad nor a
        // number picker may be open.
        for (int button : new int[] {R.id.btn_hold, R.id.btn_mute_mic, R.id.btn_dialpad, R.id.btn_calltransfer, R.id.btn_confcall}) {
            click(screen, button);
        }
        assertFalse(screen.isDialerOpened());
        assertNull(picker(screen));

        SipStandIn.answer(0);
        ContactsRecentsTest.runServices();
        speaking(screen);
        click(screen, R.id.btn_hold);
        // A first hold press puts call 0 on local hold, and a second press resumes it; mute
        // behaves the same way, with micToCall false while muted.
        assertEquals(HELD, media(0));
        click(screen, R.id.btn_hold);
        assertEquals(ACTIVE, media(0));
        click(screen, R.id.btn_mute_mic);
        assertFalse(SipStandIn.micToCall(0));
        click(screen, R.id.btn_mute_mic);
        assertTrue(SipStandIn.micToCall(0));

        click(screen, R.id.btn_dialpad);
        assertTrue(screen.isDialerOpened());
        // A tone is sent for each new key, and backspace sends none and takes nothing back. So
        // pressing 1, 2, #, backspace, 3 records "12#3".
        for (int key : new int[] {R.id.btn1, R.id.btn2, R.id.btnHash, R.id.btnBackspace, R.id.btn3}) {
            click(screen, key);
        }
        assertEquals("12#3", SipStandIn.dtmf(0));
    }

    /** J15: speaker and Bluetooth routes, volume keys, leaving the screen, hanging up from the notification. */
    @Test
    public void audioRoutesVolumeBackgroundAndHangUp() throws Exception {
        MainActivity main = signedIn();
        InCallActivity screen = callBob(main);
        speaking(screen);
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Without a headset, the speaker button only switches the speakerphone on and off.
        click(screen, R.id.btn_speaker);
        assertTrue(audio.isSpeakerphoneOn());
        click(screen, R.id.btn_speaker);
        assertFalse(audio.isSpeakerphoneOn());

        // a headset's audio link comes up: the call goes to it, and the button cycles through it
        screen.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        // Idling runs the receiver of the SCO broadcast on the main looper; afterwards the call
        // audio goes to the headset.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isBluetoothScoOn());
        // With a headset linked, each press moves the route from headset to earpiece, then to
        // speaker, then back to headset, as the three checks show.
        click(screen, R.id.btn_speaker);
        assertFalse(audio.isBluetoothScoOn() || audio.isSpeakerphoneOn());
        click(screen, R.id.btn_speaker);
        assertTrue(audio.isSpeakerphoneOn());
        click(screen, R.id.btn_speaker);
        assertTrue(audio.isBluetoothScoOn() && !audio.isSpeakerphoneOn());

        // The stream starts at 3, and one volume-up key handled by the activity raises it one
        // step, to 4.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // back: the main screen comes to the front and the call goes on
        screen.onBackPressed();
        // Back starts MainActivity instead of finishing the call screen, and Bob's call stays
        // confirmed.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(screen.isFinishing());
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, SipStandIn.callState(0));

        // "End call" on the ongoing-call notification
        shadowOf(CallsService.getInstance()).getLastForegroundNotification().actions[0].actionIntent.send();
        // The first action of the ongoing-call notification ends the call; once the services run,
        // the call screen finishes.
        ContactsRecentsTest.runServices();
        assertTrue(screen.isFinishing());
        // Hanging up completes asynchronously, so the test waits until SIP has dropped call 0 and
        // a recent call for Bob exists. That entry is outgoing and has a duration above zero.
        TestSupport.waitFor("hung up", () -> SipStandIn.callState(0) == null && ContactsRecentsTest.recentCall(BOB) != null);
        assertEquals(RecentCall.TYPE_OUTGOING, ContactsRecentsTest.recentCall(BOB).getType());
        assertTrue(ContactsRecentsTest.recentCall(BOB).getDuration() > 0);
    }

    /** J16: the call is held while a number is picked; back resumes it, the own number is not taken. */
    @Test
    public void blindTransfer() throws Exception {
        MainActivity main = signedIn();
        InCallActivity screen = callBob(main);
        speaking(screen);
        click(screen, R.id.btn_calltransfer);
        // Opening the transfer picker holds the call; back closes the picker and resumes the call.
        assertEquals(HELD, media(0));
        assertNotNull(picker(screen));
        screen.onBackPressed();
        assertNull(picker(screen));
        assertEquals(ACTIVE, media(0));

        click(screen, R.id.btn_calltransfer);
        click(screen, R.id.fabCallNewContact);
        ((TextView) screen.findViewById(R.id.etNumber)).setText(UserStore.getInstance().getSipUser());
        click(screen, R.id.ibPhoneTubeWhiteInGreen);
        assertNull(SipStandIn.lastTransferUri());
        assertNotNull(picker(screen).getView().findViewById(R.id.fabCallNewContact)); // back on the contacts

        pick(screen, 1);
        assertNull(picker(screen));
        // Position 1 is Carl, since the list runs Bob, Carl, Dina, Emil, Zoe. The transfer target
        // is built as sip:number@domain:5060, here with Carl's +4930222222, and the picker closes.
        assertEquals("sip:+4930222222@" + UserStore.getInstance().getDomain() + ":5060", SipStandIn.lastTransferUri());
    }

    /** Adds the contact at this list position to the call and waits until it is bridged in. */
    private static void addToConference(InCallActivity screen, int position) throws InterruptedException {
        // Opens the conference picker and picks the contact to dial. The helper takes the list
        // position as the new call's id, which holds only when positions 1, 2, 3 are added in that
        // order after Bob's call 0.
        click(screen, R.id.btn_confcall);
        pick(screen, position);
        TestSupport.waitFor("answered", () -> SipStandIn.callState(position) == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        ContactsRecentsTest.runServices();
        // Advances the main looper by one second of time so delayed screen updates run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The new call must be bridged with every earlier call; for position 3 that is calls 0, 1
        // and 2.
        for (int other = 0; other < position; other++) {
            assertTrue(SipStandIn.bridged(position, other));
        }
        // The title counts all calls, position + 1: position 2 gives the group call text followed
        // by " (3)" for Bob, Carl and Dina.
        assertEquals(AccountSupport.text(R.string.group_call) + " (" + (position + 1) + ")", text(screen, R.id.tv_caller));
    }

    /**
     * Returns the conference circle whose initials text equals the name exactly; contentEquals
     * compares character content, and the test fails if no circle matches.
     */
    private static CallCircle circle(InCallActivity screen, String name) {
        ViewGroup circles = screen.findViewById(R.id.conf_call_circles_holder);
        for (int i = 0; i < circles.getChildCount(); i++) {
            CallCircle circle = (CallCircle) circles.getChildAt(i);
            if (name.contentEquals(circle.mTvInitials.getText())) {
                return circle;
            }
        }
        throw new AssertionError("no circle for " + name);
    }

    /** J17: a call whose contact has a photo shows the photo in its circle, without the name over it. */
    @Test
    public void conferenceCircleOfAContactWithPhoto() throws Exception {
        // Same setup as signedIn(), but with three contacts only and a photo Uri for Carl, so Carl
        // is still at position 1.
        SipStandIn.reset();
        Portal.Account zoe = TestSupport.newAccount("Zoe");
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        MainActivity main = ContactsListTest.signedIn(ContactsBook.install().add(1, "Bob Stone", BOB)
                .add(2, "Carl Dorn", "+4930222222", "content://photos/2").add(5, "Zoe Gray", "+" + zoe.contact), 1);
        ContactsRecentsTest.runServices();
        // The resolver gets an empty stream for Carl's photo Uri, so opening it yields zero bytes.
        shadowOf(main.getContentResolver()).registerInputStream(Uri.parse("content://photos/2"), new ByteArrayInputStream(new byte[0]));
        InCallActivity screen = callBob(main);
        speaking(screen);
        addToConference(screen, 1);
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.conf_call_circles_holder)).getChildCount());
        circle(screen, "Bob Stone");
        // Carl's circle shows his photo, so its initials text is empty.
        circle(screen, ""); // Carl's
    }

    /** J17: up to four calls bridged together; hold acts on all; a call removed or ended leaves the rest. */
    @Test
    public void conferenceOfUpToFourCalls() throws Exception {
        MainActivity main = signedIn();
        InCallActivity screen = callBob(main);
        speaking(screen);
        addToConference(screen, 1);
        // In a conference the transfer button opens no picker.
        click(screen, R.id.btn_calltransfer); // no transfer in a conference
        assertNull(picker(screen));
        // Hold acts on every call in the conference; the resume check reads only call 1.
        click(screen, R.id.btn_hold);
        assertEquals(HELD, media(0));
        assertEquals(HELD, media(1));
        click(screen, R.id.btn_hold);
        assertEquals(ACTIVE, media(1));

        addToConference(screen, 2);
        addToConference(screen, 3);
        // With four calls (Bob, Carl, Dina, Emil), the conference button opens no picker.
        click(screen, R.id.btn_confcall); // four is the most
        assertNull(picker(screen));

        // tapping Emil's circle twice offers to remove him
        circle(screen, "Emil Fox").performClick();
        // The second tap on Emil's circle opens a dialog whose first item removes him. Call 3 then
        // ends, and the title drops to " (3)".
        circle(screen, "Emil Fox").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ContactsRecentsTest.runServices();
        TestSupport.waitFor("Emil gone", () -> SipStandIn.callState(3) == null);
        ContactsRecentsTest.runServices();
        assertEquals(AccountSupport.text(R.string.group_call) + " (3)", text(screen, R.id.tv_caller));

        // Dina and Carl hang up: a normal call with Bob again
        SipStandIn.hangUpRemote(2);
        // Once only Bob's call remains, the screen goes back to a single call: his name is shown
        // and the transfer button is visible again.
        SipStandIn.hangUpRemote(1);
        ContactsRecentsTest.runServices();
        assertEquals("Bob Stone", text(screen, R.id.tv_caller));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_calltransfer).getVisibility());

        // Ending the call finishes the screen and, once SIP drops call 0, no call is left.
        click(screen, R.id.btn_finish_call);
        assertTrue(screen.isFinishing());
        TestSupport.waitFor("all ended", () -> SipStandIn.callState(0) == null);
        // Each of the four calls placed from this side, Bob, Carl, Dina and Emil, leaves an
        // outgoing recent call, including the removed call and those the other side hung up.
        assertEquals(4, RealmDispatcher.sharedRealm.where(RecentCall.class).equalTo("type", RecentCall.TYPE_OUTGOING).findAll().size());
    }
}
