// Stand-in for pjsua2's CodecInfo (one entry of Endpoint.codecEnum).
package org.pjsip.pjsua2;

public class CodecInfo {
    /**
     * Unlike pjsua2, this stub has no getDesc.
     */
    private final String mCodecId;
    private short mPriority = 128;

    CodecInfo(String codecId) {
        mCodecId = codecId;
    }

    public String getCodecId() {
        return mCodecId;
    }

    public short getPriority() {
        return mPriority;
    }

    public void setPriority(short priority) {
        mPriority = priority;
    }
}
