// Stand-in for the OneDrive Android SDK (com.onedrive.sdk:onedrive-sdk-android 1.x, not served here): the client
// and its builder. The drive is a folder on local disk, so the app's OneDrive code does real work on real files:
// list a folder's children, create folders, rename, move, copy, delete, upload content, and read the account.
//   - The folder: the system property "onedrive.local.dir" if set, else <files dir of the signing-in activity's
//     app>/onedrive (created when missing). A client built without an activity uses the folder of the last client.
//   - Item ids: "root" for the folder itself, else "root/" and the item's path below it ("root/Docs/a.txt"), so an
//     id is never a bare file name (the app keeps downloads in folders named by id, beside new files named by name).
//   - Items carry the drive's JSON (id, name, size, lastModifiedDateTime, parentReference, folder.childCount or
//     file.mimeType); a file's "@content.downloadUrl" is its file: URL, which URLConnection downloads.
//   - Sign-in is a plain stand-in: MSAAuthenticator signs in a local test account without asking.
//   - Each request does its disk work at once on the calling thread; its callbacks then run on the main thread, as
//     the SDK's do.
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OneDriveClient implements IOneDriveClient {
    private static File lastRoot;

    private final IClientConfig config;
    private final File root;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OneDriveClient(IClientConfig config, File root) {
        this.config = config;
        this.root = root;
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(this);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return config.getAuthenticator();
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, final ICallback<IOneDriveClient> callback) {
            String dir = System.getProperty("onedrive.local.dir");
            File root = dir != null ? new File(dir)
                    : activity != null ? new File(activity.getApplicationContext().getFilesDir(), "onedrive") : lastRoot;
            Handler handler = new Handler(Looper.getMainLooper());
            if (root == null || !(root.isDirectory() || root.mkdirs())) {
                handler.post(() -> callback.failure(new ClientException("No OneDrive folder to sign in to", null)));
                return;
            }
            lastRoot = root;
            config.getAuthenticator().login(null);
            final OneDriveClient client = new OneDriveClient(config, root);
            handler.post(() -> callback.success(client));
        }
    }

    interface Work<T> {
        T call() throws Exception;
    }

    /** Does the work now, then reports its result or failure to the callback on the main thread. */
    <T> void run(String request, final ICallback<T> callback, Work<T> work) {
        config.getLogger().logDebug(request);
        try {
            final T result = work.call();
            post(() -> callback.success(result));
        } catch (final Exception e) {
            post(() -> callback.failure(e instanceof ClientException ? (ClientException) e
                    : new ClientException(e.getMessage(), e)));
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private File file(String id) {
        return "root".equals(id) ? root : new File(root, id.replaceFirst("^root/", ""));
    }

    private String id(File file) {
        return file.equals(root) ? "root" : "root/" + root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    File existing(ItemRequestBuilder item) throws FileNotFoundException {
        File file = item.childName != null ? new File(existingFolder(item.id), item.childName) : file(item.id);
        if (!file.exists()) throw new FileNotFoundException("itemNotFound: " + item.id);
        return file;
    }

    File existingFolder(String id) throws FileNotFoundException {
        File folder = file(id);
        if (!folder.isDirectory()) throw new FileNotFoundException("itemNotFound: folder " + id);
        return folder;
    }

    void checkFree(File target) throws IOException {
        if (target.exists()) throw new IOException("nameAlreadyExists: " + id(target));
    }

    Item item(File file) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("id", id(file));
        json.addProperty("name", file.equals(root) ? "root" : file.getName());
        json.addProperty("size", size(file));
        json.addProperty("lastModifiedDateTime", iso.format(new Date(file.lastModified())));
        if (!file.equals(root)) {
            File parent = file.getParentFile();
            JsonObject parentReference = new JsonObject();
            parentReference.addProperty("id", id(parent));
            parentReference.addProperty("path", "/drive/root:" + (parent.equals(root) ? "" : "/" + id(parent)));
            json.add("parentReference", parentReference);
        }
        if (file.isDirectory()) {
            JsonObject folder = new JsonObject();
            String[] children = file.list();
            folder.addProperty("childCount", children == null ? 0 : children.length);
            json.add("folder", folder);
        } else {
            JsonObject facet = new JsonObject();
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            facet.addProperty("mimeType", mimeType != null ? mimeType : "application/octet-stream");
            json.add("file", facet);
            json.addProperty("@content.downloadUrl", file.toURI().toString());
        }
        return new Item(json);
    }

    JsonObject driveJson() {
        JsonObject user = new JsonObject();
        user.addProperty("displayName", MSAAuthenticator.TEST_ACCOUNT_NAME);
        user.addProperty("id", "local-test-user");
        JsonObject owner = new JsonObject();
        owner.add("user", user);
        JsonObject drive = new JsonObject();
        drive.addProperty("id", "local-drive");
        drive.addProperty("driveType", "personal");
        drive.add("owner", owner);
        return drive;
    }

    private static long size(File file) {
        if (!file.isDirectory()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) total += size(child);
        }
        return total;
    }

    static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        if (!file.delete()) throw new IOException("Could not delete " + file);
    }

    static void copyRecursively(File source, File target) throws IOException {
        if (target.getPath().startsWith(source.getPath() + File.separator)) {
            throw new IOException("Cannot copy a folder into itself: " + source.getName());
        }
        if (source.isDirectory()) {
            if (!target.mkdirs()) throw new IOException("Could not create " + target);
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) copyRecursively(child, new File(target, child.getName()));
            }
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }
}
