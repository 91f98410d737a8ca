// Stand-in for pjsua2's callback parameter OnMwiInfoParam (a message-summary NOTIFY).
package org.pjsip.pjsua2;

public class OnMwiInfoParam {
    private final SipRxData mRdata;

    OnMwiInfoParam(SipRxData rdata) {
        mRdata = rdata;
    }

    public SipRxData getRdata() {
        return mRdata;
    }
}
