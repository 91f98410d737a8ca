// Stand-in for pjsua2's LogConfig (engine logging: level, writer, decorations).
package org.pjsip.pjsua2;

public class LogConfig {
    long mLevel = 5;
    private long mConsoleLevel = 4;
    LogWriter mWriter;
    /** Of the decorations only newline and CR are applied here; newline is on by default, as in pjsua. */
    long mDecor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue();

    public void setLevel(long level) {
        mLevel = level;
    }

    public void setConsoleLevel(long consoleLevel) {
        mConsoleLevel = consoleLevel;
    }

    public void setWriter(LogWriter writer) {
        mWriter = writer;
    }

    public long getDecor() {
        return mDecor;
    }

    public void setDecor(long decor) {
        mDecor = decor;
    }
}
