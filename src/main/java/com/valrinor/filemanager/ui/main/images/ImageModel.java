/*
 * Builds an image browser index from MediaStore. queryFileImageMedia reads each image path and
 * keeps files that exist, are readable, are not hidden and are not under a folder that
 * Utils.isNomediaFolder rejects. It groups the kept files by parent folder in listMapFilesInfo,
 * and while grouping adds each file's byte length to either an SD card total or an internal total.
 * It then builds one directory entry per folder into listParentFilesInfo. The other methods only
 * read that state, so they return empty results until the query has run.
 */
package com.valrinor.filemanager.ui.main.images;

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

public class ImageModel {
    public List<FileInfo> listParentFilesInfo;
    public Map<String, List<FileInfo>> listMapFilesInfo;
    public Context mContext;
    public long totalSizeFileImageInternal = 0, totalSizeFileImageSdcard = 0;

    public ImageModel(Context context) {
        this.mContext = context;
        listParentFilesInfo = new ArrayList<>();
        listMapFilesInfo = new HashMap<>();
    }

    /**
     * All state is reset first, so a second call replaces earlier results instead of adding to
     * them.
     */
    public List<FileInfo> queryFileImageMedia() {
        try {
            AppLogger.log("query File From Media");
            listMapFilesInfo = new HashMap<>();
            listParentFilesInfo = new ArrayList<>();
            totalSizeFileImageInternal = 0;
            totalSizeFileImageSdcard = 0;
            String[] projection = {MediaStore.Images.Media.DATA};
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                // Both lists are created once per query and passed into every isNomediaFolder
                // call, so anything it records in them carries over between rows.
                ArrayList<String> pattern = new ArrayList<>();
                ArrayList<String> isNoMedia = new ArrayList<>();
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    boolean isSDCard = Utils.isSDCardPath(mContext, path);
                    if (file.exists() && file.canRead() && !file.isHidden()) {
                        if (Utils.isNomediaFolder(file.getParentFile(), pattern, isNoMedia)) {
                            // In a do-while loop, continue jumps to the moveToNext condition, so
                            // skipped rows still advance the cursor.
                            continue;
                        }
                        FileInfo info = new FileInfo(file.getPath(), file.getName());
                        info.isDirectory = false;
                        info.sizeFile = file.length();

                        List<FileInfo> listTmp;
                        if (!listMapFilesInfo.containsKey(file.getParentFile().getAbsolutePath())) {
                            listTmp = new ArrayList<>();
                            listMapFilesInfo.put(file.getParent(), listTmp);
                        } else {
                            listTmp = listMapFilesInfo.get(file.getParentFile().getAbsolutePath());
                        }
                        listTmp.add(info);
                        if (isSDCard)
                            totalSizeFileImageSdcard += file.length();
                        else
                            totalSizeFileImageInternal += file.length();
                    } else {
                        // Rows whose file is gone, unreadable or hidden are only logged and add
                        // nothing to the map or the totals.
                        AppLogger.log("Old Path : " + path);
                    }

                } while (cursor.moveToNext());
                    }
                } finally {
                cursor.close();
            }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Each list holds at least one file, because a list is made only just before its first
        // add, so childFiles - 1 is a valid index. For example, a folder with 3 images gets
        // childFiles 3 and the third image as its thumbnail.
        for (String _key : listMapFilesInfo.keySet()) {
            FileInfo _fileInfo = new FileInfo();
            _fileInfo.setPath(_key);
            _fileInfo.isDirectory = true;
            _fileInfo.setName(FileNameUtils.getFileName(_key));
            _fileInfo.childFiles = listMapFilesInfo.get(_key).size();
            _fileInfo.thumbnailPath = listMapFilesInfo.get(_key).get(_fileInfo.childFiles - 1).getPath();
            listParentFilesInfo.add(_fileInfo);
        }
        return listParentFilesInfo;
    }

    public List<FileInfo> getRootFiles() {
        if (listParentFilesInfo == null)
            listParentFilesInfo = new ArrayList<>();
        return listParentFilesInfo;
    }

    public List<FileInfo> getListFilesByPath(String path) {
        if (listParentFilesInfo == null)
            listParentFilesInfo = new ArrayList<>();
        if (listMapFilesInfo.containsKey(path)) {
            return listMapFilesInfo.get(path);
        }
        // An unknown folder yields a new empty list, never null.
        return new ArrayList<>();
    }

    public List<FileInfo> getAllFiles() {
        List<FileInfo> listTmp = new ArrayList<>();
        // Flattens every folder; the order follows the HashMap, not the cursor order.
        for (String key : listMapFilesInfo.keySet()) {
            listTmp.addAll(listMapFilesInfo.get(key));
        }
        return listTmp;
    }

    /**
     * Returns only the internal-storage total; SD card bytes come from
     * getTotalSizeFileImageSdcard.
     */
    public long getTotalSizeFileImages() {
        return totalSizeFileImageInternal;
    }

    public long getTotalSizeFileImageSdcard() {
        return totalSizeFileImageSdcard;
    }
}
