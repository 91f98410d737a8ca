/*
 * Keeps one record per download id, runs each file download on a background task and reports
 * progress and completion through the EventBus. A download begins through
 * maybeStartDownloadForAttachment or makeDownload, which store a Download under its id. Its
 * progress callback updates the stored percent and posts LoadEvents, and its completion posts a
 * DownloadCompleteEvent that this same singleton receives to drop the record. The singleton
 * registers with the EventBus when first created and stays registered.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest;
import ru.ixrobex.alexangan.zvonilka.api.tasks.DownloadFileTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.events.DownloadCompleteEvent;
import ru.ixrobex.alexangan.zvonilka.events.LoadEvent;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.utils.FilesUtility;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    private static DownloadManager sInstance;
    /**
     * Holds downloads until they complete or are cancelled, which is what isDownloadingForId
     * checks.
     */
    private Map<String, Download> mDownloads = new HashMap<>();

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    private DownloadManager() {
        EventBus.getDefault().register(this);
    }

    public void maybeStartDownloadForAttachment(CDNResource attachment, String id) {
        if (!isDownloadingForId(id)) {
            // The local file name is the last path segment of the URL, so a URL ending in
            // /report.pdf is saved as report.pdf in the downloads folder.
            String name = new File(attachment.getUrl()).getName();
            makeDownload(new FilesUtility().createFileInDownloads(name), id, attachment.getUrl());
        }
    }

    public void makeDownload(File destinationFile, String id, String url) {
        Download download = new Download(id, url, destinationFile);
        // A record already stored under the same id is replaced in the map by this one.
        mDownloads.put(id, download);
        download.start();
    }

    public int getCurrentPercentForId(String id) {
        // -1 means no download is tracked for the id, distinct from 0 for one that has started but
        // reported no bytes yet.
        int currentPercent = -1;
        Download download = mDownloads.get(id);
        if (download != null) {
            currentPercent = download.mCurrentPercent;
        }
        return currentPercent;
    }

    public void cancelDownloadWithId(String id) {
        Download download = mDownloads.get(id);
        if (download != null) {
            // The record is removed before the task is cancelled, so the id reads as not
            // downloading right away.
            mDownloads.remove(id);
            download.cancel();
        }
    }

    public boolean isDownloadingForId(String id) {
        return mDownloads.get(id) != null;
    }

    @Subscribe
    public void onDownloadComplete(DownloadCompleteEvent event) {
        mDownloads.remove(event.getId());
    }

    private static class Download implements NetworkRequest.BytesProgressListener {

        String mTaskId;
        DownloadFileTask mTask;
        File mInputFile;
        int mCurrentPercent = 0;

        Download(String taskId, String url, File file) {
            mTaskId = taskId;
            mInputFile = file;
            mTask = new DownloadFileTask(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);
                    EventBus.getDefault().post(new DownloadCompleteEvent(mTaskId, mCurrentPercent, file));
                }
            }, url, file, this);
        }

        void start() {
            // The thread pool executor lets several downloads run side by side instead of queueing
            // on AsyncTask's default serial executor.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        void cancel() {
            mTask.cancel();
        }

        @Override
        public void onBytesPosted(long posted, long total) {
            // The product is computed in long before the cast, so large files do not overflow; 512
            // of 2048 bytes gives 25. A positive total is expected.
            mCurrentPercent = (int) (posted * 100 / total);
            EventBus.getDefault().post(new LoadEvent(mTaskId, mCurrentPercent, LoadEvent.State.IN_PROGRESS));
        }
    }
}
