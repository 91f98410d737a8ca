/*
 * Drives an AvoSipPort end to end against the SipStandIn engine and checks what its listener is
 * told. Each test builds a port with a Recorder, waits for it to initialize and usually to
 * register, then acts through the port or through SipStandIn (the remote side), and waits for the
 * matching event. Recorder turns each callback into a string in mEvents, which expect polls and
 * consumes; engine log lines go to mLogs instead. Order matters: start returns only after
 * "initialized", and registered only after "registered", so calls are placed on a registered
 * account.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensavia.avosdk.AvoSipListener;
import com.zensavia.avosdk.AvoSipPort;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_state;
import org.robolectric.RuntimeEnvironment;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.TestSupport;

/** S6–S11: a caller's SIP engine through AvoSipPort (PjSipClient) on the pjsua2 stand-in. */
@RunWith(AppTestRunner.class)
public class SdkSipTest {

    /**
     * Host given to setUser; the dialled, transfer and caller URIs asserted below are built from
     * it, e.g. number "200" becomes "sip:200@sip-server.example:5060".
     */
    private static final String SERVER = "sip-server.example";

    /**
     * Copy-on-write lists let the test thread poll and remove entries while listener callbacks,
     * possibly on another thread, keep adding.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final List<String> mLogs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        SipStandIn.reset();
    }

    @After
    public void tearDown() {
        SipStandIn.reset();
    }

    /** Waits for the listener to be told this, and takes it off the list (call ids are reused). */
    private void expect(String event) {
        TestSupport.waitFor(event, () -> mEvents.contains(event));
        // Only the first matching entry is removed, so a second expect of the same text waits for
        // a new event: engineLifecycle expects "registered" twice, the second after
        // handleIpChange.
        mEvents.remove(event);
    }

    private AvoSipPort start() {
        AvoSipPort port = new AvoSipPort(new Recorder(), "", 0, null, 0, 16384, null, null, "sdk-caller");
        // Initialization is reported through the listener, so the port is returned only once the
        // engine is up.
        expect("initialized");
        return port;
    }

    private AvoSipPort registered() {
        AvoSipPort port = start();
        port.setUser("100", "secret", SERVER, 5060);
        expect("registered");
        return port;
    }

    private int answeredCall(AvoSipPort port, String number) {
        int id = port.call(number);
        expect("answered " + id);
        return id;
    }

    @Test
    public void engineLifecycle() {
        AvoSipPort port = registered();
        assertEquals(pjsua_state.PJSUA_STATE_RUNNING, SipStandIn.engineState());
        // Re-registration after the network change is reported as a fresh "registered" event,
        // which the next line waits for.
        port.handleIpChange();
        expect("registered");
        port.destroy();
        TestSupport.waitFor("the engine to stop", () -> SipStandIn.engineState() == pjsua_state.PJSUA_STATE_NULL);
    }

    @Test
    public void registerAndUnregister() {
        AvoSipPort port = registered();
        assertEquals(AvoSipPort.RESULT_OK, port.sendUnregistration());
        expect("unregistered");
        // With no registration left, a second unregistration returns -1 instead of RESULT_OK.
        assertEquals(-1, port.sendUnregistration());
    }

    @Test
    public void registrationFailures() {
        AvoSipPort port = start();
        // Only the password marked here is refused, and the port reports that as
        // ERROR_REGISTER_FORBIDDEN; an unreachable registrar gives ERROR_REGISTER_FAILURE even
        // with the right password.
        SipStandIn.markWrongPassword("wrong");
        port.setUser("100", "wrong", SERVER, 5060);
        expect("registerFailure " + AvoSipPort.ERROR_REGISTER_FORBIDDEN);
        SipStandIn.setRegistrarReachable(false);
        port.setUser("100", "secret", SERVER, 5060);
        expect("registerFailure " + AvoSipPort.ERROR_REGISTER_FAILURE);
    }

    @Test
    public void placeAnswerAndHangUpCalls() {
        AvoSipPort port = registered();
        // Without auto-answer the call stays ringing until the test answers it, so connecting and
        // ringing are seen first.
        SipStandIn.setAutoAnswer(false);
        int out = port.call("200");
        assertEquals("sip:200@" + SERVER + ":5060", SipStandIn.lastDialledUri());
        expect("connecting " + out);
        expect("ringing " + out);
        SipStandIn.answer(out);
        expect("answered " + out);
        port.hangUp(out);
        expect("closed " + out);

        int in = SipStandIn.incomingCall("Bob", "300");
        // Incoming caller detail is the quoted display name and the caller's URI, which carries no
        // port.
        expect("incoming " + in + " \"Bob\" <sip:300@" + SERVER + ">");
        port.answerCall(in);
        expect("answered " + in);
        SipStandIn.hangUpRemote(in);
        expect("closed " + in);
    }

