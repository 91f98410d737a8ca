/*
 * Pairs an outcome object with the task it belongs to; both fields start as the constructor
 * arguments and stay changeable through setters.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

public class TaskResult {

	private Object mResult;
    private BaseTask mTask;

    public TaskResult(Object result, BaseTask task) {
        this.mResult = result;
        this.mTask = task;
    }

    public Object getResult() {
        return mResult;
    }

    public void setResult(Object result) {
        this.mResult = result;
    }

    public BaseTask getTask() {
        return mTask;
    }

    public void setTask(BaseTask task) {
        this.mTask = task;
    }

}
