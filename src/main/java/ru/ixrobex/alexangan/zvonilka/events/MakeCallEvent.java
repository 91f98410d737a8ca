/*
 * Asks the service to place a call, carrying the number to dial, a separate number for display and
 * a contact id. It uses the action-only constructor, so no call UUID is set.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class MakeCallEvent extends ToServiceEvent {
    private String mNumber;
    private String mDisplayNumber;
    /**
     * A primitive long, so it cannot be null and callers must always supply some value.
     */
    private long mContactId;

    public MakeCallEvent(String number, String displayNumber, long contactId) {
        super(MAKE_CALL);
        mNumber = number;
        mDisplayNumber = displayNumber;
        mContactId = contactId;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public String getDisplayNumber() {
        return mDisplayNumber;
    }

    public void setDisplayNumber(String mDisplayNumber) {
        this.mDisplayNumber = mDisplayNumber;
    }

    public long getContactId() {
        return mContactId;
    }

    public void setContactId(long mContactId) {
        this.mContactId = mContactId;
    }
}
