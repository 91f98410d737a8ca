// Stand-in for pjsua2's VideoWindow (video is never active in the engine stand-in).
package org.pjsip.pjsua2;

public class VideoWindow {
    public VideoWindow(int windowId) {
    }
}
