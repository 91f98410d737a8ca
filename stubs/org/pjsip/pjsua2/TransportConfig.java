// Stand-in for pjsua2's TransportConfig (port settings of a SIP or RTP transport).
package org.pjsip.pjsua2;

public class TransportConfig {
    long mPort;
    private long mPortRange;

    public void setPort(long port) {
        mPort = port;
    }

    public void setPortRange(long portRange) {
        mPortRange = portRange;
    }
}
