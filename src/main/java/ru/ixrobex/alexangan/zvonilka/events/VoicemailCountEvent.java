/*
 * Reports a voicemail count under VOICEMAIL_COUNT_RECEIVED, with no Call attached.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class VoicemailCountEvent extends FromServiceEvent {

    private int mCount;

    public VoicemailCountEvent(int count) {
        super(VOICEMAIL_COUNT_RECEIVED);
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
