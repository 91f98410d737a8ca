/*
 * Asks the service to transfer the call with the given UUID to a destination, always under the
 * CALL_TRANSFER action.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class CallTransferEvent extends ToServiceEvent {

    private String mDestination;

    public CallTransferEvent(String callUuid, String destination) {
        super(CALL_TRANSFER, callUuid);
        this.mDestination = destination;
    }

    public String getDestination() {
        return mDestination;
    }
}
