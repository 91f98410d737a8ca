// Stand-in for pjsua2's CallInfo (a snapshot of a call).
package org.pjsip.pjsua2;

public class CallInfo {
    private final int mId;
    private final pjsip_inv_state mState;
    private final pjsip_status_code mLastStatusCode;
    private final String mLastReason;
    private final String mRemoteUri;
    /**
     * Holds at most one audio entry, added only while the call has media; pjsua2 lists every
     * stream of the call.
     */
    private final CallMediaInfoVector mMedia = new CallMediaInfoVector();

    CallInfo(int id, pjsip_inv_state state, pjsip_status_code lastStatusCode, String lastReason, String remoteUri,
             pjsua_call_media_status mediaStatus) {
        mId = id;
        mState = state;
        mLastStatusCode = lastStatusCode;
        mLastReason = lastReason;
        mRemoteUri = remoteUri;
        if (mediaStatus != null) {
            mMedia.add(new CallMediaInfo(mediaStatus));
        }
    }

    public int getId() {
        return mId;
    }

    public pjsip_inv_state getState() {
        return mState;
    }

    public pjsip_status_code getLastStatusCode() {
        return mLastStatusCode;
    }

    public String getLastReason() {
        return mLastReason;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return mMedia;
    }
}
