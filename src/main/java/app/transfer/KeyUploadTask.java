/*
 * Turns a list of upload sources into a server-side transfer key and tracks each file's upload
 * progress. The constructor copies the sources into renamable UploadFile objects. createKey makes
 * duplicate names unique and posts the file list to key/create, or to key/update when a key
 * exists. It stores the returned key, server, expiry and creation time, and may push a thumbnail
 * in the background. uploadFiles relies on that expiry and creation time to bound its polling, and
 * it builds the FilePart array from the session's remote files, matched to files by index.
 * raceRequests runs two TransferSession syncs at once and keeps the result that settles the
 * transfer.
 */
package app.transfer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.device.NetworkDeviceInfo;
import d.i.b.a.session.TransferSession;
import app.storage.ThumbnailDownloader;
import app.share.core.transfer.upload.PartUploader;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyUploadTask
        extends BaseUploadTask {

    /**
     * Order matters: uploadFiles pairs files.get(i) with remote file i, and duplicate renaming
     * only looks at earlier entries.
     */
    public List<UploadFile> files;
    public byte[] thumbnailData;
    public String region;
    /**
     * timeoutSeconds defaults to 86400 seconds, which is 24 hours; it is sent only for UPLOAD mode
     * and only when positive. secureMode is sent only when positive.
     */
    public int secureMode, timeoutSeconds = 86400;
    public String launcherPackage, launcherLink;
    public boolean watch;
    /**
     * Filled from created_time in the key response; expires minus createdTime sets how long
     * uploadFiles keeps polling.
     */
    public long createdTime;

    /**
     * Throws IllegalArgumentException on the first source with an empty name, so no task is built.
     * A null key makes createKey request a new key.
     */
    public KeyUploadTask(Context context, List<? extends UploadSource> files, TransferMode mode) {
        super(context);
        this.mode = mode;
        List<UploadFile> list = new ArrayList<UploadFile>(files.size());
        for (UploadSource file : files) {
            if (TextUtils.isEmpty(file.getFileName()))
                throw new IllegalArgumentException("FileName cannot be empty");
            list.add(new UploadFile(file));
        }
        this.files = list;
        this.thumbnailData = null;
        this.key = null; // request new key for upload
    }

    /**
     * Sends the part's whole size from the given offset, which lets a resumed part continue where
     * the remote side stopped.
     */
    @Override
    public final void uploadPart(PartUploader uploader, URL url, FilePart part, long offset)
            throws PartUploader.UploadException {
        new StringBuilder().append(part.uri.getPath()).append(" => ").append(url.toString());
        uploader.upload(part.uri, offset, part.size, part.modifiedTime, url);
    }

    /**
     * The base class sees every setting first. Ids not listed here are left to it. A value of the
     * wrong type fails at the cast with ClassCastException.
     */
    @Override
    public void applySetting(int name, Object value) {
        super.applySetting(name, value);
        switch (name) {
            case 4097:
                timeoutSeconds = (Integer) value;
                break;
            case 4098:
                secureMode = (Integer) value;
                break;
            case 4099:
                region = (String) value;
                break;
            case 4100:
                launcherPackage = (String) value;
                break;
            case 4101:
                launcherLink = (String) value;
                break;
            case 4102:
                watch = (Boolean) value;
                break;
        }
    }

    @Override
    public void createKey()
            throws TaskException, IOException, JSONException {
        // filename renaming
        if (parts == null) {
            // Renaming runs only while no parts exist, so names stay stable once progress is
            // tracked. Example: three files named a.txt become a.txt, a-1.txt and a-2.txt, because
            // each file is checked only against files before it.
            for (int i = 0; i < files.size(); i++) {
                final UploadFile file = files.get(i);
                final String origFileName = file.fileName;

                String baseName = origFileName;
                String suffix = "";

                // Using dot > 0 keeps names like .profile whole. "x.tar.gz" splits at the last
                // dot, so its first rename is "x.tar-1.gz".
                int dot = origFileName.lastIndexOf('.');
                if (dot > 0) {
                    baseName = origFileName.substring(0, dot);
                    suffix = origFileName.substring(dot);
                }

                boolean existing;

                // Tries at most 99 numbered variants; if every one is taken, the loop ends and the
                // name stays a duplicate.
                for (int j = 0; j < 100; j++) {
                    String keepFileName = origFileName;
                    if (j > 0)
                        keepFileName = String.format("%s-%d%s", baseName, j, suffix);

                    existing = false;
                    for (int k = 0; k < i; k++) {
                        if (keepFileName.equals(this.files.get(k).fileName)) {
                            existing = true;
                            break;
                        }
                    }

                    if (!existing) { // New file name not exists
                        if (j > 0)
                            file.renameFile(keepFileName);
                        break;
                    }
                }
            }
        }

        // The request body always carries region, watch, mode and the file list; key and launcher
        // fields appear only when set.
        JSONObject data = new JSONObject();

        if (key != null)
            data.put("key", key);
        data.put("region", region);
        if (launcherPackage != null)
            data.put("launcher_package_name", launcherPackage);
        if (launcherLink != null)
            data.put("launcher_link_url", launcherLink);
        data.put("watch", watch);

        String mode;
        switch (this.mode) {
            case DIRECT:
                mode = "direct";
                break;
            case UPLOAD:
                mode = "upload";
                break;
            case HYBRID:
                mode = "hybrid";
                break;
            default:
                // For an unmapped mode, org.json's put with a null value removes the "mode" entry
                // instead of storing null.
                mode = null;
        }
        data.put("mode", mode);

        int timeout = timeoutSeconds;
        if (timeout > 0 && this.mode == TransferMode.UPLOAD)
            data.put("timeout", timeout);
        if (secureMode > 0)
            data.put("secure", secureMode);

        // Each entry sends the name after renaming, so the server sees the same unique names that
        // createRequest uses later.
        JSONArray jsonFiles = new JSONArray();
        for (UploadFile file : files) {
            JSONObject jsonFile = new JSONObject();
            jsonFile.put("name", file.fileName);
            jsonFile.put("size", file.length);

            jsonFiles.put(jsonFile);
        }
        data.put("file", jsonFiles);

        URL url;
        // The key is URL-encoded as a path segment under baseUrl; a null key goes to key/create.
        if (key != null) // update the existing key
            url = new URL(baseUrl, "key/update/" + URLEncoder.encode(key, "UTF-8"));
        else
            url = new URL(baseUrl, "key/create");

        JSONObject result = listener.request(url, data);
        // Fields missing from the response become null, or 0 for the times. This includes region,
        // which is overwritten even if it was set before.
        this.key = result.optString("key", null);
        this.region = result.optString("region", null);
        result.optString("link", null);
        this.server = result.optString("server", null);
        this.expires = result.optLong("expires_time");
        this.createdTime = result.optLong("created_time");

        // A response without a key is treated as a protocol error. This check runs after the other
        // fields were already overwritten.
        if (this.key == null)
            throw new TaskException(STATE_SERVER_WRONG_PROTOCOL);

        final String thumbnailUrl = result.optString("thumbnail_url", null);

        // The thumbnail upload runs on its own thread, and createKey does not wait for it. An
        // IOException there is only printed and does not fail the task.
        if (thumbnailUrl != null && thumbnailData != null) {
            // send the thumbnail data to the returned URL in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ThumbnailDownloader.upload(new URL(thumbnailUrl), thumbnailData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Snapshots each file's current name, length and modification time into a new session. The
     * local array shadows the files field, so the field is reached through this.files.
     */
    @Override
    public TransferSession createRequest(String pin) {
        int filesCount = files.size();
        TransferSession.FileEntry[] files = new TransferSession.FileEntry[filesCount];
        for (int i = 0; i < filesCount; i++) {
            final UploadFile file = this.files.get(i);
            files[i] = new TransferSession.FileEntry(file.fileName, file.length, file.getLastModified());
        }
        return new TransferSession(context, pin, files);
    }

    @Override
    public final boolean uploadFiles(TransferSession request, String deviceName, NetworkDeviceInfo deviceInfo)
            throws IOException, JSONException {

        long timeStart = System.currentTimeMillis();
        int i;

        // Calls syncState at most 10 times. It stops early on cancellation, on any state other
        // than "no_request", or once the elapsed milliseconds pass (expires - createdTime) * 1000.
        // That assumes both times are in seconds: a gap of 600 gives 600000 ms.
        for (i = 0; i < 10 && !cancelled.get(); i++) {
            request.syncState(deviceName, null, deviceInfo);
            if (!"no_request".equals(request.state) ||
                    System.currentTimeMillis() - timeStart > (expires - createdTime) * 1000)
                break;
        }

        // oldCount records whether parts existed before this call; the return value uses it to
        // tell a first report from a repeat.
        int oldCount = parts == null ? 0 : parts.length;
        int count = request.remoteFiles == null ? 0 : request.remoteFiles.length;
        final boolean newTransfer = count > 0;

        // With no remote files, parts is left untouched and the method returns false.
        if (count > 0) {
            // A count mismatch is only logged, and processing continues with the smaller count.
            if (count != files.size())
                Log.e(KeyUploadTask.class.getName(),
                        String.format("Wrong file count %s != %s", count, files.size()));
            // Example: 3 remote files and 2 local ones give count 2; the third remote entry is
            // ignored.
            count = Math.min(count, files.size());

            // Update or restore parts
            if (parts == null)
                parts = new FilePart[count];
            else if (parts.length != count)
                parts = Arrays.copyOf(parts, count);

            // Existing parts are updated in place rather than replaced, so any state the FilePart
            // holds carries over while size and sentBytes come from the remote report.
            for (i = 0; i < count; i++) {
                TransferSession.RemoteFile remoteFile = request.getRemoteFile(i);
                UploadFile file = files.get(i);

                if (parts[i] == null)
                    parts[i] = new FilePart(context, file.uri, file.fileName,
                            remoteFile.modifiedTime, remoteFile.size, remoteFile.sentBytes);
                else
                    parts[i].update(context, file.uri, file.fileName,
                            remoteFile.modifiedTime, remoteFile.size, remoteFile.sentBytes);
            }
        }

        // true only when files were reported for the first time
        return newTransfer && oldCount == 0;
    }

    /**
     * 532 is the code handleStatus reports when the session state is "no_request".
     */
    @Override
    public String getErrorName(int error) {
        switch (error) {
            case 532:
                return "ERROR_NO_REQUEST";
            default:
                return super.getErrorName(error);
        }
    }

    /**
     * Syncs both sessions in parallel and returns the result of the one that settles the transfer.
     */
    @Override
    public final boolean raceRequests(final TransferSession key, final TransferSession room) {

        // Each future has its own single-thread executor. shutdown right after submit lets the
        // thread end once its one task finishes without cancelling it.
        ExecutorService roomExec = Executors.newSingleThreadExecutor();
        final Future<Boolean> futRoom = roomExec.submit(new Callable<Boolean>() {
            @Override
            public final Boolean call() {
                return syncSession(room);
            }
        });
        roomExec.shutdown();

        ExecutorService keyExec = Executors.newSingleThreadExecutor();
        final Future<Boolean> futKey = keyExec.submit(new Callable<Boolean>() {
            @Override
            public final Boolean call() {
                return syncSession(key);
            }
        });
        keyExec.shutdown();

        // A null result means that sync is still running. An exception from either future counts
        // as false.
        Boolean keyResult = null, roomResult = null;
        long nowKey = 0;

        while (true) {
            if (cancelled.get())
                return false;

            // Once the key sync is done, the room gets 3000 ms to register. If it does not, the
            // room is cancelled and gets up to 5 s to stop before the key result is returned. A
            // registered room that ended false also yields the key result.
            if (keyResult != null) { // KEY request was finished
                if (room.registration == null) {
                    if (System.currentTimeMillis() - nowKey > 3000) {
                        // give the room 3s to register, then cancel it
                        room.cancel();
                        try {
                            futRoom.get(5, TimeUnit.SECONDS);
                        } catch (Exception e) {
                        }
                        return keyResult;
                    }
                } else if (roomResult == Boolean.FALSE) //room already registered
                    return keyResult;
            } else {
                try {
                    // A zero timeout makes this a non-blocking check: get throws TimeoutException
                    // at once if the key sync is still running.
                    keyResult = futKey.get(0, TimeUnit.SECONDS);
                    nowKey = System.currentTimeMillis();
                } catch (TimeoutException e) {
                } catch (Exception e) {
                    keyResult = false;
                }
            }

            if (roomResult == null) { // not finished
                try {
                    // Waits up to 1 s for the room, which paces the loop while the room is
                    // pending. A true room result cancels the key sync, waits up to 5 s for it,
                    // and wins.
                    roomResult = futRoom.get(1, TimeUnit.SECONDS);

                    if (roomResult == Boolean.TRUE)
                    // cancel key request if room request was finished and success
                    {
                        key.cancel();
                        try {
                            futKey.get(5, TimeUnit.SECONDS);
                        } catch (Exception e) {
                        }
                        return roomResult;
                    }

                } catch (TimeoutException e) {
                } catch (Exception e) {
                    roomResult = false;
                }
            }
        }
    }

    @Override
    public String getAction() {
        // Only DIRECT mode reports "send"; UPLOAD, HYBRID and any other mode report "upload".
        return (mode == TransferMode.DIRECT) ? "send" : "upload";
    }

    @Override
    public final void onPartDone(FilePart part) {

    }

    @Override
    public final void handleResult(int status, int result) {
        // A cancel result is not passed to the base class when there are no parts, or when the
        // first part has sent nothing; later parts are not checked.
        if (result == STATE_FINISHED_CANCEL) {
            FilePart[] parts = this.parts;
            if (parts == null
                    || (parts.length > 0 && parts[0].getSentBytes() == 0L))
                return;
        }
        super.handleResult(status, result);
    }

    @Override
    public final void handleStatus(String status) {
        // "no_request" first raises error 532, which getErrorName maps to ERROR_NO_REQUEST, and
        // then goes on to the base handling.
        if ("no_request".equals(status)) {
            notifyStatus(STAGE_ERROR, 532, null);
        }
        super.handleStatus(status);
    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Copy of an upload source whose file name can be changed.
     */
    public final class UploadFile implements UploadSource {

        /**
         * Written under this object's lock in update and renameFile; the getters read without it.
         */
        public String fileName;
        public long length, lastModified;
        public Uri uri;

        public UploadFile(UploadSource file) {
            update(file.getUri(), file.getFileName(), file.getLength(), file.getLastModified());
        }

        /**
         * A null name falls back to the URI's last path segment, so newUri must be non-null in
         * that case.
         */
        public final synchronized void update(Uri newUri, String newFileName, long newLength, long newLastModified) {
            uri = newUri;
            fileName = newFileName != null ? newFileName : newUri.getLastPathSegment();
            length = newLength;
            lastModified = newLastModified;
        }

        /**
         * Changes only the name; uri, length and lastModified stay the same, so the renamed file
         * still points at the same content.
         */
        public final synchronized void renameFile(String newFileName) {
            fileName = newFileName;
        }

        @Override
        public final String getFileName() {
            return fileName;
        }

        @Override
        public final long getLastModified() {
            return lastModified;
        }

        @Override
        public final long getLength() {
            return length;
        }

        @Override
        public final Uri getUri() {
            return uri;
        }

    }

    /**
     * Sources must give a non-empty file name, or the KeyUploadTask constructor rejects them.
     */
    public interface UploadSource {
        String getFileName();

        long getLength();

        long getLastModified();

        Uri getUri();
    }

}
