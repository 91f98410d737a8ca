// Stand-in for pjsua2's Call (director class: the app overrides onCallState, onCallMediaState...); SipStandIn plays the far side.
package org.pjsip.pjsua2;

import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CALLING;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CONNECTING;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_EARLY;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_NULL;

/**
 * Every state change after CALLING happens on the endpoint's worker thread, together with the
 * callback that reports it, so getInfo() inside a callback sees the state being reported.
 */
public class Call {
    private Endpoint mEndpoint;
    private int mId = pjsua2.INVALID_ID;
    private boolean mIncoming;
    volatile pjsip_inv_state mState = PJSIP_INV_STATE_NULL;
    private volatile pjsip_status_code mLastStatusCode;
    private volatile String mLastReason = "";
    private String mRemoteUri = "";
    volatile AudioMedia mMedia;
    volatile pjsua_call_media_status mMediaStatus;
    final StringBuffer mDtmf = new StringBuffer();
    private volatile boolean mDeleted;

    /** INVALID_ID makes a new outgoing call; the id of an incoming call binds to that call. */
    public Call(Account acc, int callId) {
        Endpoint endpoint = Endpoint.sCurrent;
        // The account is ignored. An id announced by receive() hands that call's slot and state to
        // this object, which then gets its callbacks.
        Call announced = callId == pjsua2.INVALID_ID || endpoint == null ? null : endpoint.mCalls.get(callId);
        if (announced != null) {
            mEndpoint = endpoint;
            mId = callId;
            mIncoming = announced.mIncoming;
            mState = announced.mState;
            mRemoteUri = announced.mRemoteUri;
            endpoint.mCalls.put(callId, this);
        }
    }

