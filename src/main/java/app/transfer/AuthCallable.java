/*
 * Drives one upload for a DeviceTask: it authenticates and then runs the transfer, and after an
 * HTTP 401 it clears the shared access token and loops so the next pass fetches a fresh one.
 */
package app.transfer;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;

public final class AuthCallable implements Callable {

    public final DeviceTask task;

    @Override
    public final Object call() throws BaseTask.TaskException, IOException, JSONException {
        long startTime = 0;
        for (;;) {
            if (task.cancelled.get()) {
                break;
            }
            task.authenticate();
            task.isReady();
            try {
                ((BaseUploadTask) task).transfer();
                break;
            }
            catch (IOException e) {
                long timeNow = System.currentTimeMillis();
                // an expired token is renewed at most once every five minutes
                if (task.getResponseCode() == 401 && timeNow - startTime > 300000L) {
                    task.authState.accessToken = null;
                    startTime = timeNow;
                    continue;
                }
                throw e;
            }
        }
        return null;
    }

    public AuthCallable(DeviceTask task) {
        this.task = task;
    }
}
