// Stand-in for pjsua2's CallSetting (call flags; 1 = PJSUA_CALL_UNHOLD).
package org.pjsip.pjsua2;

public class CallSetting {
    long mFlag;

    public void setFlag(long flag) {
        mFlag = flag;
    }
}