    /** An INVITE from the far side: returns the new call's id, or INVALID_ID when no call slot is free. */
    int receive(Endpoint endpoint, String remoteUri) {
        mEndpoint = endpoint;
        mIncoming = true;
        mState = PJSIP_INV_STATE_INCOMING;
        mRemoteUri = remoteUri;
        mId = endpoint.addCall(this);
        return mId;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        Endpoint endpoint = AudioMedia.endpoint();
        endpoint.checkRunning();
        if (mId != pjsua2.INVALID_ID) {
            throw new Exception("makeCall: call already made");
        }
        int id = endpoint.addCall(this);
        if (id == pjsua2.INVALID_ID) {
            throw new Exception("makeCall: too many calls");
        }
        mEndpoint = endpoint;
        mId = id;
        mRemoteUri = dstUri;
        mState = PJSIP_INV_STATE_CALLING;
        SipStandIn.sLastDialledUri = dstUri;
        endpoint.log("Making call " + id + " to " + dstUri);
        // No request leaves the process and prm is ignored: ringing and any answer are timed steps
        // on the worker.
        endpoint.post(0, () -> report(PJSIP_INV_STATE_CALLING));
        endpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
            if (mState == PJSIP_INV_STATE_CALLING) {
                changeState(PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING, null);
            }
        });
        if (SipStandIn.sAutoAnswer) {
            remoteAnswer(Endpoint.ANSWER_DELAY_MS);
        }
    }

    public int getId() {
        return mId;
    }

    public CallInfo getInfo() throws Exception {
        if (mId == pjsua2.INVALID_ID || mDeleted) {
            throw new Exception("getInfo: invalid call");
        }
        return new CallInfo(mId, mState, mLastStatusCode, mLastReason, mRemoteUri, mMedia == null ? null : mMediaStatus);
    }

    public Media getMedia(long medIdx) {
        // Only one audio stream exists here, so any index other than 0 gives null.
        return medIdx == 0 ? mMedia : null;
    }

    /** Provisional codes ring, 2xx answers (CONFIRMED once the ACK arrives), others reject. */
    public void answer(CallOpParam prm) throws Exception {
        pjsip_status_code code = prm.mStatusCode;
        if (!mIncoming || (mState != PJSIP_INV_STATE_INCOMING && mState != PJSIP_INV_STATE_EARLY) || code == null) {
            throw new Exception("answer: invalid operation in state " + mState);
        }
        mEndpoint.post(0, () -> {
            if (mState != PJSIP_INV_STATE_INCOMING && mState != PJSIP_INV_STATE_EARLY) {
                return;
            }
            if (code.swigValue() < 200) {
                changeState(PJSIP_INV_STATE_EARLY, code, null);
            } else if (code.swigValue() < 300) {
                setMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
                changeState(PJSIP_INV_STATE_CONNECTING, code, null);
                mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
                    if (mState == PJSIP_INV_STATE_CONNECTING) {
                        changeState(PJSIP_INV_STATE_CONFIRMED, code, null);
                    }
                });
            } else {
                changeState(PJSIP_INV_STATE_DISCONNECTED, code, null);
            }
        });
    }

    /** BYE once confirmed, CANCEL for an outgoing call, else a final answer (603 unless a code >= 300 is given). */
    public void hangup(CallOpParam prm) throws Exception {
        if (mId == pjsua2.INVALID_ID || mState == PJSIP_INV_STATE_DISCONNECTED) {
            throw new Exception("hangup: call is not active");
        }
        mEndpoint.post(0, () -> {
            if (mState == PJSIP_INV_STATE_CONFIRMED || mState == PJSIP_INV_STATE_CONNECTING) {
                changeState(PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_OK, "Normal call clearing");
            } else if (!mIncoming) {
                changeState(PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED, null);
            } else if (mState != PJSIP_INV_STATE_DISCONNECTED) {
                pjsip_status_code code = prm.mStatusCode;
                changeState(PJSIP_INV_STATE_DISCONNECTED, code != null && code.swigValue() >= 300
                        ? code : pjsip_status_code.PJSIP_SC_DECLINE, null);
            }
        });
    }

    public void setHold(CallOpParam prm) throws Exception {
        checkConfirmed("setHold");
        mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
            if (mState == PJSIP_INV_STATE_CONFIRMED) {
                setMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
            }
        });
    }

    /** A re-INVITE; with the UNHOLD flag (1) a held call becomes active again. */
    public void reinvite(CallOpParam prm) throws Exception {
        checkConfirmed("reinvite");
        // Only the UNHOLD bit of the flags is read; other pjsua2 call flags have no effect here.
        boolean unhold = (prm.getOpt().mFlag & 1) != 0;
        mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
            if (mState == PJSIP_INV_STATE_CONFIRMED) {
                setMedia(unhold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : mMediaStatus);
            }
        });
    }

    public void dialDtmf(String digits) throws Exception {
        checkConfirmed("dialDtmf");
        // No tones are sent: the digits only collect in mDtmf, unlike pjsua2, which sends them
        // over the call's media stream.
        mDtmf.append(digits);
        mEndpoint.log("Call " + mId + ": sending DTMF " + digits);
    }

    /** REFER: the far side accepts (202) and then reports the transfer done (200). */
    public void xfer(String dest, CallOpParam prm) throws Exception {
        checkConfirmed("xfer");
        SipStandIn.sLastTransferUri = dest;
        mEndpoint.log("Call " + mId + ": transferring to " + dest);
        mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> transferStatus(pjsip_status_code.PJSIP_SC_ACCEPTED));
        mEndpoint.post(2 * Endpoint.NETWORK_DELAY_MS, () -> transferStatus(pjsip_status_code.PJSIP_SC_OK));
    }

    /** As in pjsua2, deleting a call that is still active hangs it up; no callback reaches it afterwards. */
    public void delete() {
        if (mDeleted) {
            return;
        }
        if (mId != pjsua2.INVALID_ID && mState != PJSIP_INV_STATE_NULL && mState != PJSIP_INV_STATE_DISCONNECTED) {
            try {
                hangup(new CallOpParam());
            } catch (Exception e) {
                // already ending
            }
        }
        mDeleted = true;
    }

    private void checkConfirmed(String op) throws Exception {
        if (mState != PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception(op + ": invalid operation in state " + mState);
        }
    }

    // Far side actions (SipStandIn); each runs as a worker step after the network delay.

    void remoteAnswer(long delayMs) {
        mEndpoint.post(delayMs, () -> {
            if (!mIncoming && (mState == PJSIP_INV_STATE_CALLING || mState == PJSIP_INV_STATE_EARLY)) {
                setMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
                changeState(PJSIP_INV_STATE_CONNECTING, pjsip_status_code.PJSIP_SC_OK, null);
                changeState(PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK, null);
            }
        });
    }

    void remoteRefuse() {
        mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
            if (!mIncoming && (mState == PJSIP_INV_STATE_CALLING || mState == PJSIP_INV_STATE_EARLY)) {
                changeState(PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_BUSY_HERE, null);
            }
        });
    }

    /** BYE once answered; before that CANCEL (incoming) or 603 Decline (outgoing). */
    void remoteHangup() {
        mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
            if (mState == PJSIP_INV_STATE_CONFIRMED || mState == PJSIP_INV_STATE_CONNECTING) {
                changeState(PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_OK, "Normal call clearing");
            } else if (mState != PJSIP_INV_STATE_DISCONNECTED) {
                changeState(PJSIP_INV_STATE_DISCONNECTED, mIncoming
                        ? pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED : pjsip_status_code.PJSIP_SC_DECLINE, null);
            }
        });
    }

    /** After an IP change the call's media is re-offered. */
    void reinviteMedia() {
        mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
            if (mState == PJSIP_INV_STATE_CONFIRMED) {
                setMedia(mMediaStatus);
            }
        });
    }

    private void changeState(pjsip_inv_state state, pjsip_status_code code, String reason) {
        mState = state;
        mLastStatusCode = code;
        mLastReason = reason != null ? reason : code.mReason;
        if (state == PJSIP_INV_STATE_DISCONNECTED && mMedia != null) {
            mEndpoint.removePort(mMedia);
            mMedia = null;
        }
        report(state);
        if (state == PJSIP_INV_STATE_DISCONNECTED) {
            mEndpoint.mCalls.remove(mId, this);
        }
    }

    private void report(pjsip_inv_state state) {
        mEndpoint.log("Call " + mId + " state changed to " + state + (mLastStatusCode == null ? ""
                : " (" + mLastStatusCode.swigValue() + " " + mLastReason + ")"));
        if (!mDeleted) {
            onCallState(new OnCallStateParam());
        }
    }

    private void setMedia(pjsua_call_media_status status) {
        if (mMedia == null) {
            mMedia = new AudioMedia();
            mEndpoint.addPort(mMedia);
        }
        mMediaStatus = status;
        mEndpoint.log("Call " + mId + " media " + status);
        if (!mDeleted) {
            onCallMediaState(new OnCallMediaStateParam());
        }
    }

    private void transferStatus(pjsip_status_code code) {
        if (!mDeleted && mState == PJSIP_INV_STATE_CONFIRMED) {
            onCallTransferStatus(new OnCallTransferStatusParam(code));
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
    }

    public void onCallReplaced(OnCallReplacedParam prm) {
    }

    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
    }

    public void onCallReplaceRequest(OnCallReplaceRequestParam prm) {
    }

    public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
    }

    public void onCallMediaEvent(OnCallMediaEventParam prm) {
    }

    public void onStreamDestroyed(OnStreamDestroyedParam prm) {
    }
}
