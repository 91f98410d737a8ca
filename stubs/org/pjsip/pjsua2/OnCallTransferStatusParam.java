// Stand-in for pjsua2's callback parameter OnCallTransferStatusParam (progress of a REFER).
package org.pjsip.pjsua2;

public class OnCallTransferStatusParam {
    private final pjsip_status_code mStatusCode;

    OnCallTransferStatusParam(pjsip_status_code statusCode) {
        mStatusCode = statusCode;
    }

    public pjsip_status_code getStatusCode() {
        return mStatusCode;
    }

    public String getReason() {
        return mStatusCode.mReason;
    }
}
