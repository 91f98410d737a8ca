// Stand-in for pjsua2's EpConfig (endpoint configuration given to libInit).
package org.pjsip.pjsua2;

public class EpConfig {
    /**
     * Unlike pjsua2, the stub has no setters.
     */
    private final LogConfig mLogConfig = new LogConfig();
    private final MediaConfig mMedConfig = new MediaConfig();
    private final UaConfig mUaConfig = new UaConfig();

    public LogConfig getLogConfig() {
        return mLogConfig;
    }

    public MediaConfig getMedConfig() {
        return mMedConfig;
    }

    public UaConfig getUaConfig() {
        return mUaConfig;
    }
}