    @Test
    public void callsRefusedOrNotPlaced() {
        assertEquals(-1, start().call("200"));
        SipStandIn.reset();
        AvoSipPort port = registered();
        SipStandIn.setAutoAnswer(false);
        int out = port.call("200");
        expect("ringing " + out);
        // A remote refusal is reported as "rejected", while rejecting an incoming call locally is
        // reported as "closed".
        SipStandIn.refuse(out);
        expect("rejected " + out);

        int in = SipStandIn.incomingCall("Bob", "300");
        expect("incoming " + in + " \"Bob\" <sip:300@" + SERVER + ">");
        port.rejectCall(in);
        expect("closed " + in);
    }

    @Test
    public void inCallControls() throws InterruptedException {
        AvoSipPort port = registered();
        int first = answeredCall(port, "200");
        port.muteMicrophone(first, true);
        // micToCall tells whether the microphone feeds this call's audio, so muting must turn it
        // off and unmuting back on.
        assertFalse(SipStandIn.micToCall(first));
        port.muteMicrophone(first, false);
        assertTrue(SipStandIn.micToCall(first));
        port.hold(first);
        SipStandIn.awaitIdle();
        assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD, SipStandIn.mediaStatus(first));
        port.unhold(first);
        SipStandIn.awaitIdle();
        assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, SipStandIn.mediaStatus(first));
        port.sendDtmfCode(first, "12#");
        assertEquals("12#", SipStandIn.dtmf(first));

        int second = answeredCall(port, "300");
        // Bridging needs two answered calls, each with its own id.
        port.connectCalls(first, second);
        assertTrue(SipStandIn.bridged(first, second));
        port.callTransfer(second, "400");
        assertEquals("sip:400@" + SERVER + ":5060", SipStandIn.lastTransferUri());
    }

    @Test
    public void tonesAndRecording() throws Exception {
        AvoSipPort port = registered();
        port.playRingingTone();
        assertTrue(SipStandIn.tonePlaying());
        port.stopTone();
        assertFalse(SipStandIn.tonePlaying());
        // a tone started again replaces the one playing: one stop silences it
        port.playRingingTone();
        port.playRingingTone();
        port.stopTone();
        assertFalse(SipStandIn.tonePlaying());

        int id = answeredCall(port, "200");
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "call.wav");
        // startRecording takes only a path, yet recorded(id) shows it attaches to the answered
        // call.
        port.startRecording(wav.getPath());
        assertTrue(SipStandIn.recorded(id));
        // The short wait lets audio be written, so the file grows past its header before it is
        // closed.
        Thread.sleep(50);
        port.stopRecording();
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(bytes, 8, 4, StandardCharsets.US_ASCII));
        // A canonical WAV header is 44 bytes (12 for RIFF, 24 for fmt, 8 for the data chunk
        // header), so a longer file holds audio samples.
        assertTrue(bytes.length > 44);
        // recording again during the same call records it again
        port.startRecording(new File(wav.getParent(), "call2.wav").getPath());
        assertTrue(SipStandIn.recorded(id));
    }

    @Test
    public void voicemailCountAndEngineLog() {
        registered();
        // Only the first of the two counts reaches the listener: mwi(3, 1) gives "voicemail 3".
        SipStandIn.mwi(3, 1);
        expect("voicemail 3");
        // A raw message-summary NOTIFY with "Voice-Message: none" is reported as a count of 0.
        SipStandIn.mwi("NOTIFY sip:stand-in SIP/2.0\r\nEvent: message-summary\r\n\r\nVoice-Message: none\r\n");
        expect("voicemail 0");
        // Passing the whole log list as the message shows every engine line if the registration
        // line is missing.
        assertTrue(mLogs.toString(), mLogs.contains("Registration of sip:100@" + SERVER + ": 200 OK, expires 700"));
    }

    /** What a caller's listener is told, as "event [call id] [detail]". */
    private class Recorder implements AvoSipListener {
        @Override
        public void onUnregistered() {
            mEvents.add("unregistered");
        }

        @Override
        public void onRegisterFailure(int code) {
            mEvents.add("registerFailure " + code);
        }

        @Override
        public void onRegisterSuccess() {
            mEvents.add("registered");
        }

        @Override
        public void onInviteConnecting(int callId) {
            mEvents.add("connecting " + callId);
        }

        @Override
        public void onInviteIncoming(int callId, String from) {
            mEvents.add("incoming " + callId + " " + from);
        }

        @Override
        public void onInviteSessionProgress(int callId) {
            mEvents.add("progress " + callId);
        }

        @Override
        public void onInviteRinging(int callId) {
            mEvents.add("ringing " + callId);
        }

        @Override
        public void onInviteAnswered(int callId) {
            mEvents.add("answered " + callId);
        }

        @Override
        public void onCallClosed(int callId) {
            mEvents.add("closed " + callId);
        }

        @Override
        public void onInviteRejected(int callId) {
            mEvents.add("rejected " + callId);
        }

        @Override
        public void onLog(String msg) {
            // Log lines go to their own list so expect never matches one by mistake.
            mLogs.add(msg);
        }

        @Override
        public void onLibInitialized() {
            mEvents.add("initialized");
        }

        @Override
        public void onVoicemailCountReceived(int voicemailCount) {
            mEvents.add("voicemail " + voicemailCount);
        }
    }
}
