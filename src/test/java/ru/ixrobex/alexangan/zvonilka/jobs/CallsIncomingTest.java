package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.events.ToServiceEvent;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;

/** J14 receive an incoming call (push, then its SIP INVITE) and accept or decline it. */
@RunWith(AppTestRunner.class)
public class CallsIncomingTest {

    private static final String BOB = CallsInCallTest.BOB;

    /** The call push from the PBX; returns the service's ringing notification. */
    private static Notification ring(String number, String name) throws InterruptedException {
        ContactsRecentsTest.push("event", "bridge", "caller_id_number", number, "caller_id_name", name);
        ContactsRecentsTest.runServices();
        return notification();
    }

    private static Notification notification() {
        return shadowOf(CallsService.getInstance()).getLastForegroundNotification();
    }

    private static String shown(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The call screen as the notification's full-screen intent opens it. */
    private static ActivityController<InCallActivity> open(Notification ringing) {
        ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class,
                shadowOf(ringing.fullScreenIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Drags the ringing screen's slider to the green (accept) or red (decline) end, as a finger would. */
    private static void swipe(InCallActivity screen, boolean accept) {
        Fragment ringing = screen.getSupportFragmentManager().findFragmentById(R.id.call_fragment_holder);
        ViewGroup button = screen.findViewById(R.id.swipe_btn);
        View slider = button.getChildAt(button.getChildCount() - 1);
        float x = slider.getX() + slider.getWidth() / 2f, y = slider.getY() + slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i < 80 && ringing.isAdded() && !screen.isFinishing(); i += 2) {
            // two moves reach the screen between two frames
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + (accept ? 4 : -4) * i, y, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + (accept ? 4 : -4) * (i + 1), y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The app's requests to the call service to answer a call (an EventBus subscriber as the service is). */
    public static class Answers {
        final List<String> calls = new CopyOnWriteArrayList<>();

        Answers() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(ToServiceEvent event) {
            if (ToServiceEvent.ANSWER_CALL.equals(event.getMessage())) {
                calls.add(event.getCallUuid());
            }
        }
    }

    /** The INVITE that follows the push. */
    private static int invite(String name, String number) throws InterruptedException {
        int id = SipStandIn.incomingCall(name, number);
        ContactsRecentsTest.runServices();
        return id;
    }

    private static void waitForState(int id, pjsip_inv_state state) throws InterruptedException {
        TestSupport.waitFor("call " + id + " " + state, () -> SipStandIn.callState(id) == state);
        ContactsRecentsTest.runServices();
    }

    private static int recentType(String number) {
        return ContactsRecentsTest.recentCall(number).getType();
    }

    /** J14: accepted by swipe before the INVITE arrives; accepted from the notification after it arrived. */
    @Test
    public void pushedCallAcceptedOnScreenOrFromNotification() throws Exception {
        CallsInCallTest.signedIn();
        Notification ringing = ring(BOB, "Bob");
        assertEquals("Bob Stone", shown(ringing));
        assertEquals(AccountSupport.text(R.string.answer), String.valueOf(ringing.actions[0].title));
        assertEquals(AccountSupport.text(R.string.decline), String.valueOf(ringing.actions[1].title));
        ActivityController<InCallActivity> controller = open(ringing);
        InCallActivity screen = controller.get();
        assertEquals("Bob Stone", CallsInCallTest.text(screen, R.id.tv_caller));

        swipe(screen, true);
        assertEquals(AccountSupport.text(R.string.connect), CallsInCallTest.text(screen, R.id.tv_call_status));
        int id = invite("Bob", BOB);
        waitForState(id, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        assertTrue(CallsInCallTest.text(screen, R.id.tv_call_status).matches("\\d\\d:\\d\\d"));
        assertEquals(AccountSupport.text(R.string.end_call), String.valueOf(notification().actions[0].title));
        SipStandIn.hangUpRemote(id);
        ContactsRecentsTest.runServices();
        assertEquals(AccountSupport.text(R.string.call_ended), CallsInCallTest.text(screen, R.id.tv_call_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(RecentCall.TYPE_INCOMING, recentType(BOB));
        assertTrue(ContactsRecentsTest.recentCall(BOB).getDuration() > 0);

        // an unknown caller: the INVITE comes first, then "Answer" on the notification
        ringing = ring("+4930777777", "Vera");
        id = invite("Vera", "+4930777777");
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_EARLY, SipStandIn.callState(id));
        ringing.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(InCallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitForState(id, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        assertEquals("Vera", CallsInCallTest.text(screen, R.id.tv_caller));
    }

    /** J14: accepted by swipe after the INVITE arrived: the call is answered once, though more moves reach the end. */
    @Test
    public void callAcceptedOnScreenAfterItsInvite() throws Exception {
        CallsInCallTest.signedIn();
        Notification ringing = ring(BOB, "Bob");
        int id = invite("Bob", BOB);
        InCallActivity screen = open(ringing).get();
        Answers answers = new Answers();
        swipe(screen, true);
        waitForState(id, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        assertEquals(1, answers.calls.size());
    }

    /** J14: declined by swipe before the INVITE, by back after it, and from the notification. */
    @Test
    public void declinedCallsEndAndAreNotMissed() throws Exception {
        CallsInCallTest.signedIn();
        ActivityController<InCallActivity> controller = open(ring(BOB, "Bob"));
        swipe(controller.get(), false);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        int id = invite("Bob", BOB); // arrives after the decline: the app ends it
        waitForState(id, null);
        assertEquals(RecentCall.TYPE_INCOMING, recentType(BOB));

        Notification ringing = ring("+4930222222", "Carl");
        id = invite("Carl", "+4930222222");
        controller = open(ringing);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        waitForState(id, null);
        assertEquals(RecentCall.TYPE_INCOMING, recentType("+4930222222"));
        controller.pause().stop().destroy();

        ring("+4930333333", "Dina").actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(RecentCall.TYPE_INCOMING, recentType("+4930333333"));
        assertTrue(shadowOf(CallsService.getInstance()).isForegroundStopped());
    }

    /** Takes the errors that the app's event handlers throw (the event bus only logs them). */
    public static class Failures {
        final List<Throwable> mThrown = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(SubscriberExceptionEvent event) {
            mThrown.add(event.throwable);
        }
    }

    /** J14: the caller hangs up just as the user declines: the late decline and hang-up of the closed call do no harm. */
    @Test
    public void declineAfterTheCallerHungUp() throws Exception {
        CallsInCallTest.signedIn();
        Notification ringing = ring(BOB, "Bob");
        int id = invite("Bob", BOB);
        ActivityController<InCallActivity> controller = open(ringing);
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        SipStandIn.hangUpRemote(id);
        ContactsRecentsTest.runServices();
        assertTrue(controller.get().isFinishing());
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        EventBus.getDefault().unregister(failures);
        assertEquals("[]", failures.mThrown.toString());
        assertEquals(RecentCall.TYPE_MISSED, recentType(BOB));
    }

    /** J14: which pushes and INVITEs ring, and a pushed call whose INVITE never comes. */
    @Test
    public void onlyFreshPushesWhileSignedInAndIdleRing() throws Exception {
        SipStandIn.reset();
        ContactsRecentsTest.push("event", "bridge", "caller_id_number", BOB);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // signed out
        CallsInCallTest.signedIn();
        ContactsRecentsTest.push("google.sent_time", String.valueOf(System.currentTimeMillis() - 36000),
                "event", "bridge", "caller_id_number", BOB);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // too old
        // not registered without a push: a plain INVITE does not reach the app
        assertEquals(-1, SipStandIn.incomingCall("Bob", BOB));

        ActivityController<InCallActivity> controller = open(ring(BOB, "Bob"));
        // a second push while a call is active, and an INVITE that no push announced, are not offered
        ring("+4930222222", "Carl");
        assertEquals("Bob Stone", shown(notification()));
        int other = invite("Carl", "+4930222222");
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_EARLY, SipStandIn.callState(other));
        assertEquals("Bob Stone", CallsInCallTest.text(controller.get(), R.id.tv_caller));

        // no INVITE for Bob within 35 s: a missed call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertTrue(controller.get().isFinishing());
        assertEquals(RecentCall.TYPE_MISSED, recentType(BOB));
        assertNull(ContactsRecentsTest.recentCall("+4930222222"));
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_EARLY, SipStandIn.callState(other));
    }
}
