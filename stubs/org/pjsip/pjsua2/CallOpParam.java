// Stand-in for pjsua2's CallOpParam (parameters of makeCall, answer, hangup, hold...).
package org.pjsip.pjsua2;

public class CallOpParam {
    pjsip_status_code mStatusCode;
    private final CallSetting mOpt = new CallSetting();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        mStatusCode = statusCode;
    }

    public CallSetting getOpt() {
        return mOpt;
    }
}
