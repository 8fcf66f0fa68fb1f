// Stand-in for the Box Android SDK (com.box:box-android-sdk, not served here): the base of BoxApiFolder and
// BoxApiFile. The drive is a folder on local disk, so the app's Box code does real work on real files: list a
// folder, create folders, rename, move, copy, delete, upload (new files and new versions) and download.
//   - The folder: the system property "box.local.dir" if set, else <app files dir>/box (created when missing).
//   - Item ids: "0" for the folder itself (Box's root id), else "0/" and the item's path below it ("0/Docs/a.txt"),
//     so an id is never a bare file name (the app keeps downloads in folders named by id, beside new files named by name).
//   - Requests need a signed-in session (see BoxSession), else send() throws a BoxException, as the SDK's do.
//   - send() does the work at once on the calling thread, like the SDK's synchronous send().
// The public helpers below are the stand-in's own, used by its requests.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class BoxApi {
    protected final BoxSession mSession;

    public BoxApi(BoxSession session) {
        mSession = session;
    }

    private File root() throws BoxException {
        if (mSession.getUserId() == null) throw new BoxException("Not signed in to Box");
        String dir = System.getProperty("box.local.dir");
        File root = dir != null ? new File(dir) : new File(mSession.getApplicationContext().getFilesDir(), "box");
        if (!root.isDirectory() && !root.mkdirs()) throw new BoxException("No Box folder at " + root);
        return root;
    }

    /** The existing item with this id. */
    public File file(String id) throws BoxException {
        File file = "0".equals(id) ? root() : new File(root(), id.replaceFirst("^0/", ""));
        if (!file.exists()) throw new BoxException("not_found: " + id);
        return file;
    }

    /** Where an item named name inside folder parentId goes; the name must be free there. */
    public File newFile(String parentId, String name) throws BoxException {
        File parent = file(parentId);
        if (!parent.isDirectory()) throw new BoxException("not_found: folder " + parentId);
        File target = new File(parent, name);
        if (target.exists()) throw new BoxException("item_name_in_use: " + name);
        return target;
    }

    public BoxItem item(File file) throws BoxException {
        File root = root();
        String id = file.equals(root) ? "0" : "0/" + root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        Date modifiedAt = new Date(file.lastModified());
        return file.isDirectory() ? new BoxFolder(id, file.getName(), modifiedAt, size(file))
                : new BoxFile(id, file.getName(), modifiedAt, file.length());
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

    public static void move(File source, File target) throws BoxException {
        if (!source.renameTo(target)) throw new BoxException("Could not move " + source.getName());
    }

    public static void delete(File file) throws BoxException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        if (!file.delete()) throw new BoxException("Could not delete " + file.getName());
    }

    public static void copy(File source, File target) throws BoxException {
        if (target.getPath().startsWith(source.getPath() + File.separator)) {
            throw new BoxException("Cannot copy a folder into itself: " + source.getName());
        }
        if (source.isDirectory()) {
            if (!target.mkdirs()) throw new BoxException("Could not create " + target.getName());
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) copy(child, new File(target, child.getName()));
            }
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            throw new BoxException("Could not copy " + source.getName(), e);
        }
    }
}
