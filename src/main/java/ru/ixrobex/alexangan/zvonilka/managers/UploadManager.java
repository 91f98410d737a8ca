/*
 * Tracks file uploads by a caller-chosen task id and reports their progress and completion over
 * the EventBus. makeUpload() wraps the file in an Upload, whose UploadFiletask reports bytes sent
 * as LoadEvent percentages and, when it finishes, posts an UploadCompleteEvent with the uploaded
 * resource or null. The manager listens for that event to drop the finished entry, so the map
 * holds only uploads that are still running and not cancelled, and callers can ask for their
 * current percent or cancel them by id.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.ResourceResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.api.tasks.UploadFiletask;
import ru.ixrobex.alexangan.zvonilka.events.LoadEvent;
import ru.ixrobex.alexangan.zvonilka.events.UploadCompleteEvent;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;

public class UploadManager {

    private static UploadManager sInstance;

    public static UploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new UploadManager();
        }

        return sInstance;
    }

    /**
     * Keyed by task id. Entries are removed on cancel or on UploadCompleteEvent.
     */
    private Map<String, Upload> mUploads = new HashMap<>();

    private UploadManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * A repeated taskId replaces the map entry, but the earlier Upload is not cancelled and keeps
     * running under the same id.
     */
    public void makeUpload(File file, String taskId) {
        Upload upload = new Upload(taskId, file);
        mUploads.put(taskId, upload);
        upload.start();
    }


    /**
     * An unknown or already finished id does nothing. The entry is removed before cancel, so
     * progress queries return -1 from then on.
     */
    public void cancelUploadFor(String id) {
        Upload upload = mUploads.get(id);
        if (upload != null) {
            mUploads.remove(id);
            upload.cancel();
        }
    }

    /**
     * Returns -1 for ids never started, cancelled or already completed.
     */
    public int getCurrentPercentForId(String id) {
        Upload upload = mUploads.get(id);
        if (upload != null) {
            return upload.mCurrentPercent;
        }
        return -1;
    }

    @Subscribe
    public void onUploadComplete(UploadCompleteEvent event) {
        // Uploads post this event themselves, so each finished upload removes its own entry by id.
        mUploads.remove(event.getId());
    }

    /**
     * Binds one UploadFiletask to its task id and acts as the task's byte progress listener.
     */
    private static class Upload implements NetworkRequest.BytesProgressListener {

        String mTaskId;
        UploadFiletask mTask;
        int mCurrentPercent = 0;

        Upload(String taskId, File file) {
            mTaskId = taskId;
            mTask = new UploadFiletask(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);

                    CDNResource resource = null;
                    // The resource stays null unless the result is a successful NetworkResponse
                    // whose parsed entity is a ResourceResponse, so a null resource in the event
                    // marks a failed upload.
                    if (result.getResult() instanceof NetworkResponse && ((NetworkResponse) result.getResult()).isSuccessful()) {
                        NetworkResponse response = (NetworkResponse) result.getResult();
                        if (response.getParsedEntity() instanceof ResourceResponse) {
                            resource = ((ResourceResponse) response.getParsedEntity()).getResource();
                        }
                    }
                    EventBus.getDefault().post(new UploadCompleteEvent(mTaskId, resource));
                }
            }, file, this);
        }

        void start() {
            mTask.execute();
        }

        void cancel() {
            mTask.cancel();
        }

        @Override
        public void onBytesPosted(long current, long total) {
            // The product is computed in long before the cast, so large files do not overflow,
            // e.g. 512 of 2048 bytes gives 25. The total must be positive or the division throws
            // ArithmeticException.
            mCurrentPercent = (int) ((current * 100) / total);
            EventBus.getDefault().post(new LoadEvent(mTaskId, mCurrentPercent, LoadEvent.State.IN_PROGRESS));
        }
    }
}
