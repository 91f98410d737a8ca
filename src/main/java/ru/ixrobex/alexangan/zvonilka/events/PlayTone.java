/*
 * Carries a play-or-stop flag for a tone; the type string becomes the action and no call UUID is
 * attached.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class PlayTone extends ToServiceEvent {

    private boolean mPlay;

    public PlayTone(String type, boolean play) {
        super(type, null);
        this.mPlay = play;
    }

    public boolean play() {
        return mPlay;
    }
}
