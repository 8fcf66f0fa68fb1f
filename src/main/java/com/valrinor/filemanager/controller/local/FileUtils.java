package com.valrinor.filemanager.controller.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.observer.ObserverService;
import com.valrinor.filemanager.recyclebin.RecycleBinHelper;
import com.valrinor.filemanager.services.ActionWithFileState;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;
import common.ui.dialog.ReplaceDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * One instance holds the cancel flag, the open channels and the progress counters of the transfer
 * in progress. Two transfers running at once on the same instance would read and overwrite the
 * same fields.
 */
@SuppressLint("DefaultLocale")
public class FileUtils {

    /**
     * Preference key for the last path segment of the SD card root, for example "ABCD-1234".
     * getPathSDCard writes it, and getTargetSDCard reads it back with "extSdCard" as the default.
     */
    public static final String SDCARD_NAME = "SDCARD_NAME";
    public static final int REQUEST_CODE_GRANT_URI_PERMISSION = 1144;
    /**
     * The nine characters isValidName rejects. Its loop is bounded by the literal 9, not by the
     * string's length, so adding a character here also needs that bound raised.
     */
    public static final String ANSI_INVALID_CHARACTERS = "\\:*?\"<>|/";
    public ReplaceDialog dialogReplace;
    /**
     * When this listener is non-null, copyFile and copyFileToSDCardV21 use the chunked copy that
     * reports progress instead of a single FileChannel.transferTo. Its value at the start of a
     * copy therefore decides both the copy method and whether the totals below are filled in.
     */
    public FileTransferListener mFileTransferListener;
    /**
     * Total bytes the current operation is expected to move. It is set before copying starts and
     * only while a listener is attached, and it is the divisor in publishProgress.
     */
    public long mTotalSize = 0;
    /**
     * Bytes written so far across every file of the current operation. copyInChunks adds each
     * chunk, so a folder copy accumulates over all its files.
     */
    public long mTransferred = 0;
    /**
     * Last percentage sent to the listener. publishProgress only calls onProgress when a new
     * percentage is strictly greater than this value.
     */
    public long mCurrentProgress = 0;
    /**
     * Volatile so that a cancelTransfer call on another thread is seen by copyInChunks and
     * copyFolder between chunks and between files. Each copy entry point resets it to false when
     * it starts.
     */
    public volatile boolean cancel = false;
    /**
     * Read channel of a copy made without a listener. It is kept in a field so cancelTransfer can
     * close it from another thread while transferTo is blocked. The copy methods null it in their
     * finally blocks.
     */
    public FileChannel inChannel;
    public FileChannel outChannel;


    public FileUtils() {
    }

