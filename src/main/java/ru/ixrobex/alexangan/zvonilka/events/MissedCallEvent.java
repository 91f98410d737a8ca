/*
 * Reports a missed call by number and SIP display name. It passes null to BaseEvent as its action,
 * so receivers tell it apart by class.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class MissedCallEvent extends BaseEvent {

    private String mNumber;
    private String mSipDisplayName;

    public MissedCallEvent(String number, String sipDisplayName){
        super(null);
        mNumber = number;
        mSipDisplayName = sipDisplayName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getSipDisplayName() {
        return mSipDisplayName;
    }
}
