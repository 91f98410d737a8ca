// Stand-in for pjsua2's SWIG enum pj_log_decoration (log line decorations); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pj_log_decoration {
    PJ_LOG_HAS_NEWLINE(128),
    PJ_LOG_HAS_CR(256);

    private final int mValue;

    pj_log_decoration(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
