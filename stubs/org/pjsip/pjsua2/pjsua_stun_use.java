// Stand-in for pjsua2's SWIG enum pjsua_stun_use (STUN use); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjsua_stun_use {
    PJSUA_STUN_USE_DISABLED(1);

    private final int mValue;

    pjsua_stun_use(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
