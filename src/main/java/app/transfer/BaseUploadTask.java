package app.transfer;

import android.content.Context;
import android.net.Uri;

import app.TransferController;
import app.device.NetworkDeviceInfo;
import app.net.transfer.BaseTransferTask;
import app.net.transfer.TransferTask;
import app.share.core.transfer.upload.PartUploader;
import d.i.b.a.session.TransferSession;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * One transfer of the files of a key. The task authenticates the device, creates or looks up the
 * key, syncs the "send" or "recv" session with the server and moves each file's data: actively,
 * by GET or PUT to the file's URL, or passively, when the peer reaches this device's local server.
 * Events: (10, 2571, key), (10, 2574, FilePart[]), (100, 25600, FilePart) for progress, (2, error)
 * and last (1, 257 success / 258 cancel / 259 error).
 */
public abstract class BaseUploadTask extends DeviceTask implements TransferController.TransferEventListener {

    public static final int STATE_PREPARING_KEY = 2571;
    public static final int STATE_PREPARING_FILE_LIST = 2574;
    public static final int STAGE_TRANSFERRING = 100;
    public static final int STATE_TRANSFERRING = 25600;

    public enum TransferMode {
        DIRECT, UPLOAD, HYBRID
    }

    public TransferMode mode = TransferMode.DIRECT;
    public String key;
    public String server;
    public long expires;
    public FilePart[] parts;
    public TransferSession primarySession;
    public TransferSession secondarySession;
    public boolean finished;
    public final Map<String, FilePart> partsByUrl = new ConcurrentHashMap<>();
    public long lastProgressTime;

    public BaseUploadTask(Context context) {
        super(context);
    }

    /**
     * One file of the transfer. size is its length, offset the bytes already at the other end (or
     * here, when receiving), and modifiedTime its time in seconds.
     */
    public static class FilePart {
        public Uri uri;
        public String name;
        public long size;
        public long offset;
        public long modifiedTime;

        public FilePart(Context context, Uri uri, String name, long modifiedTime, long size, long sentBytes) {
            initFile(context, uri, name, modifiedTime, size, sentBytes);
        }

        public synchronized void initFile(Context context, Uri uri, String name, long modifiedTime, long size, long sentBytes) {
            this.uri = uri;
            this.name = name;
            this.modifiedTime = modifiedTime;
            this.size = size;
            // the server sends -1 when it knows of no bytes yet
            this.offset = Math.max(sentBytes, 0);
        }

        public final void update(Context context, Uri uri, String name, long modifiedTime, long size, long sentBytes) {
            initFile(context, uri, name, modifiedTime, size, sentBytes);
        }

        public synchronized long size() {
            return size;
        }

        public long getSentBytes() {
            return offset;
        }

        public boolean isCompleted() {
            return offset >= size;
        }

        public boolean isSkipped() {
            return false;
        }

        public Uri getPartUri() {
            return null;
        }

