// Stand-in for pjsua2's callback parameter OnCallTransferRequestParam.
package org.pjsip.pjsua2;

public class OnCallTransferRequestParam {
    private String mDstUri = "";

    public String getDstUri() {
        return mDstUri;
    }
}
