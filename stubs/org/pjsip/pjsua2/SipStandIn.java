// Control surface of the pjsua2 stand-in (not part of pjsua2): runs and tests play the SIP server and the far side here.
package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine stand-in has no network. By default every REGISTER is answered 200 (expiration =
 * the account's timeout) and every outgoing call rings (180) and is answered (200) by the far side
 * after {@link Endpoint#ANSWER_DELAY_MS}. The methods below change that, act as the far side of a
 * call, and tell what the app did. All engine callbacks run on the current Endpoint's worker
 * thread; {@link #awaitIdle()} waits for it (the app's own Handler messages still need the main
 * looper to be run, e.g. {@code shadowOf(Looper.getMainLooper()).idle()} under Robolectric).
 * Call ids are the engine's (0..3, reused once a call is over).
 */
public final class SipStandIn {
    static volatile boolean sAutoAnswer = true;
    static volatile boolean sRegistrarReachable = true;
    static final Set<String> sWrongPasswords = new CopyOnWriteArraySet<>();
    static volatile String sLastDialledUri;
    static volatile String sLastTransferUri;

    private SipStandIn() {
    }

    /** Back to the defaults, and stops the current engine (its pending callbacks are dropped). */
    public static void reset() {
        sAutoAnswer = true;
        sRegistrarReachable = true;
        sWrongPasswords.clear();
        sLastDialledUri = null;
        sLastTransferUri = null;
        Endpoint endpoint = Endpoint.sCurrent;
        if (endpoint != null) {
            endpoint.delete();
        }
    }

    /** Whether the far side of an outgoing call answers by itself after ringing (default true). */
    public static void setAutoAnswer(boolean autoAnswer) {
        sAutoAnswer = autoAnswer;
    }

    /** REGISTER with this SIP password is answered 403 Forbidden. */
    public static void markWrongPassword(String password) {
        sWrongPasswords.add(password);
    }

    /** false: every REGISTER fails with 408 Request Timeout. */
    public static void setRegistrarReachable(boolean reachable) {
        sRegistrarReachable = reachable;
    }

    /** The far side answers (200) an outgoing call that is still ringing. */
    public static void answer(int callId) {
        Call call = call(callId);
        if (call != null) {
            call.remoteAnswer(Endpoint.NETWORK_DELAY_MS);
        }
    }

    /** The far side refuses an outgoing call that is still ringing: 486 Busy Here. */
    public static void refuse(int callId) {
        Call call = call(callId);
        if (call != null) {
            call.remoteRefuse();
        }
    }

    /** The far side ends the call: BYE once answered, else CANCEL (incoming) or 603 Decline (outgoing). */
    public static void hangUpRemote(int callId) {
        Call call = call(callId);
        if (call != null) {
            call.remoteHangup();
        }
    }

    /**
     * An INVITE from {@code remoteUri} (form {@code "Name" <sip:NUMBER@host>}) to the newest
     * account: onIncomingCall follows on the worker. Returns the call id, or -1 with no account
     * or no free call slot.
     */
    public static int incomingCall(String remoteUri) {
        Endpoint endpoint = Endpoint.sCurrent;
        Account account = endpoint == null ? null : endpoint.lastAccount();
        if (account == null) {
            return pjsua2.INVALID_ID;
        }
        int id = new Call(account, pjsua2.INVALID_ID).receive(endpoint, remoteUri);
        if (id != pjsua2.INVALID_ID) {
            endpoint.log("Incoming call " + id + " from " + remoteUri);
            endpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
                if (!account.mDeleted) {
                    account.onIncomingCall(new OnIncomingCallParam(id));
                }
            });
        }
        return id;
    }

    /** As above, from {@code "displayName" <sip:number@host>} with the host of the account's SIP URI. */
    public static int incomingCall(String displayName, String number) {
        Endpoint endpoint = Endpoint.sCurrent;
        Account account = endpoint == null ? null : endpoint.lastAccount();
        String idUri = account == null ? "" : account.mConfig.mIdUri;
        String host = idUri.substring(idUri.indexOf('@') + 1);
        return incomingCall("\"" + displayName + "\" <sip:" + number + "@" + host + ">");
    }

    /** A message-summary NOTIFY ("Voice-Message: new/old") to the newest account. */
    public static void mwi(int newMessages, int oldMessages) {
        String body = "Messages-Waiting: " + (newMessages > 0 ? "yes" : "no") + "\r\n"
                + "Voice-Message: " + newMessages + "/" + oldMessages + " (0/0)\r\n";
        mwi("NOTIFY sip:stand-in SIP/2.0\r\n"
                + "Event: message-summary\r\n"
                + "Subscription-State: active\r\n"
                + "Content-Type: application/simple-message-summary\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n" + body);
    }

    /** A NOTIFY with exactly this text (e.g. a malformed one) to the newest account. */
    public static void mwi(String wholeMsg) {
        Endpoint endpoint = Endpoint.sCurrent;
        Account account = endpoint == null ? null : endpoint.lastAccount();
        if (account != null) {
            endpoint.post(Endpoint.NETWORK_DELAY_MS, () -> account.onMwiInfo(new OnMwiInfoParam(new SipRxData(wholeMsg))));
        }
    }

    /** The URI of the last outgoing call, e.g. "sip:100@sip.voip-portal.example:5060". */
    public static String lastDialledUri() {
        return sLastDialledUri;
    }

    /** The target URI of the last transfer (REFER). */
    public static String lastTransferUri() {
        return sLastTransferUri;
    }

    /** The call's state, or null when there is no such call (any more). */
    public static pjsip_inv_state callState(int callId) {
        Call call = call(callId);
        return call == null ? null : call.mState;
    }

    /** The call's media state (LOCAL_HOLD after hold, ACTIVE after unhold), or null without media. */
    public static pjsua_call_media_status mediaStatus(int callId) {
        Call call = call(callId);
        return call == null || call.mMedia == null ? null : call.mMediaStatus;
    }

    /** The DTMF digits sent on the call so far. */
    public static String dtmf(int callId) {
        Call call = call(callId);
        return call == null ? "" : call.mDtmf.toString();
    }

    /** Whether the microphone transmits to the call (false while muted). */
    public static boolean micToCall(int callId) {
        Endpoint endpoint = Endpoint.sCurrent;
        Call call = call(callId);
        return call != null && endpoint.linked(endpoint.device(), call.mMedia);
    }

    /** Whether the call's audio goes to a recorder. */
    public static boolean recorded(int callId) {
        Endpoint endpoint = Endpoint.sCurrent;
        Call call = call(callId);
        return call != null && endpoint.recorded(call.mMedia);
    }

    /** Whether the audio of the two calls is bridged both ways (a conference). */
    public static boolean bridged(int callId1, int callId2) {
        Endpoint endpoint = Endpoint.sCurrent;
        Call call1 = call(callId1);
        Call call2 = call(callId2);
        return call1 != null && call2 != null
                && endpoint.linked(call1.mMedia, call2.mMedia) && endpoint.linked(call2.mMedia, call1.mMedia);
    }

    /** Whether a tone generator plays to the sound device. */
    public static boolean tonePlaying() {
        Endpoint endpoint = Endpoint.sCurrent;
        return endpoint != null && endpoint.tonePlaying();
    }

    /** The current engine's state (PJSUA_STATE_NULL when there is none). */
    public static pjsua_state engineState() {
        Endpoint endpoint = Endpoint.sCurrent;
        return endpoint == null ? pjsua_state.PJSUA_STATE_NULL : endpoint.libGetState();
    }

    /** Waits (up to 10 s) until the engine has no step left to run, delayed ones included. */
    public static boolean awaitIdle() throws InterruptedException {
        Endpoint endpoint = Endpoint.sCurrent;
        long deadline = System.currentTimeMillis() + 10000;
        while (endpoint != null && endpoint.mPending.get() > 0) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    private static Call call(int callId) {
        Endpoint endpoint = Endpoint.sCurrent;
        return endpoint == null ? null : endpoint.mCalls.get(callId);
    }
}
