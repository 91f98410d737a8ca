// Stand-in for pjsua2's SWIG enum pjsip_inv_state (INVITE session states); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL(0),
    PJSIP_INV_STATE_CALLING(1),
    PJSIP_INV_STATE_INCOMING(2),
    PJSIP_INV_STATE_EARLY(3),
    PJSIP_INV_STATE_CONNECTING(4),
    PJSIP_INV_STATE_CONFIRMED(5),
    PJSIP_INV_STATE_DISCONNECTED(6);

    private final int mValue;

    pjsip_inv_state(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
