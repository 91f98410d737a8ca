// Stand-in for pjsua2's callback parameter OnRegStateParam (the outcome of a REGISTER).
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final pjsip_status_code mCode;
    private final int mExpiration;

    OnRegStateParam(pjsip_status_code code, int expiration) {
        mCode = code;
        mExpiration = expiration;
    }

    public pjsip_status_code getCode() {
        return mCode;
    }

    public String getReason() {
        return mCode.mReason;
    }

    public int getExpiration() {
        return mExpiration;
    }
}
