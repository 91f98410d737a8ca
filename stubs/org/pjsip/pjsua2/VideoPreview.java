// Stand-in for pjsua2's VideoPreview (video is never active in the engine stand-in).
package org.pjsip.pjsua2;

public class VideoPreview {
    public VideoPreview(int deviceId) {
    }
}
