/*
 * Carries a hold flag for the call with this UUID under the HOLD action.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class HoldEvent extends ToServiceEvent {

    private boolean mHold;

    public HoldEvent(String callUuid, boolean hold) {
        super(HOLD, callUuid);
        this.mHold = hold;
    }

    public boolean isHold() {
        return mHold;
    }
}
