/*
 * Asks the service to switch sound output to the given InCallActivity state under the SPEAKER
 * action. The call UUID is passed as null, so no call is named.
 */
package ru.ixrobex.alexangan.zvonilka.events;

import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;

public class SpeakerEvent extends ToServiceEvent {

    private InCallActivity.SoundOuputState mSoundOuputState;

    public SpeakerEvent(InCallActivity.SoundOuputState soundOuputState) {
        super(SPEAKER, null);
        mSoundOuputState = soundOuputState;
    }

    public InCallActivity.SoundOuputState getSoundOuputState() {
        return mSoundOuputState;
    }
}