    /**
     * Inserts a MediaStore row directly instead of scanning the file. The table is chosen by
     * extension (images, then audio, then video), and a path matching none of these types is
     * ignored. The title and display name both come from the file name, and DATA holds the full
     * path.
     */
    public static void forceTellAndroidAboutNewFile(Context mContext, String imgPath) {
        File file = new File(imgPath);
        if (Utils.isImageFile(imgPath)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, Utils.getMimeType(imgPath));
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATA, imgPath);
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else if (Utils.isMusicFile(imgPath)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Audio.Media.MIME_TYPE, Utils.getMimeType(imgPath));
            values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis());
            values.put(MediaStore.Audio.Media.DATA, imgPath);
            mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (Utils.isVideoFile(imgPath)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, Utils.getMimeType(imgPath));
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.DATA, imgPath);
            mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Decides SD card placement by a plain string prefix test against the root from getPathSDCard.
     * When no card root is found or anything throws, the result is false, which sends callers down
     * the regular java.io branch.
     */
    public static boolean isSDCardPath(Context context, String path) {
        try {
            String sdcardPath = FileUtils.getPathSDCard(context);
            if (sdcardPath != null && !sdcardPath.isEmpty()) {
                if (path.startsWith(sdcardPath)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return false;
    }

    /**
     * Splits on the literal text "%3A", the URL-encoded colon. For "tree/ABCD-1234%3A" the
     * trailing empty piece is dropped by String.split, which leaves one piece and returns true, so
     * the URI names a volume root. For "tree/ABCD-1234%3AMusic" there are two pieces and the
     * result is false.
     */
    public static boolean isTreeUri(String uri) {
        try {
            String[] tree = uri.split("\\%3A");
            AppLogger.log("treeUri: " + uri);
            AppLogger.log("tree: " + tree.length);
            if (tree.length == 1) {
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return false;
    }

    /**
     * Returns false as soon as the name contains any of the nine characters in
     * ANSI_INVALID_CHARACTERS. For example "a:b" and "x/y" fail, "report.txt" passes, and an empty
     * name passes because nothing is found.
     */
    public static boolean isValidName(String name) {
        boolean b = true;
        for (int i = 0; i < 9; i++) {
            char a = ANSI_INVALID_CHARACTERS.charAt(i);
            if (name.contains(String.valueOf(a))) {

                return false;
            }

        }
        return b;
    }

    /**
     * Decodes the image on the AsyncTask background thread and scales it to a 64x64 thumbnail. The
     * ImageView is passed in through the execute parameters, stored in the inner field during
     * doInBackground and read back on the UI thread in onPostExecute.
     */
    public static void loadBitmap(ImageView imageView, String path) {
        new AsyncTask<Object, Void, Bitmap>() {
            public ImageView imageView;

            @Override
            public Bitmap doInBackground(Object... params) {
                imageView = (ImageView) params[0];
                String pathHitem = (String) params[1];
                return ThumbnailUtils.extractThumbnail(BitmapFactory
                        .decodeFile(pathHitem), 64, 64);
            }

            @Override
            public void onPostExecute(final Bitmap bitmap) {
                // A null bitmap from the background step falls back to the generic image drawable,
                // so the view never keeps a stale picture from an earlier load.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.file_jpg);
                }
            }
        }.execute(imageView, path);
    }

    /**
     * Accepts only readable, non-hidden regular files of a known document, image, audio, video,
     * archive or APK type. Any path with a segment that starts with a dot, and anything inside or
     * equal to an "Android" folder, is rejected. For example "/sdcard/.thumbs/a.jpg" and
     * "/sdcard/Android/data/x.jpg" are both excluded.
     */
    public static boolean checkValidFileToManage(File file) {
        String fileName = file.getName();

        String fileParentPatch = file.getAbsolutePath();
        return file.isFile() && file.canRead()
                && !file.isHidden()
                && !fileParentPatch.contains("/.")
                && !fileParentPatch.contains("/Android/")
                && !fileParentPatch.endsWith("/Android")
                && (Utils.isDocumentFile(fileParentPatch) || Utils.isImageFile(fileParentPatch)
                || Utils.isMusicFile(fileParentPatch) || Utils.isVideoFile(fileParentPatch)
                || Utils.isZipFile(fileParentPatch) || Utils.isAPKFile(fileParentPatch)
        );

    }

    /**
     * Applies the same hidden-path and Android-folder exclusions as checkValidFileToManage, but to
     * readable directories and with no type filter.
     */
    public static boolean checkValidDirectoryToManage(File file) {
        String fileParentPatch = file.getAbsolutePath();
        return file.isDirectory()
                && file.canRead()
                && !file.isHidden()
                && !fileParentPatch.contains("/.")
                && !fileParentPatch.contains("/Android/")
                && !fileParentPatch.endsWith("/Android");

    }

    /**
     * Collects regular-file paths depth first with an explicit stack instead of recursion. A file
     * argument yields just itself, while a folder yields every regular file beneath it and never
     * the directories themselves. For "/x/A" holding "1.jpg" and "sub/2.jpg" the result is those
     * two file paths.
     */
    public static List<String> getAllFileRecusiveInFolder(String fileOrFolderPath) {
        final List<String> pathList = new ArrayList<>();

        final Stack<File> tmp = new Stack<>();
        File fileOrFolder = new File(fileOrFolderPath);
        if (fileOrFolder.isFile()) {
            pathList.add(fileOrFolderPath);
        } else {
            tmp.push(fileOrFolder);
        }
        // loop to get all file
        while (!tmp.isEmpty()) {
            final File file = tmp.pop();
            File[] listFile = file.listFiles();
            for (File fil : listFile) {
                if (fil.isDirectory()) {
                    tmp.push(fil);
                } else if (fil.isFile()) {
                    pathList.add(fil.getPath());
                }
            }
        }
        return pathList;
    }

    /**
     * Builds a FileInfo from the absolute path, the name and a creation time formatted with the
     * system date-time pattern, then copies over the last-modified time and the directory flag.
     */
    public static FileInfo getFileInfo(File file, Context context) {

        FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), file.getName(),
                Utils.getTimeCreateFile(file.getPath(), Utils.getDateTimeFormatSystem(context)));
        fileInfo.modifyTime = file.lastModified();
        if (file.isDirectory()) {
            fileInfo.isDirectory = true;
        } else {
            fileInfo.isDirectory = false;
        }
        return fileInfo;

    }

    /**
     * Returns 0 for a null or empty path and the length for a regular file. For a folder it adds
     * up file lengths recursively. Any exception, for example listFiles returning null for a
     * missing or unreadable folder, is swallowed and the sum gathered so far is returned, so a
     * missing path gives 0.
     */
    public static long getFileSize(String filePath) {
        long size = 0L;
        if (filePath == null || filePath.isEmpty()) {
            return size;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            return file.length();
        }
        try {
            File[] list = file.listFiles();
            for (File item : list) {
                size += item.isFile() ? item.length() : getFileSize(item.getPath());
            }
        } catch (Exception ignore) {

        }

        return size;
    }

    /**
     * Returns the last segment of the SD card root, for example "ABCD-1234" for
     * "/storage/ABCD-1234".
     */
    public static String getSdcardName(Context context) {
        String path = getPathSDCard(context);
        if (path == null) {
            return "";
        }
        File sdCard = new File(path);
        return sdCard.getName();
    }

    /**
     * Finds the root of a removable volume. The first element of getExternalFilesDirs is always
     * primary storage, so the loop starts at index 1. Each app-specific directory is cut back at
     * "/Android/data/". For example "/storage/ABCD-1234/Android/data/pkg/files" becomes
     * "/storage/ABCD-1234". Returns "" when nothing is found or any step throws, never null.
     */
    public static String getPathSDCard(Context context) {
        try {
            // The result of the fixed-path probe is not returned. It only records its last segment
            // under SDCARD_NAME, which getTargetSDCard then uses when splitting paths.
            String popularCase = getPopularCase();
            if (!popularCase.isEmpty()) {
                File externalSdCard = new File(popularCase);
                if (externalSdCard.length() != 0) {
                    try {
                        String[] list = popularCase.split("\\/");
                        CommonUtils.AppUtils.put(context, SDCARD_NAME, list[list.length - 1]);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
            File[] externalSdCards = ContextCompat.getExternalFilesDirs(context, null);
            if (externalSdCards.length >= 2) {
                // Each later directory is app-specific on a secondary volume, so cutting it at
                // "/Android/data/" yields the volume root.
                for (int i = 1; i < externalSdCards.length; i++) {
                    if (externalSdCards[i] != null) {
                        String sdCardPath = externalSdCards[i].getPath();
                        int ind = sdCardPath.indexOf("/Android/data/");
                        sdCardPath = sdCardPath.substring(0, ind);
                        File externalSdCard = new File(sdCardPath);
                        if (externalSdCard.length() != 0) {
                            try {
                                String[] list = sdCardPath.split("\\/");
                                // The card name is stored before returning so that getTargetSDCard
                                // splits paths on the same segment that was just found.
                                CommonUtils.AppUtils.put(context, SDCARD_NAME, list[list.length - 1]);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                            return sdCardPath.substring(0, ind);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return "";
    }

    /**
     * Probes well-known removable-storage mount points. The SECONDARY_STORAGE environment variable
     * is tried first, then the fixed list in order, and the first path that exists wins. The
     * method returns "" when nothing exists.
     */
    @SuppressLint("SdCardPath")
    public static String getPopularCase() {
        File externalSdCard = new File(System.getenv("SECONDARY_STORAGE") == null ? "" : System.getenv("SECONDARY_STORAGE"));
        if (externalSdCard.exists()) {
            return externalSdCard.getAbsolutePath();

        }
        String[] possibleRoots = new String[]{
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd"
        };
        // Each candidate is tested on its own try, so an exception on one path is logged and the
        // search moves on to the next entry.
        for (String possibleRoot : possibleRoots) {
            try {
                File file = new File(possibleRoot);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
        return "";
    }

    /**
     * True only when a ".nomedia" marker file exists directly inside the folder. Any exception is
     * treated as no marker.
     */
    public static boolean containNomediaFile(String folderPath) {
        boolean result = false;
        try {
            File checkFile = new File(folderPath, ".nomedia");
            result = checkFile.exists();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Recursive folder total used to set mTotalSize before a folder copy. Unlike getFileSize it
     * has no try block, so a null listing propagates and ends the caller's copy through its catch.
     */
    private long getFolderSize(File dir) {
        long size = 0;
        File[] list = dir.listFiles();
        for (File file : list) {
            if (file.isFile()) {
                size += file.length();
            } else
                size += getFolderSize(file);
        }
        return size;
    }

    /**
     * Deletes children before their parent, because a directory can only be removed once it is
     * empty. The boolean from delete is not checked, so a failure leaves the entry in place with
     * no report.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        try {
            fileOrDirectory.delete();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Delegates to MediaStoreUtils. The Uri overload below broadcasts a scan request instead.
     */
    public static void addToMediaStore(Context ctx, String path) {
        MediaStoreUtils.addToMediaStore(ctx, path);
    }

    /**
     * Deletes MediaStore rows whose DATA column equals the path, choosing the images, audio, video
     * or generic files table by extension. A path of any other type leaves MediaStore untouched.
     */
    public static void removeFromMediaStore(Context mContext, String path) {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (Utils.isImageFile(path)) {
            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } else if (Utils.isMusicFile(path)) {
            contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } else if (Utils.isVideoFile(path)) {
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } else if (Utils.isDocumentFile(path)) {
            contentResolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{path});

        }
    }

    /**
     * Matches the MediaStore row by canonical path first, falling back to the absolute path when
     * the canonical one cannot be built. The absolute path is tried as a second delete only when
     * nothing matched and it differs from the canonical one, as it does when the path goes through
     * a symlink.
     */
    public static void deleteFileInSDCardFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    public static ActionMessageObject extractFile7ZToSdcardV21(Context context, String filePath, String desPath) {
        try {

            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));

            String path = getTargetSDCard(context, filePath);
            if (!path.isEmpty()) {
                String[] list = path.split("\\/");
                for (String subFolder : list) {
                    DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                    if (subTreeDoc == null) { // if is not exists
                        treeDocument = treeDocument.createDirectory(subFolder);
                    } else {
                        treeDocument = subTreeDoc;
                    }
                }
            }
            DocumentFile fileTreeDocument = treeDocument.createFile("*/*", filePath);
            OutputStream destination = context.getContentResolver().openOutputStream(fileTreeDocument.getUri(), "w");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new ActionMessageObject(true, context.getString(R.string.message_extract_success));
    }

    /**
     * Case-sensitive suffix test, so "a.7z" matches and "a.7Z" does not.
     */
    public static boolean is7ZFile(String zipFilePath) {
        String extension = ".7z";
        if (zipFilePath.endsWith(extension)) {
            return true;
        }
        return false;
    }

    /**
     * The zip is written into a document found or created at the destination's relative path under
     * the stored tree. Missing intermediate segments are created as directories, and a missing
     * last segment is created as the file itself, so an existing document with that name is reused
     * and overwritten through mode "w".
     */
    public ActionMessageObject zipMultiFileToSDCardV21(Context context, List<String> paths, String zipFilePath) {
        File zipFile = new File(zipFilePath);
        DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));

        String path = getTargetSDCard(context, zipFilePath);
        if (!path.isEmpty()) {
            String[] list = path.split("\\/");
            for (int i = 0; i < list.length; i++) {
                String subFolder = list[i];
                DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                if (subTreeDoc == null) { // if is not exists
                    treeDocument = i < list.length - 1 ? treeDocument.createDirectory(subFolder) : treeDocument.createFile("*/*", subFolder);
                } else {
                    treeDocument = subTreeDoc;
                }
            }
        }
        DocumentFile fileTreeDocument = treeDocument;
        try {
            // The running size starts at 1 so the progress division below can never divide by
            // zero, even when every source is empty. For sources of 300 and 700 bytes the size is
            // 1001.
            long size = 1;

            for (String f : paths) {
                size += getFileSize(f);
            }
            long count = 0;
            // Opens the progress state for this operation. finishAction in the finally below
            // closes it whether zipping succeeds or throws.
            ActionWithFileState.startAction(context, 3);
            OutputStream destination = context.getContentResolver().openOutputStream(fileTreeDocument.getUri(), "w");
            try {
                ZipOutputStream zipOutputStream = new ZipOutputStream((destination));
                // Reassigning destination to the zip stream makes the finally close finish the
                // zip's central directory and then close the underlying document stream in one
                // call.
                destination = zipOutputStream;
                for (int i = 0; i < paths.size(); i++) {
                    // Progress is reported before each item is added, so with items of 300 and 700
                    // bytes the updates read 0 and then 100*300/1001 = 29. No 100 update is sent
                    // from here.
                    ActionWithFileState.updateProgress(context, (100 * count) / size, paths.get(i));
                    count += getFileSize(paths.get(i));
                    addTreeFileToZip("", paths.get(i), zipOutputStream);
                }
                MediaStoreUtils.addToMediaStore(context, zipFile.getAbsolutePath());
            } finally {
                ActionWithFileState.finishAction(context);
                destination.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
        }

        return new ActionMessageObject(true, context.getString(R.string.message_zip_success));

    }

    /**
     * Opens a new FileOutputStream on the target, which truncates an existing file, and copies the
     * whole stream into it.
     */
    public static void copyExtractFile(InputStream inputStream, File file) throws IOException {
        copyAndCloseOutput(inputStream, new FileOutputStream(file));
    }

    /**
     * Copies the stream into outputStream in 1 KB chunks until end of stream, for the extract to a
     * local file and to the SD card. outputStream is always closed; the input stays open.
     */
    private static void copyAndCloseOutput(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buff = new byte[1024];
            int n;
            while ((n = inputStream.read(buff)) >= 0) {
                outputStream.write(buff, 0, n);
            }
        } finally {
            outputStream.close();
        }
    }

    /**
     * Writes a file's bytes into the zip entry currently open on zipOutputStream, so the caller
     * must call putNextEntry first. The file input is closed here and the zip stream is left open
     * for further entries.
     */
    public static void writeFileOutPutStream(File file, ZipOutputStream zipOutputStream) throws IOException {
        InputStream inputStream = new FileInputStream(file);

        try {
            byte[] buff = new byte[1024];
            int n;
            while ((n = inputStream.read(buff)) >= 0) {
                zipOutputStream.write(buff, 0, n);
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * The File argument is the folder the entry belongs in. Its relative path is walked and
     * missing folders are created, then a new document named after the entry's last segment
     * receives the data, for example "b.txt" for entry "a/b.txt". Any failure is rethrown as a
     * RuntimeException so the extracting caller's catch reports it.
     */
    public static void copyExtractFileToSdcardV21(Context context, InputStream inputStream, String entryName, File file) {
        try {

            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));

            String path = getTargetSDCard(context, file.getAbsolutePath());
            if (!path.isEmpty()) {
                String[] list = path.split("\\/");
                for (String subFolder : list) {
                    DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                    if (subTreeDoc == null) { // if is not exists
                        treeDocument = treeDocument.createDirectory(subFolder);
                    } else {
                        treeDocument = subTreeDoc;
                    }
                }
            }
            String filename = new File(entryName).getName();
            DocumentFile fileDoc = treeDocument.createFile("*/*", filename);
            copyAndCloseOutput(inputStream, context.getContentResolver().openOutputStream(fileDoc.getUri(), "w"));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Decided only from the stored string: the result is true when the device runs API 21 or later
     * and a non-empty "TREE_URI" has been saved. A null context is reported as no permission.
     */
    public static boolean isHavePermissionWithTreeUri(Context context) {
        if (context == null) {
            AppLogger.error("Permission deny");
            return false;
        }
        String rootPath = CommonUtils.AppUtils.get(context.getApplicationContext(), "TREE_URI", (String) null);
        AppLogger.error("Root Path : " + rootPath);
        boolean permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !(rootPath == null || rootPath.isEmpty());
        if (permission) {
            AppLogger.error("Has Permission");
        } else {
            AppLogger.error("Permission deny");
        }
        return permission;
    }

    /**
     * Returns the path after the stored card name without its leading separator. With the name
     * "ABCD-1234", the path "/storage/ABCD-1234/Music/a.mp3" gives index 9, the substring from 9 +
     * 9 = 18 is "/Music/a.mp3", and dropping the first character leaves "Music/a.mp3". The card
     * root itself gives "".
     */
    public static String getTargetSDCard(Context context, String path) {
        try {
            String sdcardName = CommonUtils.AppUtils.get(context, SDCARD_NAME, "extSdCard");
            int ind = path.indexOf(sdcardName);
            String targetPath = "";
            try {
                targetPath = path.substring(ind + sdcardName.length()).trim();
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
            // substring(1) removes the separator between the card name and the relative path. An
            // empty remainder is returned as it is, which callers read as the tree root.
            return targetPath.length() > 0 ? targetPath.substring(1).trim() : targetPath;

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return "";
    }

    public static boolean isFileExitedInSDCardV21(Context context, String path) {
        try {
            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));
            String targetPath = getTargetSDCard(context, path);
            if (!targetPath.isEmpty()) {
                String[] list = targetPath.split("\\/");
                for (String subFolder : list) {
                    DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                    treeDocument = subTreeDoc;
                }
            }
            // The answer comes from java.io File.exists on the full path, not from the document
            // walk above it.
            File file = new File(path);
            return file.exists();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Before building anything, the name has its slashes removed and is checked through
     * isFileExitedInSDCardV21. The walk then treats every segment of the relative path as a folder
     * and creates any that are missing, so the final segment becomes the new folder. Missing
     * parents along the way are created as well.
     */
    public static ActionMessageObject createFolderSDCardV21(Context context, String fileName, String parentDir) {
        try {
            if (isFileExitedInSDCardV21(context, parentDir + "/" + fileName.replaceAll("/", ""))) {
                return new ActionMessageObject(false, context.getString(R.string.txt_folder_exist));
            }
            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));
            String path = getTargetSDCard(context, parentDir + "/" + fileName.replaceAll("/", ""));
            if (!path.isEmpty()) {
                String[] list = path.split("\\/");
                for (String subFolder : list) {
                    DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                    if (subTreeDoc == null) { // if is not exists
                        treeDocument = treeDocument.createDirectory(subFolder);
                    } else {
                        treeDocument = subTreeDoc;
                    }
                }
            }

            // A null document means a createDirectory call returned null. That is reported as
            // failure rather than success.
            if (treeDocument != null) {
                return new ActionMessageObject(true, context.getString(R.string.lbl_create_folder_success));
            } else {
                return new ActionMessageObject(false, context.getString(R.string.message_create_folder_failed));
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return new ActionMessageObject(false, context.getString(R.string.message_create_folder_failed));
        }
    }

    /**
     * Reaches the document for the existing path without creating anything. A missing segment is
     * reported as a permission error, since only an unreachable tree is expected to cause it. The
     * rename happens in place on that document.
     */
    public static ActionMessageObject renameFileSDCardV21(Context context, String newName, String path) {
        try {
            String filePath = getTargetSDCard(context, path);
            File oldFile = new File(path);
            File newFile = new File(oldFile.getParent(), newName);
            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));
            if (!filePath.isEmpty()) {
                String[] list = filePath.split("\\/");
                for (String subFolder : list) {
                    DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                    if (subTreeDoc == null) { // if is not exists
                        return new ActionMessageObject(false, context.getString(R.string.message_permission_denied));
                    } else {
                        treeDocument = subTreeDoc;
                    }
                }
            }
            if (treeDocument.renameTo(newName)) {
                // Only this single path is swapped in MediaStore. Unlike renameFile on regular
                // storage, files inside a renamed folder are not re-indexed one by one.
                MediaStoreUtils.removeFromMediaStore(context, path);
                MediaStoreUtils.addToMediaStore(context, newFile.getPath());
                return new ActionMessageObject(true, context.getString(R.string.message_rename_success));
            } else
                return new ActionMessageObject(false, context.getString(R.string.message_rename_failed_to) + newName);

        } catch (Exception ex) {
            AppLogger.logException(ex);
            return new ActionMessageObject(false, context.getString(R.string.message_rename_failed_to) + newName);
        }
    }

    public ActionMessageObject zipFileToSDCardV21(Context context, String filePath, String desPath) {
        File zipFile = new File(desPath);
        File desFile = new File(filePath);
        DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));

        String path = getTargetSDCard(context, desPath);
        if (!path.isEmpty()) {
            String[] list = path.split("\\/");
            for (String subFolder : list) {
                DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                if (subTreeDoc == null) { // if is not exists
                    treeDocument = treeDocument.createFile("*/*", subFolder);
                } else {
                    treeDocument = subTreeDoc;
                }
            }
        }
        DocumentFile fileDoc = treeDocument.findFile(desFile.getName());
        if (fileDoc != null) {
            return new ActionMessageObject(false, context.getString(R.string.message_copy_file_exist_destination) + desFile.getName());
        }
        DocumentFile fileTreeDocument = treeDocument;
        try {
            OutputStream destination = context.getContentResolver().openOutputStream(fileTreeDocument.getUri(), "w");
            try {
                ZipOutputStream zipOutputStream = new ZipOutputStream((destination));
                // As in zipMultiFileToSDCardV21, closing destination after this reassignment
                // finishes the archive and closes the document stream together.
                destination = zipOutputStream;

                addTreeFileToZip("", filePath, zipOutputStream);
                MediaStoreUtils.addToMediaStore(context, zipFile.getAbsolutePath());
            } finally {
                destination.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new ActionMessageObject(true, context.getString(R.string.message_zip_success));

    }

    /**
     * Refuses to run when the destination already exists. Each entry is resolved under it and
     * checked with isInsideFolder, and names that escape the destination, such as "../x", are
     * skipped. Directory entries go through createFolder, which again picks the SD card path, and
     * file entries are streamed through copyExtractFileToSdcardV21. Any failure, including that
     * method's RuntimeException, becomes the cannot-read message, and the ZipFile is closed in
     * every case.
     */
    private ActionMessageObject extractFileToSdcardV21(Context context, File zipFile, File destFile) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            if (destFile.exists()) {
                return new ActionMessageObject(false, context.getString(R.string.txt_file_exist));
            }

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                File file = new File(destFile, entry.getName());
                if (!isInsideFolder(destFile, file)) {
                    AppLogger.error("Skip entry outside destination: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    // if the entry is a directory, make the directory
                    createFolder(context, destFile.getPath(), entry.getName());
                } else {
                    InputStream is = zip.getInputStream(entry);
                    try {
                        copyExtractFileToSdcardV21(context, is, entry.getName(), file.getParentFile());
                    } finally {
                        is.close();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ActionMessageObject(false, context.getString(R.string.message_cannot_read_file));
        } finally {
            closeZip(zip);
        }
        return new ActionMessageObject(true, context.getString(R.string.message_extract_success));
    }

    /**
     * Shows a toast directly when already on the main thread. From another thread the toast is
     * posted through runOnUiThread only when the context is an Activity, and otherwise the message
     * is dropped.
     */
    public static void showToastWithActionFile(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CommonUtils.AppUtils.toast(context, message);
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.AppUtils.toast(context, message);
                }
            });
        }
    }

    /**
     * Sets the flag first so copyInChunks and copyFolder stop at their next check. It then closes
     * any open channels, which makes a transferTo blocked on another thread fail with an
     * exception, so the copy in progress ends in its catch. Errors while closing are only logged.
     */
    public void cancelTransfer() {
        cancel = true;
        try {
            if (inChannel != null) {
                inChannel.close();
                inChannel = null;
            }
            if (outChannel != null) {
                outChannel.close();
                outChannel = null;
            }
        } catch (Exception ignore) {
            AppLogger.logException(ignore);
        }
    }

    /**
     * Lists the visible, readable regular files directly inside the path, without descending into
     * subfolders. The result is null when the path does not exist.
     */
    private File[] getAllFileInPath(String destinationPath) {
        File file = new File(destinationPath);
        if (!file.exists()) {
            return null;
        }
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                File sel = new File(dir, filename);
                return sel.isFile() && !sel.isHidden() && sel.canRead();
            }
        };

        return file.listFiles(filter);
    }

    /**
     * Non-recursive listing filtered by a category string: "document", "image", "video", "audio",
     * "compress", "app" or "folder". Each category except "folder" uses the matching suffix check
     * below, and "folder" accepts every visible readable regular file. An unknown category matches
     * nothing and gives an empty array, and a missing path gives null.
     */
    private File[] getAllFileInPathByType(String destinationPath, final String contentType) {
        File file = new File(destinationPath);
        if (!file.exists()) {
            return null;
        }
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                File sel = new File(dir, filename);
                if (sel.exists() && sel.isFile() && !sel.isHidden() && sel.canRead()) {
                    if (contentType.equals("document") && isDocumentFile(filename)) {
                        return true;
                    }
                    if (contentType.equals("image") && isImageFile(filename)) {
                        return true;
                    }
                    if (contentType.equals("video") && isVideoFile(filename)) {
                        return true;
                    }
                    if (contentType.equals("audio") && isMusicFile(filename)) {
                        return true;
                    }
                    if (contentType.equals("compress") && isZipFile(filename)) {
                        return true;
                    }
                    if (contentType.equals("app") && isAPKFile(filename)) {
                        return true;
                    }
                    if (contentType.equals("folder")) {
                        return true;
                    }
                }

                return false;
            }
        };

        return file.listFiles(filter);
    }

    /**
     * Adds up file lengths for the type-filtered copy and move totals. A null array gives 0, and a
     * failing entry is logged and skipped.
     */
    private long getTotalSize(File[] files) {
        long totalSize = 0;
        if (files != null) {
            for (File file : files) {
                try {
                    totalSize += file.length();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }

            }
        }
        return totalSize;
    }

    /**
     * Visible, readable subdirectories directly under the path, used by copyFolder to recurse. The
     * result is null when the path does not exist.
     */
    private File[] getAllFolderInPath(String destinationPath) {
        File file = new File(destinationPath);
        if (!file.exists()) {
            return null;
        }
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                File sel = new File(dir, filename);
                return sel.isDirectory() && !sel.isHidden() && sel.canRead();
            }
        };
        return file.listFiles(filter);
    }

    /**
     * Lower-cases the path before the suffix test, so ".APK" also matches. The other checks below
     * compare suffixes from the TypesFile arrays exactly, including case.
     */
    private boolean isAPKFile(String path) {
        return path.toLowerCase().endsWith(".apk");
    }

    /**
     * True when the path ends with any suffix in TypesFile.documents. A path ending in a suffix
     * that differs only in case does not match.
     */
    private boolean isDocumentFile(String path) {
        for (int i = 0; i < TypesFile.documents.length; i++) {
            if (path.endsWith(TypesFile.documents[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean isZipFile(String path) {
        for (int i = 0; i < TypesFile.zips.length; i++) {
            if (path.endsWith(TypesFile.zips[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isImageFile(String path) {
        for (int i = 0; i < TypesFile.images.length; i++) {
            if (path.endsWith(TypesFile.images[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isMusicFile(String path) {
        for (int i = 0; i < TypesFile.audios.length; i++) {
            if (path.endsWith(TypesFile.audios[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isVideoFile(String path) {
        for (int i = 0; i < TypesFile.videos.length; i++) {
            if (path.endsWith(TypesFile.videos[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * copy file or folder to destination path
     *
     * @param fileToCopy: file or folder to copy
     * @param destPath:   the destination path
     * @return the result of the copy
     */
    public ActionMessageObject copyFileOrFolder(Context mContext, File fileToCopy, String destPath) {
        // Resolves to whichever of copyFolder or copyFile runs. On the error paths the method
        // returns directly and response is never read.
        ActionMessageObject response;
        try {
            if (mContext == null) {
                return new ActionMessageObject(false, "Context is NULL");
            }

            // The tree-URI permission is only checked here on API 21 and up. copyFile repeats the
            // same test before it takes the DocumentFile path.
            if (isSDCardPath(mContext, destPath)) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    if (!isHavePermissionWithTreeUri(mContext)) {
                        return new ActionMessageObject(false, mContext.getString(R.string.message_need_sdcard_access_permission));
                    }
                }
            }
            // Refuses to copy a folder into itself or into its own subtree. With a source of
            // "/a/b", the destinations "/a/b" and "/a/b/c" are rejected. "/a/bc" passes because
            // the prefix test adds a trailing slash.
            if (fileToCopy.toString().length() <= destPath.length()) {
                if (destPath.equals(fileToCopy.getAbsolutePath()) || destPath.startsWith(fileToCopy.getAbsolutePath() + "/")) {
                    return new ActionMessageObject(false, mContext.getString(R.string.message_copy_failed));

                }
            }
            new File(destPath).exists();
            cancel = false;

            if (fileToCopy.isDirectory()) {
                // Counters are primed only when a listener is attached, because only the chunked
                // copy reads them. A folder's total is its whole recursive size.
                if (mFileTransferListener != null) {
                    mTotalSize = getFolderSize(fileToCopy);
                    mTransferred = 0;
                    mCurrentProgress = 0;
                }
                response = copyFolder(mContext, fileToCopy, destPath);
            } else {
                if (mFileTransferListener != null) {
                    mTotalSize = fileToCopy.length();
                    mTransferred = 0;
                    mCurrentProgress = 0;
                }
                response = copyFile(mContext, fileToCopy, destPath);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return new ActionMessageObject(false, mContext.getString(R.string.message_copy_failed));
        } finally {
            // The listener, and through setFileTransferListener the counters, are cleared on every
            // exit, so each call needs a listener set again first if progress is wanted.
            setFileTransferListener(null);
        }
        return response;
    }

    /**
     * Asks the media scanner by broadcast to index the URI. A failure to send is logged with the
     * URI and not reported to the caller.
     */
    public static void addToMediaStore(Context context, Uri uri) {
        try {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception ex) {
            AppLogger.error("notifyToMediaStoreAboveV24 : " + uri.toString());
            AppLogger.logException(ex);
        }
    }

    /**
     * Converts transferred bytes to a whole percentage and only notifies when it rises. With 512
     * of 2048 bytes it sends 25, and the next chunks stay silent until 26 is reached. A zero total
     * makes the division throw, which the catch logs, so no progress is sent.
     */
    private void publishProgress() {
        if (mFileTransferListener != null) {
            try {
                int percent = (int) ((mTransferred * 100) / mTotalSize);
                if (percent > mCurrentProgress) {
                    mCurrentProgress = percent;
                    mFileTransferListener.onProgress(percent);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

        }
    }

    /**
     * Copies in 1 KB chunks, publishing progress and stopping at a cancel; both streams are closed
     * even when a read or write fails.
     */
    private void copyInChunks(InputStream in, OutputStream out) throws IOException {
        try {
            int read;
            byte[] buf = new byte[1024];
            while ((read = in.read(buf)) != -1) {
                // Cancel is checked after a chunk has been read but before it is written, so a
                // cancelled copy stops with that chunk unwritten.
                if (cancel) {
                    break;
                }
                out.write(buf, 0, read);
                mTransferred += read;
                publishProgress();
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * copy file to destPath
     *
     * @param fsFilePathToCopy: file to copy
     * @param destPath:         destination path
     */

    public ActionMessageObject copyFile(Context context, File fsFilePathToCopy, String destPath) {
        try {
            // Builds the final destination path with exactly one separator between folder and
            // name, so "/d/" and "/d" both give "/d/x.txt" for "x.txt".
            String dest = destPath.endsWith("/") ? (destPath + fsFilePathToCopy.getName()) : (destPath + "/" + fsFilePathToCopy.getName());
            // Stops the observer from tracking the destination before it is written, for both the
            // regular and the SD card branch.
            ObserverService.untrackPath(context, dest);
            cancel = false;
            // On API 21 and up, a destination on the SD card always goes through the DocumentFile
            // path. The java.io code below only runs for regular storage or older devices.
            if (isSDCardPath(context, destPath)) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    if (isHavePermissionWithTreeUri(context)) {
                        return copyFileToSDCardV21(context, fsFilePathToCopy, destPath);
                    } else {
                        return new ActionMessageObject(false, context.getString(R.string.message_need_sdcard_access_permission));
                    }
                }
            }
            if (!fsFilePathToCopy.exists()) {
                return new ActionMessageObject(false, context.getString(R.string.lbl_file_does_not_exist));
            }
            //destination file
            File destinationFile = new File(destPath, fsFilePathToCopy.getName());
            // On regular storage an existing destination is not refused. createNewFile leaves it
            // in place and the FileOutputStream below truncates it, so the file is overwritten.
            destinationFile.createNewFile();

            if (mFileTransferListener != null) {
                copyInChunks(new FileInputStream(fsFilePathToCopy), new FileOutputStream(destinationFile));
            } else {

                //open channel to read
                inChannel = new FileInputStream(fsFilePathToCopy).getChannel();

                //open channel to write
                outChannel = new FileOutputStream(destinationFile).getChannel();

                try {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } finally {
                    // Both channels are closed and their fields nulled even when transferTo
                    // throws, so a later cancelTransfer finds nothing left to close.
                    if (inChannel != null) {
                        inChannel.close();
                        inChannel = null;
                    }
                    if (outChannel != null) {
                        outChannel.close();
                        outChannel = null;
                    }
                }
            }
            MediaStoreUtils.addToMediaStore(context, destinationFile.getAbsolutePath());

        } catch (Exception ex) {
            ex.printStackTrace();

            return new ActionMessageObject(false, context.getString(R.string.message_copy_failed));
        }
        return new ActionMessageObject(true, context.getString(R.string.txt_copy_success));
    }

    /**
     * Walks the destination folder's relative path, creating missing folders. An existing document
     * with the same name is refused, unlike the overwrite on regular storage. A new document is
     * created and written either by chunks for progress or through a channel on the descriptor
     * from openFileDescriptor.
     */
    private ActionMessageObject copyFileToSDCardV21(Context context, File fileToCopy, String destPath) {
        try {
            String fileName = fileToCopy.getName();
            //destination file

            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));

            String path = getTargetSDCard(context, destPath);
            if (!path.isEmpty()) {
                String[] list = path.split("\\/");
                for (String subFolder : list) {
                    DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                    if (subTreeDoc == null) { // if is not exists
                        AppLogger.error("createDirectory: " + subFolder);
                        treeDocument = treeDocument.createDirectory(subFolder);
                    } else {
                        treeDocument = subTreeDoc;
                    }
                }
            }
            DocumentFile fileDoc = treeDocument.findFile(fileName);
            if (fileDoc != null) {
                AppLogger.log("File existed: " + fileName);
                return new ActionMessageObject(false, context.getString(R.string.message_copy_file_exist_destination) + fileName);
            }
            DocumentFile fileTreeDocument = treeDocument.createFile("*/*", fileName);
            cancel = false;
            if (mFileTransferListener != null) {
                copyInChunks(new FileInputStream(fileToCopy),
                        context.getContentResolver().openOutputStream(fileTreeDocument.getUri(), "w"));
            } else {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().
                        openFileDescriptor(fileTreeDocument.getUri(), "w");
                // The descriptor belongs to parcelFileDescriptor, which is closed only after both
                // channels in the finally below.
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                //open channel to read
                inChannel = new FileInputStream(fileToCopy).getChannel();

                //open channel to write
                outChannel = new FileOutputStream(fileDescriptor).getChannel();
                try {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                        inChannel = null;
                    }
                    if (outChannel != null) {
                        outChannel.close();
                        outChannel = null;
                    }
                    parcelFileDescriptor.close();
                }
            }

            // MediaStore is given the java.io form of the destination path, not the document URI.
            MediaStoreUtils.addToMediaStore(context, destPath.endsWith("/") ? (destPath + fileName) : (destPath + "/" + fileName));
        } catch (FileNotFoundException ex) {
            return new ActionMessageObject(false, context.getString(R.string.message_copy_failed));
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return new ActionMessageObject(false, context.getString(R.string.message_copy_failed));
        }
        return new ActionMessageObject(true, context.getString(R.string.txt_copy_success));

    }

    /**
     * copy all folder and file to destPath
     */
    private ActionMessageObject copyFolder(Context context, File fsFolderPathToCopy, String destPath) {
        // The failure result is prepared up front and returned by every early exit below.
        ActionMessageObject response = new ActionMessageObject(false, context.getString(R.string.message_copy_failed));
        try {
            // Checking cancel at the start of each recursive call stops the walk from entering
            // further subfolders after a cancel.
            if (cancel) {
                return new ActionMessageObject(false, context.getString(R.string.message_action_cancel));
            }
            //destination file
            File destinationFolder = new File(destPath, fsFolderPathToCopy.getName());

            // An existing destination folder is merged into. Only a missing one is created,
            // through createFolder, which also handles the SD card case.
            if (!destinationFolder.exists()) {
                if (!createFolder(context, destPath, fsFolderPathToCopy.getName()).isSuccess()) {
                    return response;
                }
            }
            // Files are copied before subfolders. A recursive copyFolder handles each subfolder
            // under the new destination folder.
            File[] fileToCopys = getAllFileInPath(fsFolderPathToCopy.getPath());
            File[] folderToCopy = getAllFolderInPath(fsFolderPathToCopy.getPath());
            if (fileToCopys != null) {
                for (File fil : fileToCopys) {
                    //copy each file in folder
                    if (!cancel && !copyFile(context, fil, destinationFolder.getPath()).isSuccess()) {
                        //copy failed
                        return response;
                    }
                }
            }

            if (folderToCopy != null) {
                for (File fil : folderToCopy) {
                    if (!cancel && !copyFolder(context, fil, destinationFolder.getPath()).isSuccess()) {
                        //copy failed
                        return response;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return response;
        }
        return new ActionMessageObject(true, context.getString(R.string.txt_copy_success));
    }

    /**
     * Sets up the counters like copyFileOrFolder, but without the self-copy guard, the permission
     * check or clearing the listener. On regular storage copyFile overwrites destination files of
     * the same name.
     */
    private ActionMessageObject replaceCopy(Context context, String destPath, File fileToCopy) {
        cancel = false;
        ActionMessageObject response;
        if (fileToCopy.isDirectory()) {
            if (mFileTransferListener != null) {
                mTotalSize = getFolderSize(fileToCopy);
                mTransferred = 0;
                mCurrentProgress = 0;
            }
            response = copyFolder(context, fileToCopy, destPath);
        } else {
            if (mFileTransferListener != null) {
                mTotalSize = fileToCopy.length();
                mTransferred = 0;
                mCurrentProgress = 0;
            }
            response = copyFile(context, fileToCopy, destPath);
        }
        return response;
    }

    /**
     * Validation runs on the name with its slashes removed, so "a/b" is accepted. On regular
     * storage mkdirs then creates both levels. An existing target returns the folder-exists
     * message instead of success.
     */
    public static ActionMessageObject createFolder(Context context, String parentPath, String folderName) {
        boolean validateName = isValidName(folderName.replace("/", ""));
        if (!validateName) {
            Log.d("jdoe", "validateName: " + validateName);
            return new ActionMessageObject(false,
                    context.getString(R.string.message_create_failed) + folderName);
        }
        //if can not create folder at SDCARD using standard
        if (isSDCardPath(context, parentPath)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (isHavePermissionWithTreeUri(context)) {
                    return createFolderSDCardV21(context, folderName, parentPath);
                } else {
                    return new ActionMessageObject(false, context.getString(R.string.message_need_sdcard_access_permission));
                }
            }
        }
        try {
            File file = new File(parentPath, folderName);
            if (file.exists())
                return new ActionMessageObject(false, context.getString(R.string.txt_folder_exist));
            boolean status = file.mkdirs();

            if (status)
                return new ActionMessageObject(true, context.getString(R.string.lbl_create_folder_success));
            else {
                return new ActionMessageObject(false,
                        context.getString(R.string.message_create_folder_failed));
            }

        } catch (Exception ex) {
            return new ActionMessageObject(false,
                    context.getString(R.string.message_create_folder_failed));
        }
    }

    /**
     * An SD card path on API 21 and up returns from the SD branch before isValidName and the
     * existence checks below run. On regular storage the name is validated, the source must exist
     * and the target must not, before java.io renameTo is attempted.
     */
    public static ActionMessageObject renameFile(final Context context, String newName, String path) {
        AppLogger.error("Path : " + path);

        if (isSDCardPath(context, path)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                AppLogger.error("SDCard : " + path);
                if (isHavePermissionWithTreeUri(context)) {
                    AppLogger.error("Has Permission");
                    return renameFileSDCardV21(context, newName, path);
                } else {
                    return new ActionMessageObject(false, context.getString(R.string.message_need_sdcard_access_permission));
                }

            }

        }
        File fileSource = new File(path);

        boolean validateName = isValidName(newName);
        if (!validateName) {
            AppLogger.error("invalid name");
            return new ActionMessageObject(false, context.getString(R.string.message_rename_failed_to) + newName);
        }
        if (!fileSource.exists()) {
            AppLogger.error("File From not exist");
            return new ActionMessageObject(false, context.getString(R.string.lbl_file_does_not_exist));
        }
        try {
            File fileDest = new File(fileSource.getParent(), newName);

            if (fileDest.exists()) {
                AppLogger.error("File To exist");

                return new ActionMessageObject(false, context.getString(R.string.txt_file_exist));
            }
            // The file list is taken before the rename, because once the rename is done the old
            // paths no longer exist and cannot be listed.
            List<String> fileRemoved = FileUtils.getAllFileRecusiveInFolder(fileSource.getPath());
            boolean status = fileSource.renameTo(fileDest);
            if (status) {
                // After the rename, every old path is removed from MediaStore and every new path
                // is added. Renaming "/x/A" to "B" removes "/x/A/1.jpg" and adds "/x/B/1.jpg".
                List<String> fileAdded = FileUtils.getAllFileRecusiveInFolder(fileDest.getPath());
                for (String file : fileRemoved) {
                    MediaStoreUtils.removeFromMediaStore(context, file);
                }
                for (String file : fileAdded) {
                    MediaStoreUtils.addToMediaStore(context, file);
                }
                AppLogger.error("rename successLoadData");
                return new ActionMessageObject(true, context.getString(R.string.message_rename_success));
            } else {
                AppLogger.error("Can not rename");
                return new ActionMessageObject(false, context.getString(R.string.message_rename_failed_to) + newName);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);

            return new ActionMessageObject(false, context.getString(R.string.message_rename_failed_to) + newName);
        }
    }

    /**
     * Copies first and deletes the source only when the copy succeeded and cancel was not set. A
     * failed or cancelled copy leaves the source untouched. If the delete fails, the copied data
     * stays at the destination and the move is still reported as failed.
     */
    public ActionMessageObject moveFileOrFolder(Context context, File sourceFolder, String destinationParentPath) {
        ActionMessageObject response = null;
        try {
            cancel = false;
            //copy to destination
            response = copyFileOrFolder(context, sourceFolder, destinationParentPath);
            //if copy success => response = true, cancel == false
            //if coppy failed => response = false, cancel == false
            //if copy cancel  => response = *, cancel == true
            if (response.isSuccess() && !cancel) {
                //delete file after copy
                response = deleteFileOrFolder(context, sourceFolder);
                if (response.isSuccess()) {
                    //delete success
                } else {
                    AppLogger.log("DELETE FAILED");
                    response = new ActionMessageObject(false, context.getString(R.string.message_move_failed));
                }
            } else {
                AppLogger.log("COPY FAILED");
                response = new ActionMessageObject(false, context.getString(R.string.message_move_failed));
            }

            if (response.isSuccess()) {
                // The source's own entry is dropped from MediaStore after a successful move, in
                // addition to any per-file removals done while deleting.
                MediaStoreUtils.removeFromMediaStore(context, sourceFolder.getAbsolutePath());
                return new ActionMessageObject(true, context.getString(R.string.message_move_success));
            } else {
                return new ActionMessageObject(false, context.getString(R.string.message_move_failed));
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return new ActionMessageObject(false, context.getString(R.string.message_move_failed));
        } finally {
            // copyFileOrFolder has already cleared the listener. This clears it once more on every
            // exit, including an early exception.
            setFileTransferListener(null);
        }
    }

    /**
     * Copies only files of one category, without subfolders, into destinationPath/<source folder
     * name>, creating that folder when missing. The progress total is the sum of the matched
     * files' sizes. A missing source folder or no matches still returns success.
     */
    public ActionMessageObject copyFilesInFolderByType(Context context, String sourcePath, String destinationPath, String contentType) {
        if (isSDCardPath(context, destinationPath)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (!isHavePermissionWithTreeUri(context)) {
                    return new ActionMessageObject(false, context.getString(R.string.message_need_sdcard_access_permission));
                }
            }
        }
        cancel = false;
        File[] filesToCopy = getAllFileInPathByType(sourcePath, contentType);
        if (filesToCopy != null && filesToCopy.length > 0) {
            if (mFileTransferListener != null) {
                mTotalSize = getTotalSize(filesToCopy);
                mTransferred = 0;
                mCurrentProgress = 0;
            }
            File sourceFile = new File(sourcePath);
            File destinationFolder = new File(destinationPath, sourceFile.getName());
            if (!destinationFolder.exists()) {
                if (!createFolder(context, destinationPath, destinationFolder.getName()).isSuccess()) {
                    return new ActionMessageObject(false, context.getString(R.string.message_copy_failed));
                }
            }

            for (File fileToCopy : filesToCopy) {
                // Once cancel is set the remaining files are skipped rather than copied. The first
                // failed copy returns the copy-failed message at once, and files copied before it
                // stay in place.
                if (!cancel && !copyFile(context, fileToCopy, destinationFolder.getPath()).isSuccess()) {
                    return new ActionMessageObject(false, context.getString(R.string.message_copy_failed));
                }
            }
        }
        setFileTransferListener(null);
        return new ActionMessageObject(true, context.getString(R.string.txt_copy_success));
    }

    /**
     * Moves files of one category one at a time, copying each and deleting it before the next. The
     * first failure returns at once, so files handled earlier are already moved. The permission
     * check here covers both the source and the destination side.
     */
    public ActionMessageObject moveFilesInFolderByType(Context context, String sourcePath, String destinationPath, String contentType) {
        if (isSDCardPath(context, destinationPath) || isSDCardPath(context, sourcePath)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (!isHavePermissionWithTreeUri(context)) {
                    return new ActionMessageObject(false, context.getString(R.string.message_need_sdcard_access_permission));
                }
            }
        }
        cancel = false;
        File[] filesToCopy = getAllFileInPathByType(sourcePath, contentType);
        File sourceFolder;
        if (filesToCopy != null && filesToCopy.length > 0) {
            if (mFileTransferListener != null) {
                mTotalSize = getTotalSize(filesToCopy);
                mTransferred = 0;
                mCurrentProgress = 0;
            }
            File sourceFile = new File(sourcePath);
            sourceFolder = new File(destinationPath, sourceFile.getName());
            if (!sourceFolder.exists()) {
                createFolder(context, destinationPath, sourceFolder.getName());
            }

            for (File fileToCopy : filesToCopy) {
                if (!cancel) {
                    //copy to destination
                    ActionMessageObject response = copyFile(context, fileToCopy, sourceFolder.getPath());
                    // Cancel is checked again after the copy, so the file that was copying when a
                    // cancel arrived is not deleted.
                    if (response.isSuccess() && !cancel) {
                        response = deleteFileOrFolder(context, fileToCopy);
                        if (response.isSuccess()) {
                            //delete success
                        } else {
                            return new ActionMessageObject(false, context.getString(R.string.message_move_failed));
                        }
                    } else {
                        return new ActionMessageObject(false, context.getString(R.string.message_move_failed));
                    }
                }
            }
        }
        setFileTransferListener(null);
        return new ActionMessageObject(true, context.getString(R.string.message_move_success));
    }

    /**
     * The delete target is normalized for the recycle bin first. Next the SD card branch is
     * chosen, and then java.io deletion runs for a file or a folder. A successful single-file
     * delete also removes its MediaStore row.
     */
    public ActionMessageObject deleteFileOrFolder(Context mContext, File fileOrFolder) {
        if (mContext == null) {
            return new ActionMessageObject(false, "Context is NULL");
        }
        // Inside the recycle bin, except its root, any nested item is mapped to its top-level
        // entry under ".dirs" or ".files", so the whole entry is deleted together. For example
        // ".../.recyclebin_toh_2/.files/abc/x" is cut to "abc/x", and its first segment gives
        // ".../.files/abc".
        if (Utils.isRecycleBin(fileOrFolder.getAbsolutePath()) && !RecycleBinHelper.isRootFolder(fileOrFolder.getAbsolutePath())) {
            String path_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/.dirs/";
            String path_file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/.files/";
            if (fileOrFolder.isDirectory()) {
                String file_temp = fileOrFolder.getAbsolutePath().replaceAll(path_dir, "");
                String path_temp[] = file_temp.split("/");
                File file_dir_root = new File(path_dir, path_temp[0]);
                fileOrFolder = file_dir_root;
            } else {
                String file_temp = fileOrFolder.getAbsolutePath().replaceAll(path_file, "");
                String path_temp[] = file_temp.split("/");
                File file_dir_root = new File(path_file, path_temp[0]);
                fileOrFolder = file_dir_root;
            }
        }

        if (isSDCardPath(mContext, fileOrFolder.getPath())) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (isHavePermissionWithTreeUri(mContext)) {
                    return deleteFileV21(mContext, fileOrFolder);
                } else {
                    return new ActionMessageObject(false, mContext.getString(R.string.message_need_sdcard_access_permission));
                }
            }
        }
        try {
            Log.d("jdoe", "deleteFiles :: " + fileOrFolder.getAbsolutePath());
            if (fileOrFolder.isDirectory()) {
                return deleteFolder(mContext, fileOrFolder);
            } else {
                // A file that no longer exists is reported as a failed delete, not as success.
                if (fileOrFolder.exists()) {
                    if (!fileOrFolder.delete()) {
                        return new ActionMessageObject(false, mContext.getString(R.string.message_delete_failed));
                    }
                    MediaStoreUtils.removeFromMediaStore(mContext, fileOrFolder.getAbsolutePath());
                    return new ActionMessageObject(true, mContext.getString(R.string.txt_delete_success));
                } else {
                    return new ActionMessageObject(false, mContext.getString(R.string.message_delete_failed));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("jdoe", "Exception");
            return new ActionMessageObject(false, mContext.getString(R.string.message_delete_failed));
        }
    }

    /*
    * delete the files of the given type in the folder
    * */
    public ActionMessageObject deleteFilesInFolderByType(Context mContext, String folderPath, String contentType) {
        // Deletes only files of one category directly inside the folder and stops at the first
        // failure. A missing folder fails, while a folder with no matching files succeeds because
        // the listing is an empty array.
        if (mContext == null) {
            AppLogger.log("Context is NULL");
            return new ActionMessageObject(false, "Context is NULL");
        }
        if (isSDCardPath(mContext, folderPath)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (!isHavePermissionWithTreeUri(mContext)) {
                    return new ActionMessageObject(false, mContext.getString(R.string.message_need_sdcard_access_permission));
                }
            }
        }

        File[] filesToDelete = getAllFileInPathByType(folderPath, contentType);
        if (filesToDelete != null) {
            for (File fileToDelete : filesToDelete) {
                ActionMessageObject response = deleteFileOrFolder(mContext, fileToDelete);
                if (response.isSuccess()) {
                    //OK continute
                } else {
                    return new ActionMessageObject(false, mContext.getString(R.string.message_delete_failed));
                }
            }
            return new ActionMessageObject(true, mContext.getString(R.string.txt_delete_success));
        } else {
            return new ActionMessageObject(false, mContext.getString(R.string.message_delete_failed));
        }

    }

    /**
     * Walks to the document for the file's relative path. Empty segments are skipped, for example
     * from doubled slashes, and a missing segment returns the not-exist message. A successful
     * delete also removes the MediaStore rows by canonical or absolute path.
     */
    private ActionMessageObject deleteFileV21(Context context, File fileDoc) {
        try {
            AppLogger.log("Path: " + fileDoc.getPath());
            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));
            String path = getTargetSDCard(context, fileDoc.getPath());
            if (!path.isEmpty()) {
                path = path.trim();
                String[] list = path.split("\\/");
                for (String subFolder : list) {
                    if (!subFolder.isEmpty()) {
                        DocumentFile subTreeDoc = treeDocument.findFile(subFolder);
                        if (subTreeDoc == null) { // if is not exists
                            return new ActionMessageObject(false, context.getString(R.string.message_delete_file_not_exist) + fileDoc.getPath());
                        }
                        treeDocument = subTreeDoc;
                    }
                }
                AppLogger.log("Delete: " + list.length);
            }
            if (treeDocument != null) {
                if (treeDocument.delete()) {
                    AppLogger.log("need Remove file in SDCard : " + treeDocument.getUri().toString());
                    deleteFileInSDCardFromMediaStore(context.getContentResolver(), fileDoc);
                    return new ActionMessageObject(true, context.getString(R.string.txt_delete_success));
                } else {
                    return new ActionMessageObject(false, context.getString(R.string.message_delete_failed));
                }
            }
        } catch (Exception ignore) {
            AppLogger.logException(ignore);
            return new ActionMessageObject(false, context.getString(R.string.message_delete_failed));
        }
        return new ActionMessageObject(false, context.getString(R.string.message_delete_failed));
    }

    /**
     * Files are removed one by one and each is dropped from MediaStore. The first file that cannot
     * be deleted stops the walk with a failure. Subfolders are handled recursively before the
     * folder itself is deleted.
     */
    private ActionMessageObject deleteFolder(Context context, File folder) {
        try {
            if (folder.exists()) {
                File[] files = folder.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFolder(context, files[i]);
                    } else {
                        if (!files[i].delete()) {
                            return new ActionMessageObject(false, context.getString(R.string.message_delete_failed));
                        }
                        MediaStoreUtils.removeFromMediaStore(context, files[i].getAbsolutePath());
                    }
                }
                // the Download folder itself is never deleted
                if (!folder.getPath().equals(Environment.getExternalStorageDirectory() + "/Download")) {
                    if (folder.delete()) {
                        return new ActionMessageObject(true, context.getString(R.string.txt_delete_success));
                    } else {
                        return new ActionMessageObject(false, context.getString(R.string.message_delete_failed));
                    }
                }
                return new ActionMessageObject(false, context.getString(R.string.message_delete_folder_dont_delete_this_folder));
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        // Reached for a folder that does not exist, or after an exception such as a null listing.
        // Both report a failed delete.
        return new ActionMessageObject(false, context.getString(R.string.message_delete_failed));
    }

    /**
     * The destination must not exist yet, so an existing folder is never merged into. Only
     * archives accepted by Utils.isZipFile are extracted on regular storage. The SD card branch is
     * chosen by the destination's location and skips that check.
     */
    public ActionMessageObject extractFile(Context context, String filePath, String desPath) {
        File zipFile = new File(filePath);
        File desFile = new File(desPath);

        if (isSDCardPath(context, desPath)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (isHavePermissionWithTreeUri(context)) {
                    return extractFileToSdcardV21(context, zipFile, desFile);
                } else {
                    return new ActionMessageObject(false, context.getString(R.string.message_need_sdcard_access_permission));
                }
            }
        }
        if (desFile.exists()) {
            return new ActionMessageObject(false, context.getString(R.string.txt_file_exist));
        }
        // The archive type is checked only on regular storage. The SD card branch above has
        // already returned without this check.
        boolean ok = Utils.isZipFile(filePath);
        if (!ok) {
            return new ActionMessageObject(false, context.getString(R.string.message_no_support_extract));
        }
        ZipFile zip = null;
        try {
            long size = FileUtils.getFileSize(filePath);
            long count = 0;
            // The archive's size on disk is the divisor for progress, so a zero-length file is
            // raised to 1 to avoid dividing by zero.
            if (size == 0) {
                size = 1;
            }

            ActionWithFileState.startAction(context, 4);
            zip = new ZipFile(zipFile);

            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = zipFileEntries.nextElement();
                // Progress is reported before the entry is counted, so the first entry always
                // shows 0.
                ActionWithFileState.updateProgress(context, (100 * count) / size, entry.getName());
                count += entry.getSize();

                File file = new File(desFile, entry.getName());
                // Each entry is resolved under the destination and checked with isInsideFolder. A
                // name such as "../x" resolves outside it and is skipped instead of written.
                if (!isInsideFolder(desFile, file)) {
                    AppLogger.error("Skip entry outside destination: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    // if the entry is a directory, make the directory
                    file.mkdirs();
                } else {
                    // if the entry is a file, write the file
                    file.getParentFile().mkdirs();
                    InputStream is = zip.getInputStream(entry);
                    try {
                        copyExtractFile(is, file);
                    } finally {
                        // we must always close the input streams
                        is.close();
                    }

                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            // finishAction is called here on failure and again after the loop on success, so the
            // progress state is closed on both paths. closeZip runs in the finally either way.
            ActionWithFileState.finishAction(context);
            return new ActionMessageObject(false, context.getString(R.string.message_cannot_read_file));
        } finally {
            closeZip(zip);
        }
        ActionWithFileState.finishAction(context);
        return new ActionMessageObject(true, context.getString(R.string.message_extract_success));
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the test. The
     * prefix carries a trailing separator, so "/d/out/a" counts as inside "/d/out" while
     * "/d/outside" does not. The folder itself also counts as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Null-safe close for the finally blocks. A close failure is logged, not thrown, so it cannot
     * replace the method's own result.
     */
    private static void closeZip(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Adds a file as a zip entry named path + "/" + file name, or recurses through addFolderToZip
     * for a directory. Nested names are built by that recursion: for folder "dir" holding
     * "sub/g.txt" the entry is "dir/sub/g.txt". The entry is left open for the next putNextEntry
     * to close.
     */
    private void addTreeFileToZip(String path, String srcFile, ZipOutputStream zip) throws IOException {
        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            addFolderToZip(path, srcFile, zip);
        } else {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(srcFile);
            try {
                zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));

                // This loop stops on a read of 0 as well as -1, unlike the >= 0 loops in the copy
                // helpers.
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * For each child, the folder's own name is appended to the entry prefix before recursing, so
     * children of "dir" under an empty prefix are named "dir/<child>". An empty folder becomes a
     * single entry ending in "/", which is how zip marks a directory.
     */
    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException {
        File folder = new File(srcFolder);
        if (folder.list().length != 0) {
            for (String fileName : folder.list()) {
                Log.d("jdoe", "filename :: compress :: 1 :: " + fileName);
                if (path.equals("")) {
                    addTreeFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
                } else {
                    addTreeFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
                }
            }
        } else {
            //no sub file in folter
            Log.d("jdoe", "filename :: compress :: 2 ::  " + folder.getName());
            zip.putNextEntry(new ZipEntry(path + "/" + folder.getName() + "/"));
        }
    }

    /**
     * The SD card branch is chosen by where the first source lies, not by the destination.
     * Otherwise the zip is written with java.io to desPath and then indexed. Any exception returns
     * the save-failed message.
     */
    public ActionMessageObject zipMultiFolderOrFile(Context context, List<String> listPath, String desPath) {
        ObserverService.untrackPath(context, desPath);
        if (isSDCardPath(context, listPath.get(0))) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (isHavePermissionWithTreeUri(context)) {
                    return zipMultiFileToSDCardV21(context, listPath, desPath);
                } else {
                    return new ActionMessageObject(false, context.getString(R.string.message_need_sdcard_access_permission));
                }
            }
        }

        try {
            zipMultiFileAndFolder(context, listPath, desPath);
            MediaStoreUtils.addToMediaStore(context, desPath);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return new ActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
        }
        return new ActionMessageObject(true, context.getString(R.string.message_zip_success));
    }

    /**
     * Total size starts at 1 so the percentage never divides by zero. For each path, progress is
     * reported from the running count before that item's size is added, and then its whole tree is
     * added to one archive. The streams are closed and finishAction is called only on the normal
     * path, so an exception leaves them to the caller's catch.
     */
    public void zipMultiFileAndFolder(Context context, List<String> listPath, String desPath) throws IOException {
        long size = 1;

        for (String f : listPath) {
            size += FileUtils.getFileSize(f);
        }
        long count = 0;
        ActionWithFileState.startAction(context, 3);
        FileOutputStream fileOutputStream = new FileOutputStream(desPath);
        ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);

        for (int i = 0; i < listPath.size(); i++) {
            ActionWithFileState.updateProgress(context, (100 * count) / size, listPath.get(i));
            count += FileUtils.getFileSize(listPath.get(i));
            addTreeFileToZip("", listPath.get(i), zipOutputStream);
        }
        zipOutputStream.flush();
        zipOutputStream.close();
        ActionWithFileState.finishAction(context);
    }

    /**
     * Replacing the listener also zeroes the three counters, so passing null both detaches
     * progress and clears any leftover totals.
     */
    public void setFileTransferListener(FileTransferListener fileTransferListener) {
        this.mFileTransferListener = fileTransferListener;
        mTotalSize = 0;
        mTransferred = 0;
        mCurrentProgress = 0;
    }

    /**
     * Both branches open the file the same way with FileInputStream. The content is read through
     * an InputStreamReader in the platform default charset, in 1000-character blocks, and one
     * newline is appended after the last block. An OutOfMemoryError on a very large file is caught
     * and reported as unreadable.
     */
    public static ActionMessageObject readFromFile(Context context, String path) {
        String result = "";
        InputStream inputStream = null;

        if (Utils.isSDCardPath(context, path)) {
            try {
                inputStream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                inputStream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder stringBuilder2 = new StringBuilder();
                char readerBuffer[] = new char[1000];
                int charRead;
                while ((charRead = inputStreamReader.read(readerBuffer)) > 0) {
                    String readstring = String.copyValueOf(readerBuffer, 0, charRead);
                    stringBuilder2.append(readstring);
                }

                stringBuilder.append(stringBuilder2).append("\n");

                // Only the raw input stream is closed, and only on success. The readers wrap it
                // and hold no other resources.
                inputStream.close();
                result = stringBuilder.toString();
            } catch (FileNotFoundException e) {
                AppLogger.error("File not found: " + e.toString());
                return new ActionMessageObject(false, context.getString(R.string.lbl_file_not_found));
            } catch (IOException e) {
                AppLogger.error("Can not read file: " + e.toString());
                return new ActionMessageObject(false, context.getString(R.string.message_cannot_read_file));

            } catch (Exception e) {
                AppLogger.error("Can not read file: " + e.toString());
                return new ActionMessageObject(false, context.getString(R.string.message_cannot_read_file));

            } catch (OutOfMemoryError error) {
                return new ActionMessageObject(false, context.getString(R.string.message_cannot_read_file));

            }
        }
        return new ActionMessageObject(true, result);

    }

    /**
     * Stops the observer from tracking the path, then writes the text in the platform default
     * charset. On the SD card, parent folders are walked or created up to the file. On regular
     * storage a FileOutputStream with append false truncates any existing content.
     */
    public static ActionMessageObject saveTextToFile(Context context, String path, String text) {
        AppLogger.error("[context, path, content] : " + path);
        ObserverService.untrackPath(context, path);

        if (isSDCardPath(context, path)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (isHavePermissionWithTreeUri(context)) {
                    DocumentFile treeDocument = DocumentFile.fromTreeUri(context, Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", "")));

                    String targetPath = getTargetSDCard(context, path);
                    if (!targetPath.isEmpty()) {
                        String[] list = targetPath.split("\\/");
                        // The loop stops one short of the end, so only the parent folders are
                        // walked and created here. The last segment is the file name, taken
                        // separately from the full path.
                        for (int i = 0; i < list.length - 1; i++) {
                            DocumentFile subTreeDoc = treeDocument.findFile(list[i]);
                            if (subTreeDoc == null) { // if is not exists
                                AppLogger.error("createDirectory: " + list[i]);
                                treeDocument = treeDocument.createDirectory(list[i]);
                            } else {
                                treeDocument = subTreeDoc;
                            }
                        }
                    }
                    String fileName = FileNameUtils.getFileNameFromPath(path);
                    AppLogger.log("fileName: " + fileName);
                    if (treeDocument != null) {
                        DocumentFile fileDoc = treeDocument.findFile(fileName);
                        if (fileDoc != null) {
                            // An existing document is deleted before createFile, so the new text
                            // replaces the old file instead of being written to a second document.
                            if (fileDoc.exists()) {
                                fileDoc.delete();
                            }
                        }
                        DocumentFile fileTreeDocument = treeDocument.createFile("*/*", fileName);
                        AppLogger.error("saveFile Uri : " + fileTreeDocument.getUri());
                        // The write is attempted only when the new document reports canWrite.
                        // Otherwise the method returns the save-failed message.
                        if (fileTreeDocument.canWrite()) {
                            try {
                                OutputStream out = context.getContentResolver().
                                        openOutputStream(fileTreeDocument.getUri(), "w");
                                out.write(text.getBytes());
                                out.flush();
                                out.close();
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                                return new ActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
                            }
                        } else {
                            return new ActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
                        }
                    } else {
                        return new ActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
                    }
                } else {
                    return new ActionMessageObject(false, context.getString(R.string.message_permission_denied));
                }
            }
        } else {
            try {
                File file = new File(path);
                // append is false, so existing content is truncated rather than added to.
                FileOutputStream out = new FileOutputStream(file, false);
                out.write(text.getBytes());
                out.flush();
                out.close();
            } catch (Exception ex) {
                AppLogger.logException(ex);
                return new ActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
            }
        }

        // Success is returned after either branch finishes writing. Every failure above returns
        // its own message before this line.
        return new ActionMessageObject(true, context.getString(R.string.message_save_file_success));
    }

    /**
     * the callback
     */
    public interface FileTransferListener {
        /**
         * notify the progress
         *
         * @param progress: percent
         */
        public void onProgress(int progress);
    }
}
