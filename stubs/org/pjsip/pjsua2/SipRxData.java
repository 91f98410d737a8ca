// Stand-in for pjsua2's SipRxData (a received SIP message).
package org.pjsip.pjsua2;

public class SipRxData {
    private final String mWholeMsg;

    SipRxData(String wholeMsg) {
        mWholeMsg = wholeMsg;
    }

    public String getWholeMsg() {
        return mWholeMsg;
    }
}
