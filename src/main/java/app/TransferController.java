package app;

import android.net.Uri;

import app.net.transfer.TransferTask;

import java.net.URL;

public final class TransferController {

    /**
     * Progress of one file's data: done and total bytes, phase 1 at start, 2 after each chunk and
     * 3 at the end.
     */
    public interface TransferEventListener extends TransferTask.ProgressListener2 {
        void onProgress(URL url, Uri uri, long done, long total, int phase);
    }
}
