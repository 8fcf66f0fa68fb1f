/*
 * Calls disconnect() on a task's HTTP client; SendManager.cancel() runs it on its own thread.
 */
package app.transfer;

public final class TaskRunner implements Runnable {

    public final BaseTask task;

    @Override
    public final void run() {
        task.listener.disconnect();
    }

    public TaskRunner(BaseTask task) {
        this.task = task;
    }

}
