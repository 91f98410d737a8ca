/*
 * Carries a DTMF code string for the call with this UUID under the DTMF action.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class DtmfEvent extends ToServiceEvent {

    private String mCode;

    public DtmfEvent(String callUuid, String code) {
        super(DTMF, callUuid);
        this.mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
