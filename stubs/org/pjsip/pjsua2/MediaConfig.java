// Stand-in for pjsua2's MediaConfig (endpoint media settings).
package org.pjsip.pjsua2;

public class MediaConfig {
    private int mSndAutoCloseTime = 1;
    private boolean mNoVad;

    public void setSndAutoCloseTime(int sndAutoCloseTime) {
        mSndAutoCloseTime = sndAutoCloseTime;
    }

    public void setNoVad(boolean noVad) {
        mNoVad = noVad;
    }
}
