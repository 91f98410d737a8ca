/*
 * Carries a mute flag for the call with this UUID under the MUTE action.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class MuteEvent extends ToServiceEvent {

    private boolean mMute;

    public MuteEvent(String callUuid, boolean mute) {
        super(MUTE, callUuid);
        this.mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }
}
