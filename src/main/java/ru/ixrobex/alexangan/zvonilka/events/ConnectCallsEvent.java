/*
 * Requests that two calls, given by UUID, be connected under CONF_CONNECT_CALLS. The action-only
 * constructor is used, so getCallUuid() returns null.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class ConnectCallsEvent extends ToServiceEvent {

    private String mCall1;
    private String mCall2;

    public ConnectCallsEvent(String call1Uuid, String call2Uuid) {
        super(CONF_CONNECT_CALLS);
        this.mCall1 = call1Uuid;
        this.mCall2 = call2Uuid;
    }

    public String getCall1() {
        return mCall1;
    }

    public String getCall2() {
        return mCall2;
    }
}
