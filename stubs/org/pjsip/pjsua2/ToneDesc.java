// Stand-in for pjsua2's ToneDesc (one tone of a ToneGenerator).
package org.pjsip.pjsua2;

/**
 * Keeps the four values but offers no getters and nothing reads them back, unlike pjsua2's
 * ToneDesc, which has getters too.
 */
public class ToneDesc {
    private short mFreq1;
    private short mFreq2;
    private short mOnMsec;
    private short mOffMsec;

    public void setFreq1(short freq1) {
        mFreq1 = freq1;
    }

    public void setFreq2(short freq2) {
        mFreq2 = freq2;
    }

    public void setOn_msec(short onMsec) {
        mOnMsec = onMsec;
    }

    public void setOff_msec(short offMsec) {
        mOffMsec = offMsec;
    }
}
