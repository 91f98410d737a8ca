// Stand-in for pjsua2's LogWriter (director class: the app overrides write, called on the engine's thread).
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
