/*
 * Receives a keyed transfer into a destination folder. Each incoming file is written to a side
 * part file, which is renamed to the final name once the file is complete. requestKey resolves the
 * key to a server, mode and expiry, and prepareDestination checks the folder and probes its naming
 * rules. handleReply then swaps file lists with the sender, picking unique local names, skips and
 * a free-space check. fetchFile opens each part for writing, and onFileFinished renames it and
 * sets its time. The storage errors 533–535 are marked by runTransfer as not worth retrying.
 */
package app.transfer;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.device.NetworkDeviceInfo;
import app.net.transfer.TransferTask;
import app.storage.DocumentFileUtils;
import app.transfer.BaseTask.TaskException;
import d.i.b.a.session.TransferSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveTask extends BaseUploadTask {

    /**
     * One incoming file, tracked as a final uri plus a separate part uri that receives the bytes
     * until completion.
     */
    public final class ReceiveFile extends FilePart {

        public boolean skipped;
        public Uri partUri;

        public ReceiveFile(Context context, Uri uri, String name, long modifiedTime, long size, long sentBytes, boolean skipped) {
            super(context, uri, name, modifiedTime, size, sentBytes);
            this.skipped = skipped;
        }

        @Override
        public final synchronized void initFile(Context context, Uri uri, String name, long modifiedTime, long size, long sentBytes) {
            super.initFile(context, uri, name, modifiedTime, size, sentBytes);

            // The part name is the final name plus the suffix, unless that would exceed 255 chars.
            // Then it becomes the hex MD5 of the name in the same parent folder. For example, a
            // 250-char name plus the 13-char suffix gives 263, so it is hashed.
            // BigInteger.toString(16) drops leading zeros, so the hex can be shorter than 32
            // chars.
            int FILENAME_SUFFIX_LENGTH = ".sendanywhere".length();
            String fileName = DocumentFileUtils.getName(context, uri);
            int MAX_FILENAME_LENGTH = 255;
            if (fileName.length() + FILENAME_SUFFIX_LENGTH > MAX_FILENAME_LENGTH) {
                Uri directoryUri = DocumentFileUtils.getParentUri(context, uri);

                StringBuilder builder = new StringBuilder();
                byte[] bytesOfMessage;
                try {
                    bytesOfMessage = fileName.getBytes();
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(bytesOfMessage, 0, bytesOfMessage.length);
                    byte[] digest = md.digest();
                    BigInteger bi = new BigInteger(1, digest);
                    fileName = bi.toString(16);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    fileName = null;
                }
                this.partUri = DocumentFileUtils.getChildUri(context, directoryUri, builder.append(fileName).append(".sendanywhere").toString());
            } else {
                this.partUri = Uri.parse(uri.toString() + ".sendanywhere");
            }
        }

        @Override
        public final Uri getPartUri() {
            return this.partUri;
        }

        @Override
        public final boolean isSkipped() {
            return this.skipped;
        }
    }

    /**
     * Uri given at construction; when non-null, run uses it in place of any saveUri option.
     */
    public Uri initialUri;
    public Uri saveUri;

    public ReceiveTask(Context context, String key, Uri uri) {
        super(context);

        this.key = key;
        this.initialUri = uri;
    }

    /**
     * The defaults apply unless setOption changes them. restrictedNames is written only by
     * prepareDestination, so names stay unsanitized until that probe has run.
     */
    public boolean useSentTime = true;
    public boolean skipIfSameSize = true;
    public boolean rejectExisting = true;
    public boolean restrictedNames = false;
    public String[] ignoredNames;
    public Pattern ignorePattern;

    @Override
    public void setOption(int key, Object value) {
        super.setOption(key, value);

        // Each known key overwrites one field; the value is cast without a check, so a wrong type
        // throws ClassCastException. Other keys are handled only by the superclass.
        switch (key) {
        case 4100:
            saveUri = (Uri)value;
            break;
        case 4098:
            skipIfSameSize = (Boolean)value;
            break;
        case 4097:
            rejectExisting = (Boolean)value;
            break;
        case 4099:
            useSentTime = (Boolean)value;
            break;
        }
    }

    @Override
    public void run() {
        // Falls back to the "SendAnywhere" folder on external storage only when neither a
        // constructor uri nor a saveUri option was given.
        if (initialUri == null) {
            if (saveUri == null) {
                saveUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "SendAnywhere"));
            }
        } else {
            saveUri = initialUri;
        }
        super.run();
    }

    @Override
    public final void onFileFinished(FilePart file) throws FileNotFoundException {
        if (file.isSkipped()) {
            return;
        }
        // The existing final file is deleted first so the rename of the part file onto that name
        // cannot collide. Only the last path segment of the name is passed as the new name.
        if (file.isCompleted()) {
            if (DocumentFileUtils.exists(this.context, file.uri)) {
                DocumentFileUtils.delete(this.context, file.uri);
            }
            if (!DocumentFileUtils.renameFile(this.context, file.getPartUri(), new File(file.name).getName())) {
                Log.e(ReceiveTask.class.getName(), "Rename error: " + file.getPartUri() + " -> " + file.uri);
            }
        }

        // Sent time is in seconds; fall back to now when unused or unknown
        long modifiedTime;
        if (useSentTime && file.modifiedTime > 0) {
            // For example, a sent time of 1,700,000 seconds becomes 1,700,000,000 ms.
            modifiedTime = file.modifiedTime * 1000;
        } else {
            modifiedTime = System.currentTimeMillis();
        }
        if (!DocumentFileUtils.setLastModified(this.context, file.uri, modifiedTime)) {
            Log.e(ReceiveTask.class.getName(), "set modified time error: " + file.uri.getPath());
        }
    }

    @Override
    public final void prepareDestination() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            // The mount check applies only to destinations under the external storage path;
            // document-provider uris skip it.
            if (saveUri.getPath().startsWith(path)) {
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    notifyStatus(STAGE_ERROR, 535, null);
                    throw new TaskException(535, "Disk not mounted");
                }
            }

            Context context = this.context;
            Uri uri = saveUri;

            // mkdirs may fail silently, so existence is checked again and a missing folder ends as
            // error 533.
            if (!DocumentFileUtils.exists(context, uri)) {
                DocumentFileUtils.mkdirs(context, uri);
            }

            if (!DocumentFileUtils.exists(context, uri)) {
                notifyStatus(STAGE_ERROR, 533, null);
                throw new TaskException(533, "Cannot find path");
            }

            // Probe whether the destination accepts '?' in file names
            Uri dot = DocumentFileUtils.getChildUri(this.context, uri, ".?");
            if (!DocumentFileUtils.exists(this.context, dot)) {
                DocumentFileUtils.createFile(this.context, dot);
            }
            if (DocumentFileUtils.exists(this.context, dot)) {
                this.restrictedNames = false;
                DocumentFileUtils.delete(this.context, dot);
            } else {
                // The sanitizing in handleReply maps '?' to '_'. Any "._" entry matching the
                // sanitized probe name is removed so it does not stay in the user's folder.
                this.restrictedNames = true;
                Uri underscore = DocumentFileUtils.getChildUri(this.context, uri, "._");
                if (DocumentFileUtils.exists(this.context, underscore)) {
                    DocumentFileUtils.delete(this.context, underscore);
                }
            }

            super.prepareDestination();
        } catch (Throwable t) {
            // Catching Throwable and rethrowing it unchecked lets TaskException and other checked
            // exceptions pass through this non-throwing override unchanged.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean isDuplicate(TransferSession keySession, TransferSession roomSession) {
        // roomSession is checked first. keySession is checked only when roomSession is no
        // duplicate and the task is not cancelled.
        boolean duplicate = checkSession(roomSession);
        if (!duplicate && !this.cancelled.get()) {
            duplicate = checkSession(keySession);
        }
        return duplicate;
    }

    /**
     * Checks run in order. An existing file of exactly the wanted size counts as available, so it
     * can be reused. Otherwise an existing file is refused when rejectExisting is set. Finally the
     * name must not match any part already planned in this task.
     */
    public final boolean isNameAvailable(String name, long length) {
        Uri uri = DocumentFileUtils.getChildUri(this.context, saveUri, name);
        if (skipIfSameSize && DocumentFileUtils.exists(this.context, uri)
                && DocumentFileUtils.getSize(this.context, uri) == length) {
            return true;
        } else if (rejectExisting && DocumentFileUtils.exists(this.context, uri)) {
            return false;
        } else {
            if (this.parts != null) {
                for (FilePart file : this.parts) {
                    if (file != null && name.equals(file.name)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void runTransfer(TransferSession session) {
        try {
            super.runTransfer(session);
        } catch (Throwable t) {
            if (t instanceof TaskException) {
                int errorCode = ((TaskException) t).errorCode;
                // Missing path, no space and unmounted disk are local storage faults (the
                // FILE_ACCESS_ERROR codes), so the session is told not to retry.
                switch (errorCode) {
                case 535:
                case 534:
                case 533:
                    session.noRetry = true;
                    break;
                }
            }
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getTypeName() {
        return "recv";
    }

    @Override
    public String getErrorName(int code) {
        switch (code) {
        case 532:
            return "ERROR_NO_EXIST_KEY";
        case 533:
            return "ERROR_FILE_NO_DOWNLOAD_PATH";
        case 534:
            return "ERROR_FILE_NO_DISK_SPACE";
        case 535:
            return "ERROR_FILE_DISK_NOT_MOUNTED";
        case 536:
            return "ERROR_LINK_SHARING_KEY";
        default:
            return super.getErrorName(code);
        }
    }

    @Override
    public void onServerMessage(String json) {
        // A "wrong_key" server message is reported as error 532 before the superclass handles the
        // message too.
        if ("wrong_key".equals(json)) {
            notifyStatus(STAGE_ERROR, 532, null);
        }
        super.onServerMessage(json);
    }

    @Override
    public final void transferChunk(TransferSession session) throws TaskException, IOException {
        try {
            super.transferChunk(session);
        } catch (IOException e) {
            // An IOException is turned into error 534 when the destination reports zero free space
            // or the cause is errno ENOSPC. Any other IOException is rethrown as is.
            long available = DocumentFileUtils.getAvailableSpace(this.context, saveUri);
            if (available == 0) {
                throw new TaskException(534, e.getMessage());
            } else if (e.getCause() instanceof ErrnoException &&
                    ((ErrnoException)e.getCause()).errno == OsConstants.ENOSPC) {
                    throw new TaskException(534, e.getMessage());
            }
            throw e;
        }
    }

    @Override
    public final String getErrorCategory(int code) {
        switch (code) {
        case 533:
        case 534:
        case 535:
            return "FILE_ACCESS_ERROR";
        default:
            return super.getErrorCategory(code);
        }
    }

    @Override
    public void requestKey() throws TaskException, IOException, JSONException {
        JSONObject response = null;

        try {

            // URLEncoder writes spaces as '+', which is swapped for "%20" to fit a path segment;
            // "my key" becomes "key/search/my%20key".
            URL url = new URL(baseUrl, "key/search/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
            response = listener.request(url, null);
            boolean isShareLink = response.optBoolean("is_link_sharing", false);
            if (!isShareLink) {
                // The server may return a normalized key, and the current key is kept when absent.
                // A response with no "key" at all means the key is unknown (532).
                this.key = response.optString("key", key);
                String device_id = response.optString("device_id", null);
                this.server = response.optString("server", null);
                String match = response.optString("key", null);
                if (match == null) {
                    throw new TaskException(532);
                }

                // An unrecognized mode string leaves the current mode unchanged.
                String modeStr = response.optString("mode", "direct");
                if (modeStr.equals("direct")) {
                    this.mode = TransferMode.DIRECT;
                } else if (modeStr.equals("upload")) {
                    this.mode = TransferMode.UPLOAD;
                } else if (modeStr.equals("hybrid")) {
                    this.mode = TransferMode.HYBRID;
                }

                this.expires = response.optLong("expires_time", 0);

            } else {
                // Link-sharing keys cannot be received here: their authz key and device id are
                // stored and the call always ends with error 536.
                String termsUrl = response.optString("terms_url", null);
                String authzKey = response.optString("authz_key", null);
                String device_id = response.optString("device_id", null);

                LinkSharingStore.save(this.context, authzKey, device_id);
                throw new TaskException(536);
            }

        } catch (IOException ioe) {
            // A 404 from the search is read as an unknown key (532); other I/O failures propagate.
            if(listener.responseCode == 404)
                throw new TaskException(532);
            else
                throw ioe;
        }
    }

    @Override
    public final void fetchFile(TransferTask task, URL location, FilePart part, long startOffset) throws IOException {
        // A skipped part is still opened, with no destination and its full size as offset, so no
        // bytes are written locally.
        if (part.isSkipped()) {
            task.open(location, null, part.size);
            return;
        }

        Uri uri = part.uri;
        Uri destUri = part.getPartUri();

        Uri directory = DocumentFileUtils.getParentUri(context, uri);
        if (!DocumentFileUtils.exists(context, directory)) {
            // Plain file uris get their folders created through java.io.File; other uris go
            // through the document provider.
            if ("file".equals(directory.getScheme())) {
                DocumentFileUtils.toFile(directory).mkdirs();
            } else {
                DocumentFileUtils.createDirectory(context, directory);
            }
        }

        // Bytes go to the part uri, not the final uri, starting at the resume offset.
        task.open(location, destUri, startOffset);
    }

    @Override
    public boolean handleReply(TransferSession session, String cmd, NetworkDeviceInfo device) throws TaskException, IOException, JSONException {
        boolean addFile = false;
        String nextCmd = cmd;

        // At most two rounds. When skipIfSameSize is on and no parts exist yet, a "transfer"
        // request first sends "query" to learn the remote list and check space. The second round
        // then sends "transfer". Otherwise a single round runs.
        for (int i = 0; i < 2; i++) {
            boolean needsTransfer = false;

            if ("transfer".equals(nextCmd) && this.parts == null) {
                if (!skipIfSameSize) {
                    needsTransfer = true;
                } else {
                    nextCmd = "query";
                }
            }
            if (this.parts != null) {
                TransferSession.FileEntry[] list = new TransferSession.FileEntry[this.parts.length];
                for (int j = 0; j < list.length; j++) {
                    Uri p = this.parts[j].getPartUri();
                    // Completed parts have already been renamed, so their size and time are read
                    // from the final uri instead of the part uri.
                    if (p == null || this.parts[j].isCompleted()) {
                        p = this.parts[j].uri;
                    }
                    long size;
                    if (this.parts[j].isSkipped()) {
                        size = this.parts[j].size;
                    } else {
                        // A size of -1 tells the sender nothing local exists. Skipped parts report
                        // their full size.
                        size = DocumentFileUtils.exists(context, p) ? DocumentFileUtils.getSize(context, p) : -1;
                    }
                    String name = this.parts[j].name;
                    long modifiedTime;
                    Context context = this.context;
                    File file = DocumentFileUtils.getRealFile(context, p);
                    if (file != null) {
                        modifiedTime = file.lastModified();
                    } else {
                        DocumentFile documentFile = DocumentFileUtils.getDocumentFile(context, p);
                        modifiedTime = documentFile != null ? documentFile.lastModified() : 0;
                    }
                    // Milliseconds are converted to seconds to match the sender's times, and 0
                    // means unknown.
                    modifiedTime = modifiedTime / 1000;
                    list[j] = new TransferSession.FileEntry(name, size, modifiedTime);
                }
                session.localFiles = list;
            }

            session.sendCommand(nextCmd, null, device);

            int count = session.remoteFiles == null ? 0 : session.remoteFiles.length;
            if (count > 0) {
                if (this.parts != null) {
                    // The parts array is resized to the sender's count, keeping existing entries
                    // by index and truncating or padding with nulls.
                    if (this.parts.length != count) {
                        this.parts = Arrays.copyOf(this.parts, count);
                    }
                } else {
                    this.parts = new ReceiveFile[count];
                }

                for (int j = 0; j < count; j++) {
                    TransferSession.RemoteFile file = session.getRemoteFile(j);
                    boolean changed = false;
                    // Known parts only refresh time and size; a size change marks the part as
                    // changed.
                    if (this.parts[j] != null) {
                        this.parts[j].setModifiedTime(file.modifiedTime);
                        if (file.size != this.parts[j].size) {
                            this.parts[j].size = file.size;
                            changed = true;
                        }
                    } else {
                        String name = toRelativeName(file.name);
                        if (restrictedNames) {
                            // On folders that rejected the '?' probe, characters such as \ ? : * "
                            // > < | become '_' and tabs become spaces.
                            name = name.replaceAll("[\\\\?:*\"><|]", "_").replaceAll("\t", " ");
                        }
                        if (!isNameAvailable(name, file.size)) {
                            // A dot at index 0 is not an extension, so ".bashrc" keeps its whole
                            // name as the base.
                            int start = name.lastIndexOf('.');
                            String basename;
                            String extname;
                            if (start > 0) {
                                basename = name.substring(0, start);
                                extname = name.substring(start);
                            } else {
                                basename = name;
                                extname = "";
                            }
                            // Tries "name(1).ext" up to "name(99).ext", for example "a.txt" then
                            // "a(1).txt". If none is free, the original name is kept.
                            for (int k = 1; k < 100; k++) {
                                String candidate = String.format("%s(%d)%s", basename, k, extname);
                                if (candidate.length() > 255) {
                                    // The base is cut by the overflow, so a 258-char candidate
                                    // loses 3 chars of base while keeping the counter and
                                    // extension.
                                    candidate = String.format("%s(%d)%s", basename.substring(0, basename.length() - (candidate.length() - 255)), k, extname);
                                }
                                if (isNameAvailable(candidate, file.size)) {
                                    name = candidate;
                                    break;
                                }
                            }
                        }
                        Uri uri = DocumentFileUtils.getChildUri(this.context, saveUri, name);
                        boolean skipped = false;
                        if (ignoredNames != null || ignorePattern != null) {
                            // Files listed in ignoredNames or matched by ignorePattern are skipped
                            skipped = (ignoredNames != null && Arrays.asList(ignoredNames).contains(name))
                                    || (ignorePattern != null && ignorePattern.matcher(name).matches());
                        }
                        this.parts[j] = new ReceiveFile(this.context, uri, name, file.modifiedTime, file.size, file.sentBytes, skipped);
                        changed = true;

                        if (skipIfSameSize && !this.parts[j].isSkipped() && DocumentFileUtils.exists(this.context, uri)
                                && DocumentFileUtils.getSize(this.context, uri) == file.size) {
                            // An existing file of the same size is renamed to the part name. Its
                            // bytes then count as already received and the transfer can resume
                            // past them.
                            DocumentFileUtils.renameFile(this.context, this.parts[j].uri, DocumentFileUtils.getName(this.context, this.parts[j].getPartUri()));
                        }
                    }
                    // addFile reports whether any part was added or resized in this call.
                    if (changed) {
                        addFile = true;
                    }
                }
            }

            // A direct "transfer" without the same-size check discards any leftover part files so
            // that every file is received from the start.
            if (needsTransfer && this.parts != null) {
                for (FilePart file : this.parts) {
                    if (file != null) {
                        DocumentFileUtils.delete(this.context, file.getPartUri());
                    }
                }
            }

            if ("query".equals(session.command)) {
                long need = 0;
                // Need is the sum of remaining bytes over non-skipped parts: full size minus what
                // the part file already holds.
                for (FilePart file : this.parts) {
                    if (!file.isSkipped()) {
                        long length = file.size;
                        Uri u = file.getPartUri();
                        long partLength = DocumentFileUtils.exists(this.context, u) ? DocumentFileUtils.getSize(this.context, u) : 0;
                        need += length - partLength;
                    }
                }
                long avail = DocumentFileUtils.getAvailableSpace(this.context, saveUri);
                // An available space of -1 means unknown and skips the check. Otherwise the
                // transfer is refused when the need exceeds 95% of the free space; with 1000 bytes
                // free, a need of 951 fails.
                if (avail != -1 && need > avail * 95 / 100) {
                    throw new TaskException(534, "ENOSPC (No space left on device)");
                }

                nextCmd = "transfer";
                continue;
            }

            break;
        }

        return addFile;
    }

    // Keeps a received name relative to the save folder: drops empty, "." and ".." segments
    private static String toRelativeName(String name) {
        // "../a//b/./c" becomes "a/b/c"; a name with no usable segment becomes "_".
        if (name == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String segment : name.split("/")) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return builder.length() > 0 ? builder.toString() : "_";
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
