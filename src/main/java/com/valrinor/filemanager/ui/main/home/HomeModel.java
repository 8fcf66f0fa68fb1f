/*
 * Produces the numbers and recent-file data for a home screen of file categories. Most counts
 * query MediaStore's external tables and keep rows whose path passes a file-system check.
 * Downloads are counted by listing a directory, and the recycle bin count comes from
 * RecycleBinHelper. countRecentFile is the only method that fills listRecentFile, listDataHeader
 * and mapFileRecent: it queries files from the last seven days, then calls filterFileRecentHome to
 * sort them into hour buckets for today and day buckets for earlier days. The getters return these
 * live collections, so callers see the contents of the most recent countRecentFile or
 * fetchAllFiles call.
 */
package com.valrinor.filemanager.ui.main.home;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.recyclebin.RecycleBinHelper;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HomeModel {

    /**
     * The unit is seconds, not milliseconds: 7 × 24 × 60 × 60 = 604,800. It is compared with
     * MediaStore's DATE_MODIFIED, which is also in seconds.
     */
    public final static long RECENT_FILES_TIME_7_DAYS = 7 * 24 * 60 * 60;

    public List<FileInfo> listFileAndFolder = new ArrayList<>();
    public List<FileInfo> listRecentFile = new ArrayList<>();
    /**
     * Starts as the labels from R.array.id_array, then is trimmed to only the labels whose bucket
     * has files.
     */
    public List<String> listDataHeader = new ArrayList<>();
    /**
     * Keyed by header label. Labels later removed from listDataHeader keep their entries here.
     */
    public HashMap<String, List<FileInfo>> mapFileRecent = new HashMap<>();

    public RecycleBinHelper recycleBinHelper;
    public Context mContext;

    public HomeModel(Context aContext) {
        this.mContext = aContext;
        recycleBinHelper = new RecycleBinHelper(aContext);
    }

    /**
     * Filter data theo ngày lọc trong 7 ngày và theo giờ trong 24 giờ
     */
    private void filterFileRecentHome() {
        // Day bucket i − 1 holds files whose age, in milliseconds, lies in [(i − 1) × 86,400,000,
        // i × 86,400,000). The largest bound, 604,800,000, still fits in an int, so the products
        // do not overflow. For example, a file modified 30 hours ago has age 108,000,000. That
        // falls in [86,400,000, 172,800,000), so it lands in bucket 1.
        long lastModifiedTime, currentTime;

        ////////////////////////
        // filter data
        ////////////////////////
        List<List<FileInfo>> listItemRecentDay = new ArrayList<>(); // 7 ngày, 0: hôm nay, 6: 6 ngày trước
        List<List<FileInfo>> listItemRecentTime = new ArrayList<>(); // 0: 0 giờ, 23: 12h đêm
        currentTime = System.currentTimeMillis();

        // filter 7 days
        for (int i = 1; i <= 7; i++) {
            List<FileInfo> temp = new ArrayList<>();
            for (int j = 0; j < listRecentFile.size(); j++) {
                FileInfo fileInfo = listRecentFile.get(j);
                File file = new File(fileInfo.getPath());
                // Ages here come from modifyTime, which countRecentFile fills from MediaStore in
                // milliseconds.
                lastModifiedTime = currentTime - fileInfo.modifyTime;

                // check time to filter
                if (lastModifiedTime >= 24 * 60 * 60 * 1000 * (i - 1) && lastModifiedTime < 24 * 60 * 60 * 1000 * i) {
                    temp.add(fileInfo);
                }
            }
            listItemRecentDay.add(temp);
        }

        // filter time for 1 day
        if (listItemRecentDay.size() != 0) {

            for (int i = 1; i <= 24; i++) {
                List<FileInfo> temp = new ArrayList<>();

                // Only today's bucket (index 0) is split further into 24 hour buckets.
                for (FileInfo aLi : listItemRecentDay.get(0)) {
                    FileInfo fileInfo = aLi;
                    File file = new File(fileInfo.getPath());
                    // The hour split uses the file's on-disk lastModified time, not the MediaStore
                    // value used for the day split.
                    lastModifiedTime = currentTime - file.lastModified();

                    // check time to filter
                    if (lastModifiedTime >= 60 * 60 * 1000 * (i - 1) && lastModifiedTime < 60 * 60 * 1000 * i) {
                        temp.add(fileInfo);
                    }
                }
                listItemRecentTime.add(temp);
            }

        }

        // filter done

        ////////////////////////
        // add to data
        ////////////////////////
        // data for listview
        listDataHeader.clear();
        mapFileRecent.clear();

        // Adding child data
        String[] listTime = mContext.getResources().getStringArray(R.array.id_array);
        Collections.addAll(listDataHeader, listTime);

        // id to add data of day
        int idxTime = 1; // 0: ignore today

        for (int i = 0; i <= 23; i++) {
            // listItemRecentTime holds 24 lists, so every hour label from 0 to 23 gets an entry.
            if (listItemRecentTime.size() != 0 && listItemRecentTime.size() > i) {
                mapFileRecent.put(listDataHeader.get(i), listItemRecentTime.get(i));
            }
        }

        // Six passes map labels 24..29 to day buckets 1..6. The index moves forward on every pass,
        // even when nothing is put.
        for (int i = 24; i <= 29; i++) {
            if (listItemRecentDay.size() != 0 && listItemRecentDay.size() > idxTime) {
                mapFileRecent.put(listDataHeader.get(i), listItemRecentDay.get(idxTime));
            }
            idxTime++;
        }

        // remove hour, day don't have file
        List<Integer> removeIndex = new ArrayList<>();
        // A label is dropped when its bucket is missing or empty. Only the header list shrinks.
        for (int i = 0; i < listDataHeader.size(); i++) {
            List<FileInfo> temp = mapFileRecent.get(listDataHeader.get(i));
            if (temp == null || temp.size() == 0) {
                removeIndex.add(i);
            }
        }

        // Removing from the highest index down keeps the indices still waiting to be removed
        // valid. The unboxed int selects the remove(int index) overload, not remove(Object).
        for (int i = removeIndex.size() - 1; i >= 0; i--) {
            int index = removeIndex.get(i);
            listDataHeader.remove(index);
        }

        // add data done
    }

    /**
     * Counts rows whose DATA path ends in .apk and whose file still exists on disk. SQLite's LIKE
     * ignores ASCII case, so ".APK" also matches.
     */
    public int countApp() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        // The helper adds a clause that depends on the context, applied in the same way by every
        // MediaStore count here.
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk' AND " + MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(mContext);

        Cursor cursor = contentResolver.query(uri, null, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        int result = 0;
        if (cursor != null) {
            // On an empty cursor, isAfterLast is already true, so the loop body never runs and the
            // result stays 0.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The projection is null, so every column is returned, including DATA.
                String realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                File file = new File(realPath);
                if (file.exists()) {
                    result++;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Get count element in audio category
     *
     * @return: number element in audio category
     */
    public int countAudio() {
        int result = 0;
        try {
            ContentResolver cr = mContext.getContentResolver();
            String[] projection = {
                    MediaStore.Audio.Media.DATA
            };
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(mContext);
            Cursor cursor = cr.query(uri, projection, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                // The loop runs only when there is a first row. With no rows the count stays 0 and
                // the cursor is still closed.
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // verify file exists
                    File file = new File(path);
                    // Besides requiring the file to exist, this also leaves out any path starting
                    // with /system.
                    if (file.exists() && !path.startsWith("/system")) {
                        result++;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Get count element in compress category
     *
     * @return: number element in compress category
     */
    public int countCompress() {
        int result = 0;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri tableUri = MediaStore.Files.getContentUri("external");
            // Only the zip MIME type is matched, through the single placeholder.
            String selectionType = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?) AND " + MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(mContext);
            String[] selectionArgsPdf = new String[]{
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip")
            };
            Cursor cursor = resolver.query(tableUri, null, selectionType, selectionArgsPdf, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(realPath);
                    if (file.exists()) {
                        result++;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Get count element in document category
     *
     * @return: number element in document category
     */
    public int countDocument() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        // Nine placeholders pair by position with the nine MIME types in selectionArgs. Adding a
        // type means changing both.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?,?,?,?,?,?,?,?,?) AND " + MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(mContext);

        // Text File
        String typeDoc = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        String typePdf = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String typeTxt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
        String typeXml = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml");
        // Microsoft Document
        String typeDocx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        String typeXls = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String typeXlsx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String typePpt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String typePptx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");

        String[] selectionArgs = new String[]{
                typeDoc,
                typePdf,
                typeTxt,
                typeXml,
                typeDocx,
                typeXls,
                typeXlsx,
                typePpt,
                typePptx
        };

        int result = 0;

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                File file = new File(realPath);
                // Rows count when the file is not hidden and is readable. A missing file is not
                // readable, so it is also excluded.
                if (!file.isHidden() && file.canRead()) {
                    result++;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Get count element in download category
     *
     * @return: number element in download category
     */
    public int countDownload() {
        // The path comes from the EXTERNAL_STORAGE environment variable. If that variable is
        // unset, concatenation produces "null/Download/", which still passes the contains check
        // below.
        String downloadPath = System.getenv("EXTERNAL_STORAGE") + "/Download/";
        int result = 0;
        if (downloadPath.contains("/Download/")) {
            File downloads = new File(downloadPath);
            // listFiles returns null when the directory is missing or unreadable. The for-each
            // then throws NullPointerException, which is caught, leaving the count at 0.
            File[] listFiles = downloads.listFiles();

            try {
                for (File file : listFiles) {
                    // Only direct children are counted, and folders count the same way as files.
                    if (!file.isHidden() && file.canRead()) {
                        result++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Get count element in image category
     *
     * @return: number element in image category
     */
    public int countImage() {
        int result = 0;
        try {
            ContentResolver cr = mContext.getContentResolver();
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = cr.query(uri, projection, MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(mContext), null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                // The loop runs only when there is a first row. With no rows the count stays 0 and
                // the cursor is still closed.
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    // verify file exists
                    File file = new File(path);
                    if (file.exists()) {
                        result++;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rebuilds the recent-file state from scratch. It keeps files modified at or after (now in
     * seconds − 604,800), newest first, that pass checkValidFileToManage and whose parent folder
     * isn't reported as a nomedia folder.
     */
    public int countRecentFile() {
        listRecentFile.clear();

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.DATE_MODIFIED + ">=?  AND " + MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(mContext);
        String[] selectionArgs = new String[]{String.valueOf(System.currentTimeMillis() / 1000 - RECENT_FILES_TIME_7_DAYS)};

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            // Both lists are created once per query and passed to every isNomediaFolder call made
            // while walking the cursor.
            ArrayList<String> blackList = new ArrayList<>();
            ArrayList<String> whiteList = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                String realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                File file = new File(realPath);
                if (FileUtils.checkValidFileToManage(file)) {
                    // check folder does not contain nomedia file
                    if (!Utils.isNomediaFolder(file.getParentFile(), blackList, whiteList)) {
                        FileInfo fileInfo = new FileInfo(realPath, file.getName());
                        fileInfo.sizeFile = file.length();

                        // get date modified (seconds -> millisecond)
                        fileInfo.modifyTime = (cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))) * 1000;
                        listRecentFile.add(fileInfo);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        // filter data
        filterFileRecentHome();

        // The count covers all seven days, not just the rows left after header pruning.
        return listRecentFile.size();
    }

    public int countRecycleBin() {
        return recycleBinHelper.getCountRecycleBin();
    }

    /**
     * Get count element in video category
     *
     * @return: number element in video category
     */
    public int countVideo() {
        int result = 0;
        try {
            ContentResolver cr = mContext.getContentResolver();
            String[] projection = {MediaStore.Video.Media.DATA};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String selection = MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(mContext);
            Cursor cursor = cr.query(uri, projection, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())

                // The loop runs only when there is a first row. With no rows the count stays 0 and
                // the cursor is still closed.
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // verify file exists
                    File file = new File(path);
                    if (file.exists()) {
                        result++;
                    }

                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception ignored) {

        }
        return result;
    }

    public void fetchAllFiles() {
        // get elements main storage
        listFileAndFolder = new ArrayList<>();

        listFileAndFolder.addAll(Utils.getTreeListFileAndFolder(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // get elements of sdcard
        if (Utils.isExistSDCard(mContext)) {
            // SD card entries are appended after internal storage entries.
            listFileAndFolder.addAll(Utils.getTreeListFileAndFolder(Utils.getPathSDCard(mContext)));
        }
    }

    /**
     * These getters return the stored collections themselves, which the next countRecentFile or
     * fetchAllFiles call will clear or replace.
     */
    public List<String> getListDataHeader() {
        return listDataHeader;
    }

    public List<FileInfo> getListFileAndFolder() {
        return listFileAndFolder;
    }

    public List<FileInfo> getListRecentFile() {
        return listRecentFile;
    }

    public HashMap<String, List<FileInfo>> getMapRecentFile() {
        return mapFileRecent;
    }

    public int countFavorite() {
        // A fixed value. No query is made.
        return 1;
    }
}
