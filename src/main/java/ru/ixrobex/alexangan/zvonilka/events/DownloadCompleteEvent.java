/*
 * Reports a finished download with its file; the state is always COMPLETED, but the caller
 * supplies the percent.
 */
package ru.ixrobex.alexangan.zvonilka.events;

import java.io.File;

public class DownloadCompleteEvent extends LoadEvent {

    private File mFile;

    public DownloadCompleteEvent(String id, int currentPercent, File file) {
        super(id, currentPercent, LoadEvent.State.COMPLETED);
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
