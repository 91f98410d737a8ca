// Stand-in for pjsua2's CallMediaInfo (one media stream of a call; audio only here).
package org.pjsip.pjsua2;

public class CallMediaInfo {
    private final pjsua_call_media_status mStatus;

    CallMediaInfo(pjsua_call_media_status status) {
        mStatus = status;
    }

    public pjmedia_type getType() {
        return pjmedia_type.PJMEDIA_TYPE_AUDIO;
    }

    public pjsua_call_media_status getStatus() {
        return mStatus;
    }

    public int getVideoIncomingWindowId() {
        return pjsua2.INVALID_ID;
    }

    public int getVideoCapDev() {
        return pjsua2.INVALID_ID;
    }
}
