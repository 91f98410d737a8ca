// Stand-in for pjsua2's SWIG enum pjsua_call_media_status (call media states); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_ACTIVE(1),
    PJSUA_CALL_MEDIA_LOCAL_HOLD(2),
    PJSUA_CALL_MEDIA_REMOTE_HOLD(3);

    private final int mValue;

    pjsua_call_media_status(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