        public synchronized void setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
        }
    }

    public void setOption(int name, Object value) {
        applySetting(name, value);
    }

    public void applySetting(int name, Object value) {
        switch (name) {
            case 19:
                profileName = (String) value;
                break;
        }
    }

    @Override
    public String getTag() {
        return "paprika";
    }

    @Override
    public void onStatusChanged(int stage, int state) {
    }

    /**
     * Ends with exactly one finish event: the one handleResult posted, or else a cancel or an
     * error. A cancel or an error is also reported to the server on the open session.
     */
    @Override
    public void run() {
        try {
            runWithRetry(new AuthCallable(this));
        } catch (Throwable t) {
            if (!cancelled.get()) {
                int error = t instanceof TaskException ? ((TaskException) t).errorCode
                        : t instanceof JSONException ? STATE_SERVER_WRONG_PROTOCOL : STATE_SERVER_NETWORK;
                // errors a subclass already reported are not posted twice
                if (lastCode != error) {
                    notifyStatus(STAGE_ERROR, error, t.getMessage());
                }
                trackEvent(getAction(), getErrorCategory(error), getErrorName(error));
            }
        }
        if (!finished) {
            boolean cancel = cancelled.get();
            TransferSession session = primarySession;
            if (session != null) {
                try {
                    session.reportState(cancel ? "cancel" : "fail", cancel ? null : getErrorName(lastCode));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
            notifyStatus(STAGE_FINISHED, cancel ? STATE_FINISHED_CANCEL : STATE_FINISHED_ERROR, null);
        }
    }

    /**
     * Called by AuthCallable once the device is authenticated; it may run again after an I/O error,
     * and then goes on with the key and session it has.
     */
    public void transfer() throws TaskException, IOException, JSONException {
        prepareDestination();
        if (primarySession == null) {
            requestKey();
            notifyStatus(STAGE_PREPARING, STATE_PREPARING_KEY, key);
            primarySession = openSession();
            if (mode == TransferMode.HYBRID) {
                secondarySession = openSession();
                secondarySession.direct = true;
            }
        }
        while (!finished && !cancelled.get()) {
            boolean ready = secondarySession == null ? syncSession(primarySession)
                    : raceRequests(primarySession, secondarySession);
            TransferSession session = primarySession;
            if (secondarySession != null && (ready || secondarySession.aborted)) {
                // the session that won the race goes on alone; a direct session cancelled in the
                // race is dropped
                if (!secondarySession.aborted && "transfer".equals(secondarySession.state)) {
                    session = primarySession = secondarySession;
                }
                secondarySession = null;
            }
            handleStatus(session.state);
            if (ready && !finished && !cancelled.get()) {
                runTransfer(session);
            }
        }
    }

    public TransferSession openSession() throws IOException {
        TransferSession session = createRequest(key);
        session.url = new URL(server);
        session.appKey = apiKey;
        session.credentials = authState;
        session.taskTime = startTime;
        return session;
    }

    /** A receiving task looks its key up; a sending task creates it. */
    public void requestKey() throws TaskException, IOException, JSONException {
        createKey();
    }

    public void createKey() throws TaskException, IOException, JSONException {
    }

    public TransferSession createRequest(String pin) {
        return new TransferSession(context, pin);
    }

    public void prepareDestination() {
    }

    /**
     * Syncs one session and takes the files of its answer. True when the session is ready to move
     * data. Failures are thrown unchecked, so this can run as a plain Callable.
     */
    public boolean syncSession(TransferSession session) {
        try {
            boolean added = handleReply(session, "transfer", NetworkDeviceInfo.detectNetwork(context));
            if (added) {
                notifyStatus(STAGE_PREPARING, STATE_PREPARING_FILE_LIST, parts);
            }
            return "transfer".equals(session.state) && parts != null;
        } catch (Exception e) {
            throw BaseUploadTask.<RuntimeException>sneakyThrow(e);
        }
    }

    public boolean checkSession(TransferSession session) {
        return !session.aborted && syncSession(session);
    }

    /** The key session and the direct room session, synced until one of them is ready. */
    public boolean raceRequests(TransferSession key, TransferSession room) {
        return isDuplicate(key, room);
    }

    public boolean isDuplicate(TransferSession keySession, TransferSession roomSession) {
        return checkSession(keySession) || checkSession(roomSession);
    }

    public boolean handleReply(TransferSession session, String cmd, NetworkDeviceInfo device)
            throws TaskException, IOException, JSONException {
        return uploadFiles(session, cmd, device);
    }

    public boolean uploadFiles(TransferSession session, String state, NetworkDeviceInfo device)
            throws IOException, JSONException {
        session.syncState(state, null, device);
        return false;
    }

    /**
     * Moves the data, then finishes each file and reports the session complete.
     */
    public void runTransfer(TransferSession session) throws TaskException, IOException, JSONException {
        transferChunk(session);
        for (FilePart part : parts) {
            if (part != null) {
                onFileFinished(part);
                onPartDone(part);
            }
        }
        session.reportState("complete", null);
        handleStatus(session.state);
    }

    /**
     * Hands every unfinished file to the session's transfer task, from the offset the server
     * reports as already moved, and runs it.
     */
    public void transferChunk(TransferSession session) throws TaskException, IOException {
        final BaseTransferTask transfer = session.transferTask;
        if (transfer == null) {
            throw new IOException("No transfer for state " + session.state);
        }
        transfer.listener = this;
        PartUploader uploader = new PartUploader() {
            @Override
            public void upload(Uri uri, long offset, long size, long modifiedTime, URL url) {
                transfer.connect(uri, offset, size, modifiedTime * 1000, url);
            }
        };
        boolean sending = "send".equals(session.direction);
        for (int i = 0; i < parts.length; i++) {
            FilePart part = parts[i];
            TransferSession.RemoteFile remote = session.getRemoteFile(i);
            if (part == null || remote == null || remote.url == null) {
                continue;
            }
            long start = Math.min(Math.max(remote.sentBytes, 0), part.size);
            part.offset = start;
            if (part.size > 0 && start >= part.size) {
                continue;
            }
            URL url = new URL(remote.url);
            partsByUrl.put(url.toString(), part);
            if (sending) {
                uploadPart(uploader, url, part, start);
            } else {
                fetchFile(transfer, url, part, start);
            }
        }
        transfer.transfer(session.parallel ? session.parallelNumber : 1);
    }

    public void uploadPart(PartUploader uploader, URL url, FilePart part, long offset)
            throws PartUploader.UploadException {
        uploader.upload(part.uri, offset, part.size, part.modifiedTime, url);
    }

    public void fetchFile(TransferTask task, URL location, FilePart part, long startOffset) throws IOException {
        task.open(location, part.uri, startOffset);
    }

    public void onFileFinished(FilePart file) throws FileNotFoundException {
    }

    public void onPartDone(FilePart part) {
    }

    @Override
    public void onProgress(URL url, Uri uri, long done, long total, int phase) {
        FilePart part = partsByUrl.get(url.toString());
        if (part == null) {
            return;
        }
        part.offset = done;
        long now = System.currentTimeMillis();
        // chunks are reported at most every 100 ms; the first and the last always
        if (phase != 2 || now - lastProgressTime >= 100) {
            lastProgressTime = now;
            notifyStatus(STAGE_TRANSFERRING, STATE_TRANSFERRING, part);
        }
    }

    public void handleStatus(String status) {
        if ("complete".equals(status)) {
            handleResult(STAGE_FINISHED, STATE_FINISHED_SUCCESS);
        } else if ("cancel".equals(status)) {
            handleResult(STAGE_FINISHED, STATE_FINISHED_CANCEL);
        } else if ("fail".equals(status) || "no_request".equals(status)) {
            handleResult(STAGE_FINISHED, STATE_FINISHED_ERROR);
        } else if (status != null && !"transfer".equals(status)) {
            onServerMessage(status);
        }
    }

    /** Posts the finish event and ends the task. */
    public void handleResult(int status, int result) {
        finished = true;
        notifyStatus(status, result, null);
    }

    public void onServerMessage(String json) {
        handleResult(STAGE_FINISHED, STATE_FINISHED_ERROR);
    }

    public String getTypeName() {
        return "send";
    }

    public String getAction() {
        return getTypeName();
    }

    public String getErrorName(int error) {
        return describeCode(error);
    }

    public String getErrorCategory(int code) {
        return "NETWORK_ERROR";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
