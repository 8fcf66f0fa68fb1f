/*
 * Static helpers for the file manager. They list local folders into FileInfo lists, measure and
 * format sizes, locate the removable card and reach it through a granted document tree, open or
 * share files through URIs, show dialogs, load images with Glide and sort listings. Card access
 * passes state through CommonUtils.AppUtils: checkPermissionSDCard puts TREE_URI and getPathSDCard
 * puts SDCARD_NAME, and getTargetSDCard and getUriFileSDCardV24 pass the same keys to get, so card
 * paths resolve only after those calls have run. Opening, sharing and renaming go through
 * getUriFromPath, which from N on asks MediaStore and below Q may insert a row. The three static
 * dialog fields each track one dialog, which each show call replaces.
 */
package com.valrinor.filemanager.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import androidx.appcompat.app.AlertDialog;
import app.core.utils.CommonUtils;

import androidx.core.content.ContextCompat;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.controller.local.TypesFile;
import com.valrinor.filemanager.controller.onedrive.FileContent;
import com.valrinor.filemanager.filemanager.Const;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.viewer.audio.AudioPlayerActivity;
import com.valrinor.filemanager.viewer.image.ImageViewerActivity;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;
import com.valrinor.filemanager.viewer.video.VideoPlayerActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import debug.log.AppLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class Utils {

    /**
     * Set by showAlertDialog and cleared by dismissCurrentAlert, so one alert at a time is tracked
     * process-wide and a new alert dismisses the previous one first.
     */
    public static AlertDialog alertDialog;
    /**
     * Tracks the dialog from showConfirmDialog; dismissCurrentConfirmDialog dismisses it and nulls
     * it.
     */
    public static AlertDialog confirmDialog;
    /**
     * Tracks the spinner from showProgress; dismissCurrentDialog dismisses it and nulls it, and
     * each showProgress call does that first.
     */
    public static ProgressDialog progressDialog;

    /**
     * Reads the package name out of the APK archive at path, then asks the package manager whether
     * a package of that name is installed. An unknown package returns false. An archive that
     * cannot be parsed also returns false: getPackageArchiveInfo yields null, the dereference
     * throws, and the general catch logs it.
     */
    public static boolean appInstalledOrNot(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            pm.getPackageInfo(info.applicationInfo.packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        } catch (Exception e) {
            app_installed = false;
            AppLogger.logException(e);
        }
        return app_installed;
    }

    /**
     * Cancels the notification with this id; any exception from the compat manager is logged and
     * swallowed, so callers need no handling.
     */
    public static void cancelNotification(Context context, int notifyId) {
        try {
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.cancel(notifyId);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Probes whether the tree URI can write to the card root from FileUtils.getPathSDCard. It
     * creates a directory through DocumentFile, then checks with java.io that the directory
     * appeared under that root, so both views must agree on the same folder. The probe is named by
     * the current millisecond time, which keeps it apart from real folders. Returns true only when
     * the folder is seen; on an exception it returns false and TREE_URI keeps the value just
     * stored.
     */
    public static boolean checkPermissionSDCard(Context context, Uri uri) {
        // TREE_URI is passed to CommonUtils.AppUtils.put before the probe. The failure branch below
        // passes an empty value under the same key.
        CommonUtils.AppUtils.put(context, "TREE_URI", uri.toString());
        String sdCard = FileUtils.getPathSDCard(context);
        String testPmFolder = String.valueOf(System.currentTimeMillis());
        try {
            DocumentFile tDF = DocumentFile.fromTreeUri(context, uri);
            tDF.createDirectory(testPmFolder);
            File pmFolder = new File(sdCard, testPmFolder);
            // When visible, the probe directory is deleted before success is reported, so a
            // passing check leaves the card as it was.
            if (pmFolder.exists()) {
                DocumentFile tFTest = tDF.findFile(testPmFolder);
                tFTest.delete();
                return true;
            } else {
                CommonUtils.AppUtils.put(context, "TREE_URI", "");
                // The probe is also removed on the failure path; if findFile returns null here,
                // the exception goes to the catch and the result is false.
                DocumentFile tFTest = tDF.findFile(testPmFolder);
                tFTest.delete();
            }
        }  catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * True when the folder directly holds an entry whose name starts with .nomedia, so
     * ".nomedia.bak" also counts. Subfolders are not searched, and a folder whose listing fails
     * (null) gives false.
     */
    public static boolean containsNomediaFile(File folder) {
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return (name.startsWith(".nomedia"));
            }
        });
        return files != null && files.length > 0;
    }

    /**
     * Formats a byte count in binary units with two decimals, using the default locale's separator
     * through DecimalFormat. Example: 1536 is above 1024, and 1536/1024 = 1.5 gives "1.50 KB".
     * Exactly 1024 is not above the KB threshold and prints "1024 B". Zero and negative sizes
     * print "0 KB".
     */
    public static String convertSizeFile(long fileSize) {
        DecimalFormat dcmFrmat = new DecimalFormat("0.00");
        String hrSize;
        if (fileSize >= 1073741824) {
            double GB = 1024.0 * 1024.0 * 1024.0;
            hrSize = dcmFrmat.format(fileSize / GB).concat(" GB");
        } else if (fileSize >= 1048576) {
            double MB = 1024.0 * 1024.0;
            hrSize = dcmFrmat.format(fileSize / MB).concat(" MB");
        } else if (fileSize > 1024) {
            double KB = 1024.0;
            hrSize = dcmFrmat.format(fileSize / KB).concat(" KB");
        } else if (fileSize > 0) {
            hrSize = fileSize + " B";
        } else {
            hrSize = "0 KB";
        }
        return hrSize;
    }

    /**
     * Converts bytes to gigabytes of 1024³ and rounds to two decimals by scaling by 100, rounding
     * and dividing back. Example: 1,500,000,000 → 1.39698 → 139.698 → 140 → 1.4. Non-positive
     * input returns 0.
     */
    public static double convertSizeFileToGB(double fileSize) {
        fileSize = fileSize > 0 ? (fileSize / 1024 / 1024 / 1024) : 0;
        fileSize = Math.round(fileSize * 100);
        fileSize = fileSize / 100;
        return fileSize;
    }

    /**
     * Sums the lengths of every regular entry below dir, recursing into each subdirectory. A
     * missing directory, or one whose listing returns null, adds 0 instead of throwing.
     */
    public static long dirSize(File dir) {
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File aFileList : fileList) {
                    if (aFileList.isDirectory()) {
                        result += dirSize(aFileList);
                    } else {
                        result += aFileList.length();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Dismisses the tracked alert if it is still on screen, then nulls the field so a repeat call
     * does nothing. Exceptions, such as a dismiss after the window has gone, are logged and not
     * thrown.
     */
    public static void dismissCurrentAlert() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = null;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Same pattern as dismissCurrentAlert for the confirm dialog: dismiss if showing, then clear
     * the field, logging any exception.
     */
    public static void dismissCurrentConfirmDialog() {
        try {
            if (confirmDialog != null) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                confirmDialog = null;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Same pattern for the progress dialog; showProgress calls this before creating a new spinner.
     */
    public static void dismissCurrentDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Case-insensitive linear scan over names only, so "Photo.JPG" matches "photo.jpg" whatever
     * folder each FileInfo path points to.
     */
    public static boolean fileNameExisted(String fileName, List<FileInfo> listFiles) {
        for (int i = 0; i < listFiles.size(); i++) {
            if (listFiles.get(i).getName().equalsIgnoreCase(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive total: regular files add their length and every other entry is descended into.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile()) {
                length += file.length();
            } else {
                length += folderSize(file);
            }
        }
        return length;
    }

    /**
     * Turns milliseconds into m:ss, or into h:mm:ss from one hour on, with Locale.ROOT so the
     * digits stay ASCII. Example: 3,725,000 ms → 3725 s → 1 h with 125 s left → 2 min 5 s →
     * "1:02:05"; 65,000 ms → "1:05". Integer division drops sub-second remainders.
     */
    public static String formatMillis(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        seconds = seconds % 3600;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return hours > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }

    /**
     * Lists only the regular files directly inside location, without hidden or unreadable ones;
     * folders pass the filter but are dropped in the loop. The order is whatever File.list
     * returns. A missing or unlistable location gives an empty list because list returns null.
     */
    public static ArrayList<FileInfo> getAllFile(String location) {
        ArrayList<FileInfo> listAll = new ArrayList<>();
        String[] list;
        File path = new File(location);
        list = path.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File tFile = new File(dir, name);
                return (tFile.isFile() || tFile.isDirectory()) && !tFile.isHidden()
                        && tFile.canRead();
            }
        });
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File tFile = new File(location, list[i]);
                if (!tFile.isHidden() && tFile.canRead()) {
                    if (!tFile.isDirectory()) {
                        listAll.add(new FileInfo(tFile.getPath(),tFile.getName()));
                    }
                }
            }
        }
        return listAll;
    }

    /**
     * Builds the listing of one folder: folders first, then files, each group in File.list order.
     * Hidden entries appear only when SettingHelper.showHiddenFile allows it, and any path that
     * isRecycleBin matches is left out. Each entry gets a date string in the system pattern plus
     * the raw modifyTime that sortListFile uses for DATE; sizeFile is set only for files.
     */
    public static ArrayList<FileInfo> getAllFileAndFolder(final Context context, String location) {
        ArrayList<FileInfo> listResult = new ArrayList<>();
        ArrayList<FileInfo> listFolder = new ArrayList<>();
        ArrayList<FileInfo> listFile = new ArrayList<>();
        // Null or empty input returns the empty list before any File is built.
        if (location == null || location.isEmpty()) {
            return listResult;
        }
        final File path = new File(location);
        listResult.clear();
        if (path.exists()) {
            String[] list = path.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    File tFile = new File(dir, name);
                    return (tFile.isFile() || tFile.isDirectory()) && (SettingHelper.showHiddenFile(context) || !tFile.isHidden()) && tFile.canRead();
                }
            });
            if (list != null) {
                for (String aList : list) {
                    File tFile = new File(location, aList);
                    // The shown time comes from lastModified through getTimeCreateFile, not from a
                    // creation time.
                    FileInfo fileInfo = new FileInfo(tFile.getPath(), tFile.getName(), getTimeCreateFile(tFile.getPath(), getDateTimeFormatSystem(context)));
                    fileInfo.modifyTime = tFile.lastModified();
                    if (!isRecycleBin(tFile.getPath())) {
                        if (tFile.isDirectory()) {
                            fileInfo.isDirectory = true;
                            listFolder.add(fileInfo);
                        } else {
                            fileInfo.isDirectory = false;
                            fileInfo.sizeFile = tFile.length();
                            listFile.add(fileInfo);
                        }
                    }
                }
            }
            listResult.addAll(listFolder);
            listResult.addAll(listFile);
        }
        return listResult;
    }

    /**
     * Returns bare names, not paths, of readable, non-hidden regular files directly in location;
     * empty when the path is missing or the listing fails.
     */
    public static ArrayList<String> getAllFileNameInPath(String location) {
        ArrayList<String> listAll = new ArrayList<>();
        File path = new File(location);
        if (path.exists()) {
            String[] list = path.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    File tFile = new File(dir, name);
                    return tFile.isFile() && !tFile.isHidden() && tFile.canRead();
                }
            });
            if (list != null && list.length > 0) {
                Collections.addAll(listAll, list);
            }
        }
        return listAll;
    }

    /**
     * Collects every readable, non-hidden folder below location in pre-order: a folder is added,
     * then all of its descendant folders, before its next sibling. Example: A holding B (which
     * holds C) and D gives [B, C, D] when list returns B before D. Only path and name are filled
     * in; isDirectory is not set here.
     */
    public static ArrayList<FileInfo> getAllFolder(String location) {
        ArrayList<FileInfo> listAll = new ArrayList<>();
        String[] list;
        File path = new File(location);
        list = path.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File tFile = new File(dir, name);
                return (tFile.isFile() || tFile.isDirectory()) && !tFile.isHidden()
                        && tFile.canRead();
            }
        });
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File tFile = new File(location, list[i]);
                FileInfo file = new FileInfo();
                file.setPath(tFile.getPath());
                file.setName(tFile.getName());
                if (tFile.isDirectory()) {
                    listAll.add(file);
                    ArrayList<FileInfo> tListAll = getAllFolder(tFile.getPath());
                    listAll.addAll(tListAll);
                }
            }
        }
        return listAll;
    }

    /**
     * Builds a folder-picker list: the immediate subfolders of location whose names isRecycleBin
     * does not match, sorted by name ascending, with the parent folder inserted at index 0 as the
     * way up. The parent is added after sorting, so it stays first.
     */
    public static ArrayList<FileInfo> getAllFolderFromRoot(final Context context, String location) {
        ArrayList<FileInfo> listAll = new ArrayList<>();
        final File path;
        if (location == null || location.isEmpty()) {
            return listAll;
        }
        path = new File(location);
        String[] list;
        list = path.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File tFile = new File(dir, name);
                return (tFile.isFile() || tFile.isDirectory()) && !tFile.isHidden() && tFile.canRead();
            }
        });
        if (list != null) {
            for (String aList : list) {
                if (!isRecycleBin(aList)) {
                    File tFile = new File(location, aList);
                    FileInfo file = new FileInfo();
                    file.setPath(tFile.getPath());
                    file.setName(tFile.getName());
                    if (tFile.isDirectory()) {
                        listAll.add(file);
                    }
                }
            }
        }
        // Every entry here has the same isDirectory value, so only the collator decides the order.
        sortListFile("NAME", context, listAll, true);
        listAll.add(0, new FileInfo(path.getParentFile().getPath(), path.getParentFile().getName()));
        return listAll;
    }

    /**
     * Returns readable, non-hidden subfolders as File objects, or null when location does not
     * exist, so callers must handle null.
     */
    public static File[] getAllFolderInPath(String location) {
        File path = new File(location);
        if (path.exists()) {
            return path.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return (file.isDirectory()) && !file.isHidden() && file.canRead();
                }
            });
        }
        return null;
    }

    /**
     * Counts readable, non-hidden direct entries, files and folders alike; 0 when the listing
     * returns null.
     */
    public static int getCountFileInFolder(File file) {
        File[] listFiles = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.canRead() && !file.isHidden();
            }
        });
        if (listFiles != null) {
            return listFiles.length;
        } else {
            return 0;
        }
    }

    /**
     * Counts readable, non-hidden direct files and folders. A failed listing makes listFiles
     * return null; the resulting exception is logged and the count becomes 0.
     */
    public static int getCountTypeFile(String location) {
        int size;
        File path = new File(location);
        FileFilter fFile = new FileFilter() {

            public boolean accept(File file) {
                return (file.isFile() || file.isDirectory())
                        && !file.isHidden() && file.canRead();
            }
        };
        try {
            size = path.listFiles(fFile).length;
        } catch (Exception e) {
            size = 0;
            AppLogger.logException(e);
        }
        return size;
    }

    /**
     * Builds a cloud file's cache path as <service root>/<id>/<fileName> and creates the <id>
     * folder, not the file. For DROPBOX every "id:" is removed from the id first, so "id:abc"
     * becomes folder "abc". An unknown type gets an empty root from getRootPathDataDownload, so
     * the path then begins with "/<id>".
     */
    public static String getDataPathDownload(Context context, String type, String id, String fileName) {
        String pathDown= getRootPathDataDownload(context, type);
        if(type.equals("DROPBOX")){
            id= id.replace("id:","");
        }
        pathDown += "/" + id;
        File parentDir = new File(pathDown);
        if(!parentDir.exists()){
            parentDir.mkdirs();
        }
        pathDown += "/" + fileName;
        return pathDown;
    }

    /**
     * Joins the device's localized date and time patterns with ", " so shown times follow the
     * user's settings; getTimeCreateFile and getTimeString(Context, long) hand the result to
     * SimpleDateFormat. The casts require the platform to return SimpleDateFormat instances.
     */
    public static String getDateTimeFormatSystem(Context context) {
        DateFormat formatTime = android.text.format.DateFormat.getTimeFormat(context);
        String datePattern = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context)).toLocalizedPattern();
        String timePattern = ((SimpleDateFormat) formatTime).toLocalizedPattern();
        return datePattern + ", " + timePattern;
    }

    /**
     * Width and height in pixels of the default display, read from the WindowManager service.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        return new Point(width, height);
    }

    /**
     * Returns the localized folder label for directories, otherwise the text after the last dot.
     * Example: "a.tar.gz" → "gz". A name with no dot gives lastIndexOf -1, so the whole name comes
     * back. sortListFile compares these values for TYPE.
     */
    public static String getFileExtension(FileInfo file_temp, Context context) {
        if (file_temp.isDirectory) {
            return context.getString(R.string.lbl_folder);
        } else {
            String name = file_temp.getName();
            return name.substring(name.lastIndexOf(".") + 1, name.length());
        }
    }

    /**
     * Copies the content behind a URI into the public Downloads folder, naming the file after the
     * last path part of FileContent.getValidFileName, and returns that file.
     * FileContent.getFileBytes reads the whole content into one byte array before anything is
     * written, and FileOutputStream truncates an existing file of that name. Any failure is logged
     * and returns null.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentProviderClient mCR = resolver.acquireContentProviderClient(uri);
            try {
                byte[] content = FileContent.getFileBytes(mCR, uri);
                String displayName = new File(FileContent.getValidFileName(resolver, uri)).getName();
                File parentDir = new File(getPathDownload(displayName));
                FileOutputStream fOut = new FileOutputStream(parentDir);
                try {
                    fOut.write(content);
                } finally {
                    fOut.close();
                }
                return parentDir;
            } finally {
                // Released whether the copy succeeds or throws; the inner finally has already
                // closed the stream by then.
                mCR.release();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Sums the lengths of readable, non-hidden regular files in the list whose names fit the
     * category: image, audio, video, apps or document, with the type matched ignoring case. Any
     * other type gives 0. Each path is checked on disk, so a missing file drops out through
     * canRead.
     */
    public static long getFileSizeType(List<FileInfo> list, String type) {
        long count = 0;
        for (FileInfo file : list) {
            File f = new File(file.getPath());
            String name = file.getName();
            if (!f.isHidden() && f.canRead()) {
                if (!f.isDirectory()) {
                    if (type.equalsIgnoreCase("image") && isImageFile(file.getName())) {
                        count = count + f.length();
                    }
                    if (type.equalsIgnoreCase("audio") && isMusicFile(file.getName())) {
                        count = count + f.length();
                    }
                    if (type.equalsIgnoreCase("video") && isVideoFile(file.getName())) {
                        count = count + f.length();
                    }
                    // Unlike the other categories, apps tests the raw name, so here the .apk
                    // suffix must be lower case.
                    if (type.equalsIgnoreCase("apps") && (name.endsWith(".apk"))) {
                        count = count + f.length();
                    }
                    if (type.equalsIgnoreCase("document") && isDocumentFile(file.getName())) {
                        count = count + f.length();
                    }
                }
            }
        }
        return count;
    }

    /**
     * Free bytes on the file system that holds path, read from StatFs; 0 when StatFs cannot be
     * built for it, for example for a path that does not exist.
     */
    public static long getFreeMemory(String path) {
        try {
            new File(path);
            StatFs statFs = new StatFs(path);
            return statFs.getFreeBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compares two strings character by character and ranks each character by its index in
     * Const.arrUtf8, matching the first character of each entry. The first differing rank decides:
     * 1 when a ranks higher, -1 when lower. When the common prefix is equal, the shorter string
     * returns 1, so "ab" against "abc" gives 1 and sorts after it.
     */
    public static int getIDUtf8(String a, String b) {
        int n = a.length() < b.length() ? a.length() : b.length();
        for (int i = 0; i < n; i++) {
            int idA = -1;
            int idB = -1;
            for (int j = 0; j < Const.arrUtf8.length; j++) {
                String sA = "" + a.charAt(i);
                String sB = "" + b.charAt(i);
                String nextStr = "" + (Const.arrUtf8[j].charAt(0));
                if (sA.equals(nextStr)) {
                    idA = j;
                }
                if (sB.equals(nextStr)) {
                    idB = j;
                }
                // Ends the table scan as soon as both characters have a rank.
                if (idA != -1 && idB != -1) {
                    break;
                }
            }
            // A character missing from the table keeps -1 and is ranked by its char code instead,
            // and that code can then be compared against a table index from the other string.
            if (idA == -1) {
                idA = (int) a.charAt(i);
            }
            if (idB == -1) {
                idB = (int) b.charAt(i);
            }
            if (idA > idB) {
                return 1;
            }
            if (idA < idB) {
                return -1;
            }
        }
        if (a.length() < b.length()) {
            return 1;
        } else if (a.length() > b.length()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Picks a type icon by testing categories in this order: audio, image, video, archive, APK,
     * document. The order matters for .3gp: isVideoFile accepts it, but audio is tested first, so
     * a .3gp that isMusicFile judges audio gets the mp3 icon. Images other than .jpg and .png, and
     * documents outside the listed suffixes, keep file_unknown.
     */
    public static int getIconCloudFileType(String name) {
        int drawable = R.drawable.file_unknown;
        if (isMusicFile(name)) {
            drawable = R.drawable.file_mp3;
        } else if (isImageFile(name)) {
            if (name.toLowerCase().endsWith(".jpg")) {
                drawable = R.drawable.file_jpg;
            } else if (name.toLowerCase().endsWith(".png")) {
                drawable = R.drawable.file_png;
            }
        } else if (isVideoFile(name)) {
            drawable = R.drawable.file_mov;
        } else if (isZipFile(name) || is7ZFile(name)) {
            drawable = R.drawable.file_zip;
        } else if (isAPKFile(name)) {
            drawable = R.drawable.file_apk;
        } else if (isDocumentFile(name)) {
            if (name.toLowerCase().endsWith(".doc") || name.toLowerCase().endsWith(".docx")) {
                drawable = R.drawable.file_doc;
            } else if (name.toLowerCase().endsWith(".pdf")) {
                drawable = R.drawable.file_pdf;
            } else if (name.toLowerCase().endsWith(".txt")) {
                drawable = R.drawable.file_txt;
            } else if (name.toLowerCase().endsWith(".xls") || name.toLowerCase().endsWith(".xlsx")) {
                drawable = R.drawable.file_xls;
            } else if (name.toLowerCase().endsWith(".html")) {
                drawable = R.drawable.file_html;
            } else if (name.toLowerCase().endsWith(".ppt") || name.toLowerCase().endsWith(".pptx")) {
                drawable = R.drawable.file_ppt;
            } else if (name.toLowerCase().endsWith(".cvs")) {
                drawable = R.drawable.file_csv;
            }
        }
        return drawable;
    }

    /**
     * Has icons for four suffixes only, ignoring case; anything else, .docx and .xlsx included,
     * gets ic_file_list.
     */
    public static int getIconDocument(String name) {
        if (name.toLowerCase().endsWith(".doc")) {
            return R.drawable.ic_doc_doc;
        } else if (name.toLowerCase().endsWith(".pdf")) {
            return R.drawable.ic_doc_pdf;
        } else if (name.toLowerCase().endsWith(".txt")) {
            return R.drawable.ic_doc_txt;
        } else if (name.toLowerCase().endsWith(".xls")) {
            return R.drawable.ic_doc_xls;
        }
        return R.drawable.ic_file_list;
    }

    /**
     * Absolute path of the primary shared-storage root.
     */
    public static String getInternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Looks up the MIME type for the extension that MimeTypeMap takes from the URL or path;
     * returns null when that extension is empty or unknown.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Describes the parent of path as a FileInfo marked as a directory; for example "/a/b/c.txt"
     * gives name "b" and path "/a/b".
     */
    public static FileInfo getParentFile(String path) {
        FileInfo fileParent = new FileInfo();
        File file = new File(path);
        fileParent.setName(file.getParentFile().getName());
        fileParent.setPath(file.getParentFile().getPath());
        fileParent.isDirectory = true;
        return fileParent;
    }

    /**
     * Parent of the card root found by getPathSDCard, for example "/storage/sdcard1" → "/storage";
     * "" when no card is found.
     */
    public static String getParentPathSDCard(Context context) {
        String uriSDCard = getPathSDCard(context);
        if (uriSDCard == null) {
            return "";
        }
        File tFileSDCard = new File(uriSDCard);

        File parentDir = tFileSDCard.getParentFile();
        return parentDir.getPath();
    }

    /**
     * Path of a Download folder: under primary external storage when it is mounted, else under
     * /mnt/emmc if that exists, else under primary external storage anyway. The folder is not
     * created here.
     */
    public static String getPath() {
        File mntEmmc = new File("/mnt/emmc");
        String path;
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            if (mntEmmc.exists()) {
                path = "/mnt/emmc";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        return path + "/Download";
    }

    /**
     * Target path for fileName in the public Downloads folder, which is created if missing. If it
     * cannot be created, or the path exists but is not a directory, the file goes to the root of
     * primary external storage instead.
     */
    public static String getPathDownload(String fileName) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloads , fileName);
        if (!downloads.exists()) {
            if (!downloads.mkdirs()) {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
            }
        } else if (!downloads.isDirectory()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
        }
        return file.getAbsolutePath();
    }

    /**
     * Finds the removable card root. getPopularCase is tried first; when it finds nothing, the
     * app's external dirs are scanned from index 1, since index 0 is primary storage. Each dir
     * looks like <volume>/Android/data/<package>/files, so cutting at /Android/data/ gives the
     * volume root. On success the last path segment goes under SDCARD_NAME for getTargetSDCard.
     * Returns null when no card is found or anything throws.
     */
    public static String getPathSDCard(Context context) {
        String cardPath;
        try {
            cardPath = Utils.getPopularCase(context);
            if (cardPath.isEmpty()) {
                File[] externalStorages = ContextCompat.getExternalFilesDirs(context, null);
                if (externalStorages != null && externalStorages.length >= 2) {
                    for (int i = 1; i < externalStorages.length; ++i) {
                        if (externalStorages[i] != null) {
                            String file = externalStorages[i].getPath();
                            int index = file.indexOf("/Android/data/");
                            // A path without /Android/data/ gives index -1, substring throws, and
                            // the outer catch returns null.
                            String path = file.substring(0, index);
                            File tFileSDCard = new File(path);
                            // A root is taken only when File.length() reports non-zero for it;
                            // otherwise the next volume is tried.
                            if (tFileSDCard.length() != 0) {
                                try {
                                    String[] list = path.split("\\/");
                                    String nameSDCard = list[list.length - 1];
                                    // The last segment, "1234-ABCD" in the example above, goes
                                    // under SDCARD_NAME. getTargetSDCard passes the same key to
                                    // CommonUtils.AppUtils.get.
                                    CommonUtils.AppUtils.put(context, "SDCARD_NAME", nameSDCard);
                                } catch (Exception ignored) {

                                }
                                return file.substring(0, index);
                            }
                        }
                    }
                }
                return null;
            } else {
                File tFileSDCard = new File(cardPath);
                // A candidate from getPopularCase whose File.length() is zero counts as no card.
                if (tFileSDCard.length() == 0) {
                    return null;
                }
            }
        } catch (Exception ex) {
            return null;
        }
        try {
            // Example: "/storage/sdcard1" split on "/" has the last segment "sdcard1", which goes
            // under SDCARD_NAME.
            String[] list = cardPath.split("\\/");
            String nameSDCard = list[list.length - 1];
            CommonUtils.AppUtils.put(context, "SDCARD_NAME", nameSDCard);
        } catch (Exception ignored) {

        }
        return cardPath;
    }

    /**
     * Guesses the card path. The SECONDARY_STORAGE environment variable comes first, if it names
     * an existing path; then a fixed list of mount points is checked in order and the first that
     * exists is returned. Returns "" when none match, which getPathSDCard takes as the cue to scan
     * the app's external dirs.
     */
    public static String getPopularCase(Context context) {
        String path = "";
        try {
            String systemCardPath = System.getenv("SECONDARY_STORAGE") == null ? "" : System.getenv("SECONDARY_STORAGE");
            File dir = new File(systemCardPath);
            if (dir.exists()) {//If it exist then return
                return dir.getAbsolutePath();
            }
            String[] arrStr = {"/storage/sdcard1",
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
            for (int i = 0; i < arrStr.length; i++) {
                try {
                    dir = new File(arrStr[i]);
                    if (dir.exists()) {
                        // "/storage/sdcard1" is passed over when the string from
                        // CommonUtils.AppUtils.getDeviceModel(context) contains "P01Y". Every other
                        // existing candidate is returned.
                        if (!CommonUtils.AppUtils.getDeviceModel(context).contains("P01Y") || !dir.getPath().contains("/storage/sdcard1")) {
                            return dir.getAbsolutePath();
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
        } catch (Exception ex) {
            return path;
        }
        return path;
    }

    /**
     * Returns the download folder for one service under the app's external cache dir, creating it
     * if missing. GOOGLE_DRIVE, ONE_DRIVE, DROPBOX and BOX are recognized; any other type leaves
     * dataPath empty and returns "".
     */
    public static String getRootPathDataDownload(Context context, String type) {
        final String rootPathCache = context.getExternalCacheDir().getAbsolutePath();
        String dataPath = "";
        switch (type) {
            case "GOOGLE_DRIVE":
                dataPath = rootPathCache + "/google";
                break;

            case "ONE_DRIVE":
                dataPath = rootPathCache + "/drive";
                break;

            case "DROPBOX":
                dataPath = rootPathCache + "/dropbox";
                break;

            case "BOX":
                dataPath = rootPathCache + "/box";
                break;
        }
        File tFile = new File(dataPath);
        if (!tFile.exists()) {
            tFile.mkdirs();
        }
        return dataPath;
    }

    /**
     * Returns the sendanywhere folder under the app's external cache dir, creating it first if it
     * is missing.
     */
    public static String getRootSendAnyWhereCacheDir(Context context) {
        final String rootPathCache = context.getExternalCacheDir().getAbsolutePath();
        String dataPath = rootPathCache + "/sendanywhere";
        File tFile = new File(dataPath);
        if (!tFile.exists()) {
            tFile.mkdirs();
        }
        return dataPath;
    }

    /**
     * Length in bytes; File.length gives 0 for a missing file.
     */
    public static long getSizeFile(String file) {
        File tFile = new File(file);
        return tFile.length();
    }

    /**
     * Same thresholds and output as convertSizeFile, applied to the length of the file at the
     * path; a missing file reads as 0 and prints "0 KB".
     */
    public static String getSizeFilePath(String file) {
        File tFile = new File(file);
        long lengthOfFile = tFile.length();
        String hrSize;
        DecimalFormat dcmFrmat = new DecimalFormat("0.00");
        if (lengthOfFile >= 1073741824) {
            double GB = 1024.0 * 1024.0 * 1024.0;
            hrSize = dcmFrmat.format(lengthOfFile / GB).concat(" GB");
        } else if (lengthOfFile >= 1048576) {
            double MB = 1024.0 * 1024.0;
            hrSize = dcmFrmat.format(lengthOfFile / MB).concat(" MB");
        } else if (lengthOfFile > 1024) {
            double KB = 1024.0;
            hrSize = dcmFrmat.format(lengthOfFile / KB).concat(" KB");
        } else if (lengthOfFile > 0) {
            hrSize = lengthOfFile + " B";
        } else {
            hrSize = "0 KB";
        }
        return hrSize;
    }

    /**
     * Sums the sizes of direct, readable, non-hidden media files of one type in location: image,
     * audio or video, matched exactly. Nothing is counted when FileUtils.isSDCardPath places
     * location on the card; getSizeFolderMediaSdcard covers that case. Subfolders are not entered.
     */
    public static long getSizeFolderMedia(Context context, String location, String type) {
        File file = new File(location);
        long result = 0;
        File[] listMedia = file.listFiles();
        if (listMedia != null) {
            for (File aListMedia : listMedia) {
                String name = aListMedia.getName();
                // Evaluated for each entry but depends only on location, so every entry gets the
                // same answer.
                boolean isSdCard = FileUtils.isSDCardPath(context, location);
                if (aListMedia.canRead() && !aListMedia.isHidden() && !isSdCard) {
                    if (type.equals("image")) {
                        if (isImageFile(name)) {
                            result = result + aListMedia.length();
                        }
                    }
                    if (type.equals("audio")) {
                        if (isMusicFile(name)) {
                            result = result + aListMedia.length();
                        }
                    }
                    if (type.equals("video")) {
                        if (isVideoFile(name)) {
                            result = result + aListMedia.length();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Mirror of getSizeFolderMedia: it counts only when location is on the card, and it matches
     * the type ignoring case.
     */
    public static long getSizeFolderMediaSdcard(Context context, String location, String type) {
        File file = new File(location);
        long result = 0;
        File[] listMedia = file.listFiles();
        if (listMedia != null) {
            for (File aListMedia : listMedia) {
                String name = aListMedia.getName();
                boolean isSdCard = FileUtils.isSDCardPath(context, location);
                if (aListMedia.canRead() && !aListMedia.isHidden() && isSdCard) {
                    if (type.equalsIgnoreCase("image")) {
                        if (isImageFile(name)) {
                            result = result + aListMedia.length();
                        }
                    }
                    if (type.equalsIgnoreCase("audio")) {
                        if (isMusicFile(name)) {
                            result = result + aListMedia.length();
                        }
                    }
                    if (type.equalsIgnoreCase("video")) {
                        if (isVideoFile(name)) {
                            result = result + aListMedia.length();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Turns an absolute card path into a path relative to the card root, using the SDCARD_NAME
     * from getPathSDCard, with "extSdCard" as the default. Example: name "sdcard1" and path
     * "/storage/sdcard1/Music/a.mp3" leave "/Music/a.mp3" after the name; dropping the leading
     * character gives "Music/a.mp3". The card root itself yields "". getUriFileSDCardV24 walks
     * these segments.
     */
    public static String getTargetSDCard(Context context, String path) {
        try {
            String nameSDCard = CommonUtils.AppUtils.get(context, "SDCARD_NAME", "extSdCard");
            int index = path.indexOf(nameSDCard);
            String s = "";
            try {
                // A failing substring leaves s empty, so "" is returned.
                s = path.substring(index + nameSDCard.length());
            } catch (Exception ignored) {

            }
            s = s.trim();

            if (s.length() > 0) {
                // Drops the separator that follows the card name.
                s = s.substring(1);
                s = s.trim();
            }
            return s;
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return "";
        }
    }

    /**
     * Loads the launcher icon of an APK that need not be installed. Pointing sourceDir and
     * publicSourceDir at the archive lets loadIcon read the icon from the archive's own resources.
     * Returns null when the archive cannot be parsed.
     */
    public static Drawable getThumbnailIcon(String filePath, Context context) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        Drawable dIcon = null;
        if (packageInfo != null) {
            final ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            dIcon = appInfo.loadIcon(context.getPackageManager());
        }
        return dIcon;
    }

    /**
     * Formats the last-modified time, not a creation time, with the given SimpleDateFormat pattern
     * in the default time zone. A missing file has lastModified 0, so the start of the epoch is
     * shown.
     */
    public static String getTimeCreateFile(String path, String format) {
        File file = new File(path);
        Date timeCreateFile = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(timeCreateFile);
    }

    /**
     * Uses the fixed pattern yyyy-MM-dd HH:mm:ss in the default time zone; the Context overload
     * follows the system pattern instead.
     */
    @Deprecated
    public static String getTimeString(long timestamp) {
        Date timeCreateFile = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(timeCreateFile);
    }

    /**
     * Formats a millisecond timestamp with the pattern from getDateTimeFormatSystem.
     */
    public static String getTimeString(Context context, long timestamp) {
        Date timeCreateFile = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(getDateTimeFormatSystem(context));
        return sdf.format(timeCreateFile);
    }

    /**
     * Total bytes of the file system that holds path, read from StatFs; when StatFs fails, the
     * trace is printed and 0 is returned.
     */
    public static long getTotalMemory(String path) {
        try {
            new File(path);
            StatFs statFs = new StatFs(path);
            return statFs.getTotalBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Recursively lists files and folders below location, each with isDirectory set. A subfolder's
     * descendants are appended when the loop meets it, and this level's folders and files are
     * appended after the loop, so deeper entries come before their parents. Example: A holding
     * folder B, which holds file c, and file d gives [c, B, d].
     */
    public static ArrayList<FileInfo> getTreeListFileAndFolder(String location) {
        ArrayList<FileInfo> listResult = new ArrayList<>();
        ArrayList<FileInfo> listFolder = new ArrayList<>();
        ArrayList<FileInfo> listFile = new ArrayList<>();
        if (TextUtils.isEmpty(location)) {
            return listResult;
        }
        String[] list;
        File path = new File(location);
        listResult.clear();
        if (path.exists()) {
            list = path.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    File tFile = new File(dir, name);
                    return (tFile.isFile() || tFile.isDirectory()) && !tFile.isHidden()
                            && tFile.canRead();
                }
            });
            if (list != null) {
                for (String aList : list) {
                    File tFile = new File(location, aList);
                    FileInfo fileInfo = new FileInfo(tFile.getPath(), tFile.getName());
                    if (tFile.isDirectory()) {
                        fileInfo.isDirectory = true;
                        listFolder.add(fileInfo);
                        ArrayList<FileInfo> tListResult = getTreeListFileAndFolder(tFile.getPath());
                        listResult.addAll(tListResult);
                    } else {
                        fileInfo.isDirectory = false;
                        listFile.add(fileInfo);
                    }
                }
            }
            listResult.addAll(listFolder);
            listResult.addAll(listFile);
        }
        return listResult;
    }

    /**
     * Lists direct entries of location for one category. For download every readable entry is
     * added with its path and name. For image, doc, video and music every readable regular file is
     * added with no extension test, and for app only names ending in .apk. Only listFile is
     * returned. Errors are logged and whatever was collected is returned.
     */
    public static ArrayList<FileInfo> getTypeFile(String location, String type) {
        ArrayList<FileInfo> listFolder = new ArrayList<>();
        ArrayList<FileInfo> listFile = new ArrayList<>();
        try {
            String[] list;
            File path = new File(location);
            list = path.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    File tFile = new File(dir, name);
                    return (tFile.isFile() || tFile.isDirectory()) && !tFile.isHidden()
                            && tFile.canRead();
                }
            });
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    File tFile = new File(location, list[i]);
                    String sName = tFile.getName();
                    FileInfo fileInfo = new FileInfo();
                    if (!tFile.isHidden() && tFile.canRead()) {
                        if (type.equalsIgnoreCase("download")) {
                            fileInfo.setPath(tFile.getPath());
                            fileInfo.setName(sName);
                            listFile.add(fileInfo);
                        }
                        if (tFile.isDirectory()) {
                            // With download, this same FileInfo is already in listFile, so folder
                            // entries in the returned list end in "/".
                            fileInfo.setName(sName + "/");
                            listFolder.add(fileInfo);
                        } else {
                            fileInfo.setPath(tFile.getPath());
                            if (type.equalsIgnoreCase("image")) {
                                fileInfo.setName(tFile.getName());
                                listFile.add(fileInfo);
                            }
                            if (type.equalsIgnoreCase("doc")) {
                                fileInfo.setName(sName);
                                listFile.add(fileInfo);
                            }

                            if (type.equalsIgnoreCase("video")) {
                                fileInfo.setName(sName);
                                listFile.add(fileInfo);
                            }
                            if (type.equalsIgnoreCase("music")) {
                                fileInfo.setName(sName);
                                listFile.add(fileInfo);
                            }
                            if (type.equalsIgnoreCase("app")) {
                                if (sName.toLowerCase().endsWith(".apk")) {
                                    fileInfo.setName(sName);
                                    listFile.add(fileInfo);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return listFile;
    }

    /**
     * Resolves a card path to a document URI by walking the granted tree. The relative path from
     * getTargetSDCard is split on "/", and each segment is looked up with findFile, starting from
     * the TREE_URI root set by checkPermissionSDCard. Returns null without tree permission or when
     * a segment is missing; an empty relative path returns the root's URI. Each segment costs one
     * findFile search of that level.
     */
    public static Uri getUriFileSDCardV24(Context context, String path) {
        if (!FileUtils.isHavePermissionWithTreeUri(context)) {
            return null;
        }
        String targetPath = getTargetSDCard(context, path);
        Uri mUriTree = Uri.parse(CommonUtils.AppUtils.get(context, "TREE_URI", ""));
        DocumentFile mTreeDocument = DocumentFile.fromTreeUri(context, mUriTree);
        if (!targetPath.isEmpty()) {
            String[] arr = targetPath.split("\\/");
            for (String s : arr) {
                mTreeDocument = mTreeDocument.findFile(s);
                if (mTreeDocument == null) {
                    return null;
                }
            }
        }
        return mTreeDocument.getUri();
    }

    /**
     * Looks up the MediaStore Files row whose DATA equals filePath, newest first. If there is
     * none, a row is inserted (below Q), so calling this can add the file to MediaStore.
     */
    public static Uri getUriFromFile(String filePath, Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Sorting by DATE_ADDED descending means that, when several rows share the path, the
        // newest row's id is used.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?", new String[]{filePath},
                MediaStore.Files.FileColumns.DATE_ADDED + " desc");
        // On an empty cursor moveToFirst leaves the position after the last row, and the next
        // check uses that to detect no match.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            // From Q on the media store refuses a row's _data path: the app's FileProvider serves
            // the file instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, filePath);
            return resolver.insert(MediaStore.Files.getContentUri("external"), values);
        } else {
            // The content URI is the Files collection URI with the row id appended.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(id)).build();
            cursor.close();
            return uri;
        }
    }

    /**
     * From N on, returns a content URI through getUriFromFile, since file URIs passed to other
     * apps fail there; below N, returns a plain file URI. Returns null for a null or empty path,
     * or when the lookup throws.
     */
    public static Uri getUriFromPath(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = getUriFromFile(path, context);
            } else {
                File fileOpen = new File(path);
                uri = Uri.fromFile(fileOpen);
            }
        } catch (Exception ex) {
            uri = null;
            ex.printStackTrace();
        }
        return uri;
    }

    public static void handleOpenFile(final File file, final Context context, boolean isChooseApp) {
        final Uri uri = getUriFromPath(context, file.getAbsolutePath());
        if (uri == null) {
            return;
        }
        String fileName = file.getAbsolutePath();
        String type = FileNameUtils.getMimeType(fileName);

        Intent openFile = new Intent();
        // From N on, the content URI needs read and write grants for the receiving app;
        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (isVideoFile(file.getName())) {
            openFile.setAction(Intent.ACTION_VIEW);
            openFile.setDataAndType(uri, "video/*");
        }
        if (is7ZFile(file.getName())) {
            openFile.setAction(Intent.ACTION_VIEW);
            openFile.setDataAndType(uri, "application/7z");
        }
        if (isMusicFile(file.getName())) {
            openFile.setAction(Intent.ACTION_VIEW);
            openFile.setDataAndType(uri, "audio/*");
        }
        if (isImageFile(file.getName())) {
            openFile.setAction(Intent.ACTION_VIEW);
            openFile.setDataAndType(uri, "image/*");
        }
        if (isDocumentFile(file.getName())) {
            // .txt files never leave the app. With an Activity, the editor starts for result with
            // request code REQUEST_ACTION_WITH_TEXT_FILE.
            if (file.getName().toLowerCase().endsWith(".txt")) {
                Intent intent = new Intent(context, TextEditorActivity.class);
                intent.setAction("ACTION_EDIT_LOCAL_FILE");
                intent.putExtra("PATH_TEXT", file.getAbsolutePath());
                if(context instanceof Activity){
                    ((Activity)context).startActivityForResult(intent, Constants.REQUEST_ACTION_WITH_TEXT_FILE);
                }else{
                    context.startActivity(intent);
                }
                return;
            }
            if (type == null || type.isEmpty()) {
                Toast.makeText(context, context.getText(R.string.message_not_handle_this_file),
                        Toast.LENGTH_LONG).show();
                return;
            }
            openFile.setAction(Intent.ACTION_VIEW);
            openFile.setDataAndType(uri, type);
        }
        // The APK start is not inside a try, so a missing handler's exception reaches the caller.
        if (isAPKFile(file.getName())) {
            openFile.setAction(Intent.ACTION_VIEW);
            openFile.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(openFile);
        } else {
            if (isChooseApp) {
                try {
                    context.startActivity(Intent.createChooser(openFile,
                            context
                                    .getString(R.string.lbl_choose_app)));
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                    Toast.makeText(context, context.getText(R.string.message_not_handle_this_file),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    context.startActivity(openFile);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                    Toast.makeText(context, context.getText(R.string.message_not_handle_this_file),
                            Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Opens the tapped item in the app's own viewer together with the other items of its kind. A
     * null type opens just that file through handleOpenFile. When the item's category (checked as
     * image, then audio, then video) differs from type, type is replaced and the list is filtered
     * to that category, with the index recomputed. When they already match, the full list and
     * index pass through unchanged. Viewer start failures, including OutOfMemoryError, are logged.
     */
    public static void handleOpenMultiFiles(Context context, String type, List<FileInfo> listItems, int index, boolean isChooseApp) {
        if (listItems == null || listItems.isEmpty()) {
            return;
        }
        // index must be inside listItems; it is read outside the try, so an out-of-range index
        // throws to the caller.
        FileInfo selectedItem = listItems.get(index);
        if (type == null) {
            File file = new File(listItems.get(index).getPath());
            handleOpenFile(file, context, isChooseApp);
            return;
        }
        // The event is named after the type as passed in, before any redirection below.
        TrackingUtils.subscribeEvent(context, "OPEN_FILE_WITH_TYPE_" + type);
        List<FileInfo> openItems;
        int openIndex;
        if (isImageFile(selectedItem.getPath()) && !"image".equals(type)) {
            type = "image";
            openItems = new ArrayList<>();
            for (FileInfo item : listItems) {
                if (isImageFile(item.getPath())) {
                    openItems.add(item);
                }
            }
            // The selected item passes the same filter, so indexOf finds its position in the
            // filtered list.
            openIndex = openItems.indexOf(selectedItem);
        } else if (isMusicFile(selectedItem.getPath()) && !"audio".equals(type)) {
            type = "audio";
            openItems = new ArrayList<>();
            for (FileInfo item : listItems) {
                if (isMusicFile(item.getPath())) {
                    openItems.add(item);
                }
            }
            openIndex = openItems.indexOf(selectedItem);
        }else if (isVideoFile(selectedItem.getPath()) && !"video".equals(type)) {
            type = "video";
            openItems = new ArrayList<>();
            for (FileInfo item : listItems) {
                if (isVideoFile(item.getPath())) {
                    openItems.add(item);
                }
            }
            openIndex = openItems.indexOf(selectedItem);
        } else {
            openItems = listItems;
            openIndex = index;
        }
        try {
            Bundle bundle;
            // Each viewer gets the list under "data" and the start position under "position"; the
            // list must be Serializable for the cast, and a failing cast is caught and logged.
            switch (type){
                case "image":
                    Intent gallery = new Intent(context, ImageViewerActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) openItems);
                    bundle.putInt("position", openIndex);
                    gallery.putExtras(bundle);
                    context.startActivity(gallery);
                    break;
                case "audio": //AudioPlayerActivity
                    Intent intentAudioPlay = new Intent(context, AudioPlayerActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) openItems);
                    bundle.putInt("position", openIndex);
                    intentAudioPlay.putExtras(bundle);
                    context.startActivity(intentAudioPlay);
                    break;
                case "video": //VideoPlayerActivity
                    Intent intentVideoPlay = new Intent(context, VideoPlayerActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) openItems);
                    bundle.putInt("position", openIndex);
                    intentVideoPlay.putExtras(bundle);
                    context.startActivity(intentVideoPlay);
                    break;
                default:
                    File file = new File(listItems.get(index).getPath());
                    handleOpenFile(file, context, isChooseApp);
                    break;
            }
        } catch (OutOfMemoryError ex) {
            AppLogger.log(ex.getMessage());
        } catch (Exception e) {
            AppLogger.log(e.toString());
        }

    }

    /**
     * Returns originalText with a yellow background span over each match of search. Matching runs
     * on a normalized, lower-cased copy, and the spans go at the same offsets in the original,
     * clamped to its length. Example: "ab" in "xAbyab" matches at 1 and 4, so the spans are [1,3)
     * and [4,6). An empty search or no match returns the original String.
     */
    public static CharSequence highlightText(String search, String originalText) {
        // ignore case and accents
        // the same thing should have been done for the search text
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFKC).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

        int start = normalizedText.toLowerCase().indexOf(search.toLowerCase());
        if (start < 0 || search.isEmpty()) {
            // not found, nothing to do
            return originalText;
        } else {
            // highlight each appearance in the original text
            // while searching in normalized text
            Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + search.length(), originalText.length());

                highlighted.setSpan(new BackgroundColorSpan(Color.YELLOW), spanStart, spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = normalizedText.indexOf(search, start + search.length());
            }

            return highlighted;
        }
    }

    /**
     * Case-sensitive suffix test, so "A.7Z" does not match.
     */
    public static boolean is7ZFile(String name) {
        return name.endsWith(".7z");
    }

    /**
     * Suffix test that ignores case.
     */
    public static boolean isAPKFile(String name) {
        return name.toLowerCase().endsWith(".apk");
    }

    /**
     * True for any directory, and for paths containing /Android/, a hidden segment or .cache/.
     * Example: "/sdcard/.thumbs/a.jpg" is true through "/.".
     */
    public static boolean isCacheFile(String path) {
        File tFile = new File(path);
        return tFile.isDirectory() || path.contains("/Android/") || path.contains("/.")
                || path.contains(".cache/");
    }

    /**
     * Suffix test, ignoring case, against the document extensions below; .xml counts as a
     * document, .html does not.
     */
    public static boolean isDocumentFile(String name) {
        String newName = name.toLowerCase();
        return newName.endsWith(".doc") || newName.endsWith(".pdf")
                || newName.endsWith(".txt") || newName.endsWith(".xml")
                || newName.endsWith(".docx") || newName.endsWith(".xls")
                || newName.endsWith(".xlsx") || newName.endsWith(".ppt")
                || newName.endsWith(".pptx");
    }

    /**
     * True when getPathSDCard finds a card; that call may also put SDCARD_NAME.
     */
    public static boolean isExistSDCard(Context context) {
        String path = getPathSDCard(context);
        return path != null;
    }

    /**
     * Time of the last isFastDoubleClick call, shared by all callers in the process.
     */
    private static long mLastClickTime = 0;

    /**
     * Returns true when called within 500 ms of the previous call, from any caller, and records
     * the current time either way. Example: calls at 1000 ms and 1300 ms differ by 300, so true; a
     * third call at 2000 ms differs by 700, so false. On the first call the difference is the time
     * since boot. elapsedRealtime does not move when the wall clock is changed.
     */
    public static boolean isFastDoubleClick() {
        long currentTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentTime - mLastClickTime;
        boolean result = 0 < elapsedTime && elapsedTime < 500;
        mLastClickTime = currentTime;
        return result;
    }

    /**
     * True only for the five exact MIME strings below; null gives false.
     */
    public static boolean isGoogleDriveDocumentsFile(String mineType) {
        if(mineType == null){
            return false;
        }
        return
        mineType.equals("application/vnd.oasis.opendocument.text") ||
        mineType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
        mineType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
        mineType.equals("application/x-vnd.oasis.opendocument.spreadsheet") ||
        mineType.equals("application/vnd.google-apps.spreadsheet");
    }

    /**
     * A path segment that starts with a dot marks the path hidden, for example "/a/.b/c".
     */
    public static boolean isHiddenFolder(String path) {
        return path.contains("/.");
    }

    /**
     * Suffix test, ignoring case, for png, jpg, jpeg and gif.
     */
    public static boolean isImageFile(String name) {
        String newName = name.toLowerCase();
        return newName.endsWith(".png") || newName.endsWith(".jpg")
                || newName.endsWith(".jpeg") || newName.endsWith(".gif")
                || newName.endsWith(".jpeg");
    }

    /**
     * Suffix test for audio, ignoring case; .3gp passes only when AudioUtils.isAudio3GPFile, given
     * the application context, agrees, while .3gpp always passes.
     */
    public static boolean isMusicFile(String name) {
        // For file video format .3gp may be audio - for practical and purposes we treat those videos as audio
        String newName = name.toLowerCase();
        if (newName.endsWith(".3gp") && AudioUtils.isAudio3GPFile(DocumentsApplication.getAppContext(), name)) {
            return true;
        }
        return newName.endsWith(".aa") || newName.endsWith(".aax") || newName.endsWith(".aiff") || newName.endsWith(".ape")
                || newName.endsWith(".ra") || newName.endsWith(".rm")
                || newName.endsWith(".tta") || newName.endsWith(".vox") || newName.endsWith(".wav")

                || newName.endsWith(".aac")
                || newName.endsWith(".arm")
                || newName.endsWith(".amr")
                || newName.endsWith(".ogg")
                || newName.endsWith(".mp3")
                || newName.endsWith(".sln")
                || newName.endsWith(".flac")
                || newName.endsWith(".wav")
                || newName.endsWith(".wav")
                || newName.endsWith(".m4a")
                || newName.endsWith(".3gpp")
                || newName.endsWith(".act")
                || newName.endsWith(".aiff")
                || newName.endsWith(".wma");
    }

    /**
     * True when there is an active, connected network; any exception, such as a missing
     * network-state permission, is logged and gives false.
     */
    public static boolean isNetworkConnect(Context context) {
        boolean isNetwork = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                isNetwork = true;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return isNetwork;
    }

    /**
     * Same test as isNetworkConnect but without exception handling.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Decides whether media in currentFolder should be hidden. Two lists owned by the caller act
     * as a cache and must be kept across calls. A cached normal folder returns false at once and a
     * cached nomedia folder returns true. Otherwise the folder that
     * isSuperParentFolderContainNomediaFile reports is added to the nomedia list; that may be
     * currentFolder or an ancestor. A clean folder's own path goes to the normal list. Both lists
     * are changed in place.
     */
    public static boolean isNomediaFolder(File currentFolder, List<String> listNomediaFolders, List<String> listNormalFolders) {
        if (listNormalFolders.contains(currentFolder.getAbsolutePath())) {
            return false;
        } else if (listNomediaFolders.contains(currentFolder.getAbsolutePath())) {
            return true;
        } else {
            String parentNomediaFolder = isSuperParentFolderContainNomediaFile(currentFolder.getAbsolutePath());
            if (parentNomediaFolder != null) {
                listNomediaFolders.add(parentNomediaFolder);
                return true;
            } else {
                listNormalFolders.add(currentFolder.getAbsolutePath());
                return false;
            }
        }
    }

    /**
     * True when the current resource configuration reports portrait.
     */
    public static boolean isOrientationPortrait(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Substring match on the recycle-bin marker, so it works on bare names and on full paths.
     */
    public static boolean isRecycleBin(String nameFolder) {
        boolean isRecycle = false;
        if (nameFolder.contains(".recyclebin_toh_2")) {
            isRecycle = true;
        }
        return isRecycle;
    }

    /**
     * Prefix test of path against the card root from getPathSDCard; false when no card is found.
     */
    public static boolean isSDCardPath(Context context, String path) {
        String tSDCardPath = getPathSDCard(context);
        return (tSDCardPath != null && !tSDCardPath.isEmpty() && path.startsWith(tSDCardPath));
    }

    /**
     * True only when dir, once canonicalized, is the primary external storage root itself;
     * subfolders give false.
     */
    public static boolean isSdCard(String dir) {
        File f = new File(dir);
        try {
            return f.getCanonicalPath().equals(Environment.getExternalStorageDirectory().getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when primary external storage is mounted read-only; a read-write mount gives
     * false.
     */
    public static boolean isSdcard() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Returns the nearest folder that hides path from media listing, or null when there is none or
     * an exception is logged.
     */
    public static String isSuperParentFolderContainNomediaFile(String path) {
        try{
            // A hidden segment ends the search at once with the prefix up to and including the
            // slash before the dot; for example "/sdcard/.hidden/x" gives "/sdcard/".
            if(path.contains("/.")){
                return path.substring(0, path.indexOf("/.") + 1);
            }
            File currentFolder = new File(path);
            if (containsNomediaFile(currentFolder)) {
                return path;
            }
            File parentFolder;
            // Climbs to the file-system root and returns the first ancestor that directly holds a
            // .nomedia entry.
            while (currentFolder.getParentFile() != null) {
                parentFolder = currentFolder.getParentFile();
                if (containsNomediaFile(parentFolder)) {
                    return parentFolder.getAbsolutePath();
                }
                currentFolder = parentFolder;
            }
        }catch (Exception ex){
            AppLogger.logException(ex);
        }
        return null;
    }

    /**
     * Video suffix test, ignoring case; .3gp is included, so the same file can also pass
     * isMusicFile.
     */
    public static boolean isVideoFile(String name) {
        String newName = name.toLowerCase();
        return newName.endsWith(".ts") || newName.endsWith(".3gp") || newName.endsWith(".wmv")
                || newName.endsWith(".mkv") || newName.endsWith(".mp4") || newName.endsWith(".mov");
    }

    /**
     * Decides whether a file holds video by preparing a MediaPlayer on it and reading the video
     * height; any failure, including an unreadable file, gives false. prepare runs synchronously,
     * so the calling thread waits. The player is released and the stream closed in finally.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean isVideoFile3GP(String file) {
        int h = 0;
        try {
            FileInputStream fis = new FileInputStream(new File(file));
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(fis.getFD());
                mp.prepare();
                h = mp.getVideoHeight();
            } finally {
                mp.release();
                fis.close();
            }
        } catch (Exception ex) {
        }
        return h > 0;
    }

    /**
     * Case-sensitive suffix test against each entry of TypesFile.zips.
     */
    public static boolean isZipFile(String name) {
        for (int i = 0; i < TypesFile.zips.length; i++) {
            if (name.endsWith(TypesFile.zips[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads an image URL center-cropped, with resource shown while loading and on error. If
     * Glide.with throws, for example for a destroyed Activity, resource is set on the view
     * directly.
     */
    public static void loadImageWithGlide(Context context, String urlAvatar, int resource, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(urlAvatar)
                    .placeholder(resource)
                    .error(resource)
                    .centerCrop()
                    .into(imageView);
        } catch (Exception ignored) {
            imageView.setImageResource(resource);
        }
    }

    /**
     * Loads a drawable resource through Glide; boxing the id as Integer selects Glide's
     * resource-id load. Nothing happens for a null context or on an exception.
     */
    public static void loadImageWithGlide(Context context, int resource, ImageView imageView) {
        if (context == null) return;
        try {
            RequestManager requestManager = Glide.with(context);
            Integer resourceId = resource;
            requestManager.load(resourceId)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads a URI center-cropped and first shows a half-size thumbnail; a null context or URI, or
     * a Glide exception, shows resource directly.
     */
    public static void loadImageWithGlide(Context context, Uri istvImage, ImageView imgAvatar, int resource) {
        if (context == null || istvImage == null) {
            imgAvatar.setImageResource(resource);
            return;
        }
        try {
            Glide.with(context)
                    .load(istvImage)
                    .thumbnail(0.5f)
                    .centerCrop()
                    .placeholder(resource)
                    .error(resource)
                    .into(imgAvatar);
        } catch (Exception e) {
            imgAvatar.setImageResource(resource);
        }
    }

    /**
     * Loads any model Glide accepts, with resource as placeholder and error drawable; returns
     * without touching the view when context or data is null.
     */
    public static void loadObjectImageWithGlide(Context context, Object data, ImageView imageView, int resource) {
        if (context == null || data == null) {
            return;
        }
        try {
            Glide.with(context)
                    .load(data)
                    .centerCrop()
                    .error(resource)
                    .placeholder(resource)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a URI center-cropped with a placeholder only, with no error drawable set; a null
     * context or URI leaves the view as it is.
     */
    public static void loadObjectImageWithGlideRecent(Context context, Uri resource, ImageView imageView, int res) {
        if (context == null || resource == null) {
            return;
        }
        try {
            Glide.with(context)
                    .load(resource)
                    .centerCrop()
                    .placeholder(res)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a UTC timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SS'Z' into epoch milliseconds; text
     * that does not fit is logged and returns 0.
     */
    public static long parseDate(String inputDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = formatter.parse(inputDate);
            return parsed.getTime();
        } catch (ParseException e) {
            AppLogger.logException(e);
            return 0;
        }
    }

    /**
     * A ParameterizedType whose raw type and single argument are both the wrapped class, with no
     * owner type, so Gson deserializes straight into that class.
     */
    public static class ObjectOfJson<T> implements ParameterizedType {
        public Class<T> wrapped;

        public ObjectOfJson(Class<T> wrapped) {
            this.wrapped = wrapped;
        }

        public Type[] getActualTypeArguments() {
            return new Type[]{wrapped};
        }

        public Type getRawType() {
            return wrapped;
        }

        public Type getOwnerType() {
            return null;
        }
    }

    /**
     * Deserializes json into cls through Gson and ObjectOfJson; any parse exception gives null.
     */
    public static <T> T parserObject(final String json, final Class<T> cls) {
        T dataResponse;
        Gson gson = new Gson();
        try {
            dataResponse = gson.fromJson(json, new ObjectOfJson<>(cls));
        } catch (Exception e) {
            dataResponse = null;
        }
        return dataResponse;
    }

    /**
     * Renames the item at index to fileName within its folder, updates the list in place and
     * returns the same list. An empty name shows a toast and changes nothing. So does a new path
     * that another item already has, compared ignoring case. After renameFile, the rename counts
     * as done only when the old path no longer exists; the entry is then replaced by a FileInfo
     * built from the new path and name.
     */
    public static List<FileInfo> reNameFileInList(List<FileInfo> listItems, String fileName, Context context, int index) {
        if (!fileName.isEmpty()) {
            FileInfo item = listItems.get(index);
            String newPath = new File(item.getPath()).getParent() + "/" + fileName;
            boolean isExist = false;
            for (FileInfo tItem : listItems) {
                if (newPath.equalsIgnoreCase(tItem.getPath())) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                renameFile(fileName, item.getPath(), context);
                if (new File(item.getPath()).exists()) {
                    return listItems;
                }
                listItems.set(index, new FileInfo(newPath, fileName));
                return listItems;
            }else {
                Toast.makeText(context, context.getString(R.string.txt_file_exist), Toast.LENGTH_LONG).show();
                return listItems;
            }
        }else {
            Toast.makeText(context, R.string.txt_name_empty, Toast.LENGTH_LONG).show();
        }
        return listItems;
    }

    /**
     * Reduces text to plain ASCII. NFD splits letters from their combining marks, the two escaped
     * letters become d and D, combining marks are removed, and any other non-ASCII character is
     * dropped. Example: "Café" becomes "Cafe" plus a combining accent, then "Cafe". If an
     * exception occurs, the text as processed so far is returned.
     */
    public static String removeAccents(String s) {
        String temp = s;
        try {
            temp = Normalizer.normalize(temp, Normalizer.Form.NFD);
            temp = temp.replaceAll("\u0111", "d");
            temp = temp.replaceAll("\u0110", "D");
            temp = temp.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            temp = temp.replaceAll("[^\\p{ASCII}]", "");
            temp = temp.replaceAll("\\p{M}", "");
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Removes at most one duplicate per call. Scanning from the end, the first entry whose path
     * equals an earlier one ignoring case is removed, and setting i to -1 also ends the outer
     * loop. Example: paths [a, b, A, B] → B matches b → [a, b, A]; a second call removes A.
     */
    public static void removeFileExist(List<FileInfo> listFiles) {
        for (int i = listFiles.size() - 1; i >= 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (listFiles.get(j).getPath().equalsIgnoreCase(listFiles.get(i).getPath())) {
                    listFiles.remove(i);
                    i = -1;
                    break;
                }
            }
        }
    }

    /**
     * Renames a file or folder under its current parent; a missing source does nothing, and
     * folders go to renameFolder. For files a media-scanner broadcast follows for the new path so
     * the media index sees it. Callers such as reNameFileInList judge success by whether the old
     * path still exists.
     */
    public static void renameFile(String fileName, String oldNamePath, Context context) {
        File oldFile = new File(oldNamePath);
        if (!oldFile.exists()) {
            return;
        }
        if (oldFile.isDirectory()) {
            renameFolder(fileName, oldFile);
        } else {
            File f = new File(oldFile.getPath());
            @SuppressWarnings("all")
            File newFile = new File(oldFile.getParentFile().getPath() + "/" + fileName);
            f.renameTo(newFile);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    getUriFromPath(context, newFile.getPath()));
            context.sendBroadcast(scanFileIntent);
        }
    }

    /**
     * Renames folder within its parent; exceptions are logged, and callers check the file system
     * to learn whether the rename happened.
     */
    public static void renameFolder(String name, File folder) {
        try {
            //noinspection all
            folder.renameTo(new File(folder.getParent(), name));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Scales source to cover a newWidth × newHeight bitmap, centers it and crops the overflow; the
     * larger scale factor makes both sides cover the target. Example: 200×100 into 100×100 gives
     * factors 0.5 and 1.0, so 1.0, drawn at left -50 and top 0, which cuts 50 px from each side.
     * The height parameter comes before the width.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * Sizes view to a percentage of the screen in pixels, and -1 leaves that dimension as it is.
     * Example: 80 percent of a 1080 px wide screen is 864. Integer division truncates, and the
     * view must already have layout params.
     */
    public static void setAutoWidthHeight(Activity context, View view, int widthPercent,
                                          int heightPercent) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int screenHeight = displaymetrics.heightPixels;
        final int screenWidth = displaymetrics.widthPixels;
        if (heightPercent != -1) {
            view.getLayoutParams().height = (screenHeight * heightPercent) / 100;
        }
        if (widthPercent != -1) {
            view.getLayoutParams().width = (screenWidth * widthPercent) / 100;
        }
    }

    /**
     * Free space as a percent of total; for example total 64 and free 16 give 25.0. The division
     * is in doubles, so a zero total gives infinity or NaN rather than an exception.
     */
    public static double getPercentageMemory(double totalMemory, double freeMemory){
        return ((freeMemory * 100 )/ totalMemory);
    }
    /**
     * Shares one file through a chooser with ACTION_SEND and a wildcard type, attaching the URI
     * from getUriFromPath; from N on, the grant flags let the target read it. Exceptions, such as
     * no matching activity, are printed and swallowed.
     */
    public static void shareFile(Context context, String pathFile) {
        try {
            String type = FileNameUtils.getMimeType(pathFile);
            Uri getUri = getUriFromPath(context, pathFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            }else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, getUri);
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_choose_app)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares several files with ACTION_SEND_MULTIPLE, converting each path with getUriFromPath in
     * list order; a path that cannot be converted adds a null entry.
     */
    public static void shareMultiFile(Context context, List<String> pathFiles){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);

            ArrayList<Uri> files = new ArrayList<>();
            for(String file : pathFiles){
                files.add(getUriFromPath(context, file));
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            }else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_choose_app)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable message with an OK button after dismissing any tracked alert. The
     * dialog is stored in alertDialog, and OK calls dismissCurrentAlert, which also clears the
     * field. Off the main thread the show is posted to the Activity's UI thread; with a context
     * that is not an Activity, the dialog is created but not shown. Exceptions are swallowed.
     */
    public static void showAlertDialog(Context context, String message) {
        dismissCurrentAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.dismissCurrentAlert();
                    }
                });

        try{
            alertDialog = builder.create();
            if (Looper.myLooper() == Looper.getMainLooper())
                alertDialog.show();
            else {
                if(context instanceof Activity){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.show();
                        }
                    });
                }
            }
        }catch (Exception ignored){

        }

    }

    /**
     * Shows a non-cancelable confirm dialog in place of any tracked one; the positive button runs
     * onClickYes. Cancel only closes the dialog, and confirmDialog stays set until the next
     * dismissCurrentConfirmDialog. Threading works as in showAlertDialog.
     */
    public static void showConfirmDialog(Context context, String message, String titleYes, DialogInterface.OnClickListener onClickYes) {
        dismissCurrentConfirmDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.cancel),null)
                .setPositiveButton(titleYes, onClickYes);

        try{
            confirmDialog = builder.create();
            if (Looper.myLooper() == Looper.getMainLooper())
                confirmDialog.show();
            else {
                if(context instanceof Activity){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirmDialog.show();
                        }
                    });
                }
            }
        }catch (Exception ignored){

        }

    }

    /**
     * Shows or hides the soft keyboard only when the Activity has a focused view. Showing goes
     * through toggleSoftInput, so it flips the current state rather than forcing the keyboard
     * open.
     */
    public static void showOrHideKeyboard(Activity activity, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus() != null){
            if (isShow) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Non-cancelable shortcut for the three-argument showProgress.
     */
    public static void showProgress(Context context, String message) {
        dismissCurrentDialog();
        try{
            showProgress(context, false, message);
        }catch (Exception ignored){

        }
    }

    /**
     * Replaces any tracked progress dialog with a spinner showing message; canCancelProgress
     * decides whether the user can cancel it. Off the main thread it is shown through the
     * Activity's UI thread, and with any other context it stays hidden. Exceptions are swallowed.
     */
    public static void showProgress(Context context, boolean canCancelProgress, String message) {
        dismissCurrentDialog();
        try{
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(canCancelProgress);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            if (Looper.myLooper() == Looper.getMainLooper())
                progressDialog.show();
            else {
                if(context instanceof Activity){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                        }
                    });
                }
            }
        }catch (Exception ignored){

        }
    }


    /**
     * Sorts list in place by NAME, TYPE, SIZE or DATE; any other type leaves it unchanged. In both
     * directions folders stay ahead of files, and only the comparison within each group is
     * reversed for descending. Collections.sort is stable, so equal keys keep their earlier order.
     * Example with NAME: [b.txt, Dir, a.txt] ascending gives [Dir, a.txt, b.txt], descending [Dir,
     * b.txt, a.txt].
     */
    public static void sortListFile(String type, final Context context, List<FileInfo> list, boolean isSortAsc) {
        if (!isSortAsc) {
            switch (type) {
                case "NAME":
                    Collections.sort(list, new Comparator<FileInfo>() {

                        //Comparator to sort file list according to name order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {
                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            // The default-locale Collator orders names by language rules rather
                            // than raw char codes; a new instance is fetched for each comparison.
                            Collator collator = Collator.getInstance();
                            int value = collator.compare(lhs.getName(), rhs.getName());
                            return -1 * value;
                        }
                    });

                    break;
                case "TYPE":
                    Collections.sort(list, new Comparator<FileInfo>() {
                        //Comparator to sort file list according to type order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {

                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            // Folders are separated from files before this point, so their shared
                            // folder label only ties with other folders.
                            String lhsExt = Utils.getFileExtension(lhs, context);
                            String rhsExt = Utils.getFileExtension(rhs, context);
                            int value = lhsExt.compareTo(rhsExt);
                            return -1 * value;
                        }
                    });
                    break;
                case "SIZE":
                    Collections.sort(list, new Comparator<FileInfo>() {

                        //Comparator to sort file list according to size order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {
                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            // sizeFile is filled for files by getAllFileAndFolder; the three-way
                            // result is negated for descending order.
                            long lhsSize = lhs.sizeFile;
                            long rhsSize = rhs.sizeFile;
                            int value;
                            if (lhsSize > rhsSize) {
                                value = 1;
                            } else if (lhsSize == rhsSize) {
                                value = 0;
                            } else {
                                value = -1;
                            }
                            return -1 * value;
                        }
                    });
                    break;
                case "DATE":
                    Collections.sort(list, new Comparator<FileInfo>() {

                        //Comparator to sort file list according to date order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {
                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            // These variables hold modifyTime, the lastModified value set by
                            // getAllFileAndFolder, despite the names.
                            long lhsSize = lhs.modifyTime;
                            long rhsSize = rhs.modifyTime;
                            int value;
                            if (lhsSize > rhsSize) {
                                value = 1;
                            } else if (lhsSize == rhsSize) {
                                value = 0;
                            } else {
                                value = -1;
                            }
                            return -1 * value;
                        }
                    });
                    break;
            }
        } else {
            switch (type) {
                case "NAME":
                    Collections.sort(list, new Comparator<FileInfo>() {

                        //Comparator to sort file list according to name order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {
                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            Collator collator = Collator.getInstance();
                            return collator.compare(lhs.getName(), rhs.getName());
                        }
                    });
                    break;

                case "TYPE":
                    Collections.sort(list, new Comparator<FileInfo>() {

                        //Comparator to sort file list according to type order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {

                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            String lhsExt = Utils.getFileExtension(lhs, context);
                            String rhsExt = Utils.getFileExtension(rhs, context);

                            return lhsExt.compareTo(rhsExt);
                        }
                    });
                    break;

                case "SIZE":
                    Collections.sort(list, new Comparator<FileInfo>() {

                        //Comparator to sort file list according to size order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {
                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            // An explicit three-way comparison avoids the overflow that
                            // subtracting two longs and casting to int could produce.
                            long lhsSize = lhs.sizeFile;
                            long rhsSize = rhs.sizeFile;
                            if (lhsSize < rhsSize) {
                                return -1;
                            } else if (lhsSize == rhsSize) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                    break;

                case "DATE":
                    Collections.sort(list, new Comparator<FileInfo>() {

                        //Comparator to sort file list according to date order
                        @Override
                        public int compare(FileInfo lhs, FileInfo rhs) {
                            if (lhs.isDirectory != rhs.isDirectory) {
                                return lhs.isDirectory ? -1 : 1;
                            }

                            // Ascending by modifyTime, with the same three-way comparison as SIZE.
                            long lhsSize = lhs.modifyTime;
                            long rhsSize = rhs.modifyTime;
                            if (lhsSize < rhsSize) {
                                return -1;
                            } else if (lhsSize == rhsSize) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                    break;
            }
        }
    }




    /**
     * Asks the media scanner to index file through a broadcast that carries its file URI;
     * exceptions are logged.
     */
    public static void tellAndroidAboutFile(Context context, File file) {
        try{
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri getUri = getUriFromPath(context, file.getAbsolutePath());
            scanFileIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(scanFileIntent);
        }catch (Exception ex){
            AppLogger.logException(ex);
        }
    }
}
