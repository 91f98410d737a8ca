// Stand-in for pjsua2's SWIG enum pjsip_status_code (SIP status codes); toString() is the constant name.
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_RINGING(180, "Ringing"),
    PJSIP_SC_PROGRESS(183, "Session Progress"),
    PJSIP_SC_OK(200, "OK"),
    PJSIP_SC_ACCEPTED(202, "Accepted"),
    PJSIP_SC_FORBIDDEN(403, "Forbidden"),
    PJSIP_SC_REQUEST_TIMEOUT(408, "Request Timeout"),
    PJSIP_SC_BUSY_HERE(486, "Busy Here"),
    PJSIP_SC_REQUEST_TERMINATED(487, "Request Terminated"),
    PJSIP_SC_DECLINE(603, "Decline");

    private final int mValue;
    /** The standard reason phrase, which the engine stand-in reports as the last reason. */
    final String mReason;

    pjsip_status_code(int value, String reason) {
        mValue = value;
        mReason = reason;
    }

    public final int swigValue() {
        return mValue;
    }
}
