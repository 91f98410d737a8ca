// Stand-in for pjsua2's SWIG enum pjmedia_srtp_use (SRTP use); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjmedia_srtp_use {
    PJMEDIA_SRTP_MANDATORY(2);

    private final int mValue;

    pjmedia_srtp_use(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
