// Stand-in for pjsua2's callback parameter OnCallReplacedParam.
package org.pjsip.pjsua2;

public class OnCallReplacedParam {
    private int mNewCallId = pjsua2.INVALID_ID;

    public int getNewCallId() {
        return mNewCallId;
    }
}
