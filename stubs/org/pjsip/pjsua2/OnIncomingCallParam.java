// Stand-in for pjsua2's callback parameter OnIncomingCallParam.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private final int mCallId;

    OnIncomingCallParam(int callId) {
        mCallId = callId;
    }

    public int getCallId() {
        return mCallId;
    }
}
