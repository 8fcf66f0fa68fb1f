/*
 * Stops a BaseUploadTask when run by cancelling its primary and secondary sessions, each only if
 * non-null.
 */
package app.transfer;

public final class TaskStopper implements Runnable {

    public final BaseUploadTask task;

    public TaskStopper(BaseUploadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.primarySession != null) {
            task.primarySession.cancel();
        }
        if (task.secondarySession != null) {
            task.secondarySession.cancel();
        }
    }
}
