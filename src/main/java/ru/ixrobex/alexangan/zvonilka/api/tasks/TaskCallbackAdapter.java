/*
 * Supplies empty TaskCallback methods, so a caller overrides only the ones it needs.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

public class TaskCallbackAdapter implements BaseTask.TaskCallback {
    @Override
    public void onPreExecute(BaseTask task) {}

    @Override
    public void onPostExecute(TaskResult res) {}

    @Override
    public void onProgressUpdate(final Object progress) {}
}
