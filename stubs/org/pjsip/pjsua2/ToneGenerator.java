// Stand-in for pjsua2's ToneGenerator (a conference port that plays tones; the stand-in makes no sound).
package org.pjsip.pjsua2;

public class ToneGenerator extends AudioMedia {
    volatile boolean mPlaying;

    public void createToneGenerator() throws Exception {
        endpoint().addPort(this);
    }

    public void play(ToneDescVector tones, boolean loop) throws Exception {
        checkCreated();
        mPlaying = true;
    }

    public void stop() throws Exception {
        checkCreated();
        mPlaying = false;
    }

    /** Frees the generator: its port leaves the conference bridge, so it plays no more. */
    public void delete() {
        mPlaying = false;
        Endpoint endpoint = Endpoint.sCurrent;
        if (endpoint != null) {
            endpoint.removePort(this);
        }
    }

    private void checkCreated() throws Exception {
        if (mPortId == pjsua2.INVALID_ID) {
            throw new Exception("tone generator not created");
        }
    }
}
