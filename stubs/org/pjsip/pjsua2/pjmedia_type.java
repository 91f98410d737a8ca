// Stand-in for pjsua2's SWIG enum pjmedia_type (media types); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO(1),
    PJMEDIA_TYPE_VIDEO(2);

    private final int mValue;

    pjmedia_type(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
