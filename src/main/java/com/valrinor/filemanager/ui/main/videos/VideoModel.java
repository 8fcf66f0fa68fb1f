/*
 * Scans the external video MediaStore, groups readable video files by their parent folder and
 * keeps running size totals split between SD card and internal storage. queryFileVideoMedia must
 * run first: it resets and refills the shared state, which is the folder-to-files map, the folder
 * list and both totals, and the getters only read what it left. The returned folder list holds one
 * directory entry per map key with its child count. Callers then fetch a folder's files by path,
 * or all files at once.
 */
package com.valrinor.filemanager.ui.main.videos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoModel {
    public Context context;
    /**
     * Byte sums of accepted videos, rebuilt by each queryFileVideoMedia call. A file goes to the
     * SD-card total when Utils.isSDCardPath says so, otherwise to the internal one.
     */
    public long totalSizeFileVideoInternal = 0, totalSizeFileVideoSdcard = 0;
    /**
     * One directory FileInfo per key of listMapFilesInfo, filled at the end of
     * queryFileVideoMedia.
     */
    public List<FileInfo> listParentFilesInfo;
    /**
     * Maps a parent folder's path to the video files found in it, in cursor order.
     */
    public Map<String, List<FileInfo>> listMapFilesInfo;

    public VideoModel(Context context) {
        this.context = context;

        listParentFilesInfo = new ArrayList<>();
        listMapFilesInfo = new HashMap<>();

    }


    /**
     * Order follows HashMap iteration, so folders come in no fixed order, while files inside one
     * folder keep cursor order.
     */
    public List<FileInfo> getAllFiles() {
        List<FileInfo> listAllFiles = new ArrayList<>();

        for (String parent : listMapFilesInfo.keySet()) {
            listAllFiles.addAll(listMapFilesInfo.get(parent));
        }
        return listAllFiles;
    }

    public List<FileInfo> getListFilesByPath(String path) {

        if (listParentFilesInfo == null) {
            listParentFilesInfo = new ArrayList<>();
        }

        // A known folder returns the model's own list, so changing it changes the model. An
        // unknown path gets a fresh empty list.
        if (listMapFilesInfo.containsKey(path)) {
            return listMapFilesInfo.get(path);
        } else {
            return new ArrayList<>();
        }
    }

    public List<FileInfo> getRootFiles() {

        if (listParentFilesInfo == null) {
            listParentFilesInfo = new ArrayList<>();
        }
        return listParentFilesInfo;
    }


    public long getTotalSizeFileVideoSdcard() {
        return totalSizeFileVideoSdcard;
    }

    /**
     * Only the internal-storage total; the SD-card sum comes from getTotalSizeFileVideoSdcard.
     */
    public long getTotalSizeFileVideos() {
        return totalSizeFileVideoInternal;
    }

    public List<FileInfo> queryFileVideoMedia() {
        int numberFiles = 0;
        try {
            totalSizeFileVideoInternal = 0;
            totalSizeFileVideoSdcard = 0;
            List<FileInfo> listImgFilesInfoTemp;
            // A fresh map and list on each call, so a rescan never keeps folders from an earlier
            // scan.
            listMapFilesInfo = new HashMap<>();
            listParentFilesInfo = new ArrayList<>();

            String[] PROJECTION = {MediaStore.Video.Media.DATA};

            // Get the system external media store
            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(contentUri, PROJECTION, null, null, null);

            if (cursor != null) {
                try {

                cursor.moveToFirst();
                // Both lists are created once per query and handed to Utils.isNomediaFolder on
                // every row, so whatever it records in them carries over from one row to the next.
                ArrayList<String> nomediaFileExcepeted = new ArrayList<>();
                ArrayList<String> nomediaFileExist = new ArrayList<>(); //Lưu toàn bộ thư mục nằm trong nomedia exist
                while (!cursor.isAfterLast()) {

                    //Lấy đường dẫn video
                    String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File imgFile = new File(imgPath);
                    //Xem file video trong thư mục ext hay int
                    boolean isExt = Utils.isSDCardPath(context, imgPath);

                    // Missing, unreadable or hidden files, and files whose folder is judged a
                    // nomedia folder, are left out of both the map and the totals.
                    if (!imgFile.exists() || !imgFile.canRead() || imgFile.isHidden()
                            || Utils.isNomediaFolder(imgFile.getParentFile(), nomediaFileExcepeted, nomediaFileExist)) {//Kiem tra folder co phai nomedia k
                        // The cursor must advance before continue, or the loop would read the same
                        // row forever.
                        cursor.moveToNext();
                        continue;
                    }
                    FileInfo f = new FileInfo(imgFile.getPath(), imgFile.getName());
                    f.isDirectory = false;
                    f.sizeFile = imgFile.length();

                    numberFiles++;

//                    Kiem tra xem list parent da co path nay chua
                    String keyPath = imgFile.getParentFile().getAbsolutePath();

                    if (listMapFilesInfo.containsKey(keyPath)) {
                        listImgFilesInfoTemp = listMapFilesInfo.get(keyPath);
                    } else {
                        listImgFilesInfoTemp = new ArrayList<>();
                        listMapFilesInfo.put(imgFile.getParent(), listImgFilesInfoTemp);
                    }
                    listImgFilesInfoTemp.add(f);

                    if (isExt) {
                        totalSizeFileVideoSdcard +=  imgFile.length();
                    } else {
                        totalSizeFileVideoInternal += imgFile.length();
                    }
                    cursor.moveToNext();
                }
                } finally {
                cursor.close();
            }
            }
        } catch (Exception e) {
            // On failure the rows handled so far stay in the map and totals, and they still get
            // folder entries below.
            AppLogger.logException(e);
        }

        FileInfo fileInfo;
        // Runs after the cursor is closed. Each folder entry's childFiles is its file count; for
        // example, a folder holding three accepted videos gets childFiles 3.
        for (String keyPath : listMapFilesInfo.keySet()) {
            fileInfo = new FileInfo(keyPath, FileNameUtils.getFileName(keyPath));
            fileInfo.childFiles = listMapFilesInfo.get(keyPath).size();
            fileInfo.isDirectory = true;
            listParentFilesInfo.add(fileInfo);
        }

        AppLogger.logInfo(new StringBuilder("Number Folder : ")
                .append(listParentFilesInfo.size())
                .append(", Number File : ")
                .append(numberFiles)
                .toString());

        return listParentFilesInfo;
    }

}
