// Stand-in for pjsua2's AudDevManager (the sound device, conference port 0, used for capture and playback).
package org.pjsip.pjsua2;

public class AudDevManager {
    final AudioMedia mDevice;

    AudDevManager(AudioMedia device) {
        mDevice = device;
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return mDevice;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return mDevice;
    }
}
