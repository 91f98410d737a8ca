// Stand-in for pjsua2's SWIG enum pjsua_state (library states); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjsua_state {
    PJSUA_STATE_NULL(0),
    PJSUA_STATE_CREATED(1),
    PJSUA_STATE_INIT(2),
    PJSUA_STATE_RUNNING(4);

    private final int mValue;

    pjsua_state(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
