/*
 * Wraps an upload session and turns its raw (stage, state, data) events into the codes and objects
 * given to a Listener. Subclasses set session in their constructors; init() then hooks the
 * session's events into dispatch and starts the session, and cancel() stops it.
 */
package transfer;

import android.content.Context;
import android.net.Uri;

import app.transfer.BaseTask;
import app.transfer.BaseUploadTask;
import app.transfer.TaskRunner;
import app.transfer.TaskStopper;

public class SendManager {

    public BaseUploadTask session;

    public Listener listener;

    public SendManager(Context context) {
    }

    /**
     * Stage 1 keeps 257 to 259; stage 2 keeps 513 and maps other errors to 553; stage 10 passes
     * 2571 through and turns the FilePart array of 2574 into FileItems; stage 100 becomes state
     * 25600 with one FileItem. A result with stage or state 0, which includes unknown codes, is
     * not delivered. Example: (2, 515) is reported as (2, 553).
     */
    public void dispatch(int stage, int state, Object data) {
        int resultState;
        Object resultData;

        int resultStage = 10;

        if (stage == 1) {
            // finished
            if (state == 257) {
                resultState = 257;
            }
            else if (state == 258) {
                resultState = 258;
            }
            else if (state == 259) {
                resultState = 259;
            }
            else {
                resultState = 0;
            }
            resultStage = 1;
            resultData = data;
        }
        else {
            // This 513 default survives only in the stage 2 branch; the other branches overwrite
            // it.
            resultState = 513;
            if (stage == 2) {
                // every error except a wrong API key is reported as 553
                if (state != 513) {
                    resultState = 553;
                }
                resultData = data;
                resultStage = 2;
            }
            else if (stage == 10) {
                if (state == 2571) {
                    resultData = data;
                    resultState = 2571;
                }
                else if (state == 2574) {
                    // data must be a FilePart array here, and a single FilePart for stage 100, or
                    // the cast throws ClassCastException.
                    BaseUploadTask.FilePart[] parts = (BaseUploadTask.FilePart[]) data;
                    FileItem[] items = new FileItem[parts.length];
                    resultData = items;
                    for (int i = 0; i < parts.length; i++) {
                        items[i] = new FileItem(parts[i].uri, parts[i].name, parts[i].size(), parts[i].offset);
                    }
                    resultState = 2574;
                }
                else {
                    resultState = 0;
                    resultData = data;
                }
            }
            else if (stage == 100) {
                BaseUploadTask.FilePart filePart = (BaseUploadTask.FilePart) data;
                resultData = new FileItem(filePart.uri, filePart.name, filePart.size(), filePart.offset);
                resultState = 25600;
                resultStage = 100;
            }
            else {
                resultState = 0;
                resultStage = 0;
                resultData = data;
            }
        }

        if (listener != null && resultStage != 0 && resultState != 0) {
            listener.onNotify(resultStage, resultState, resultData);
        }
    }

    /**
     * eventListener is set before execute() because execute builds the EventHandler with the
     * listener it holds at that moment.
     */
    public void init() {
        session.setOption(19, "Send Anywhere SDK");
        session.eventListener = new BaseTask.EventListener() {
            @Override
            public void onEvent(int stage, int state, Object data) {
                dispatch(stage, state, data);
            }
        };
        session.execute();
    }

    /**
     * Setting cancelled stops waits and retries at their next check. The disconnect thread starts
     * only when an HTTP client exists, which execute() creates if none was set and apiKey is
     * non-null.
     */
    public void cancel() {
        BaseUploadTask task = session;
        task.getClass().getName();
        task.cancelled.set(true);
        if (task.listener != null) {
            new Thread(new TaskRunner(task)).start();
        }
        new Thread(new TaskStopper(task)).start();
    }
    
    public static interface Listener {
        public void onNotify(int stage, int state, Object data);
    }

    /**
     * Copy of a file part's name, size and offset that is handed to the listener.
     */
    public static class FileItem {
        public String name;
        public long size;
        public long offset;

        public FileItem(Uri uri, String name, long size, long offset) {
            this.name = name;
            this.size = size;
            this.offset = offset;
        }
    }
}
