// Stand-in for pjsua2's LogEntry (one engine log line handed to the LogWriter).
package org.pjsip.pjsua2;

public class LogEntry {
    private final String mMsg;

    LogEntry(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
