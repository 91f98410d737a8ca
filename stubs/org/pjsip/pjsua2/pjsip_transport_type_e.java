// Stand-in for pjsua2's SWIG enum pjsip_transport_type_e (SIP transport types); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_TLS(3),
    PJSIP_TRANSPORT_TLS6(131);

    private final int mValue;

    pjsip_transport_type_e(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
