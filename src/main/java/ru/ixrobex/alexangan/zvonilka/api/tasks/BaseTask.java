/*
 * Forwards the AsyncTask lifecycle callbacks, which run on the main thread, to an optional
 * TaskCallback. Subclasses supply doInBackground and its TaskResult.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.os.AsyncTask;

/**
 * AsyncTask that reports to an optional callback on the main thread.
 */
public abstract class BaseTask extends AsyncTask<Void, Object, TaskResult> {

    /**
     * onPreExecute receives the task itself, so the listener can keep a handle to it, for example
     * to cancel it.
     */
    public interface TaskCallback {
        void onPreExecute(BaseTask task);

        void onPostExecute(TaskResult res);

        void onProgressUpdate(Object progress);
    }

    /**
     * May be null; then nothing is reported.
     */
    private TaskCallback mTaskCallback;

    public BaseTask(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }

    @Override
    protected void onPreExecute() {
        if (mTaskCallback != null) {
            mTaskCallback.onPreExecute(this);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (mTaskCallback != null) {
            // Each publishProgress call must pass at least one value. Only the first value is
            // forwarded and the rest are dropped.
            mTaskCallback.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (mTaskCallback != null) {
            mTaskCallback.onPostExecute(result);
        }
    }
}
