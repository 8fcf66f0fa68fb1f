/*
 * Loads videos listed in the external video MediaStore, groups existing files by parent folder,
 * and serves those groups to the inherited file model. command clears listMapFilesInfo and calls
 * queryMedia. queryMedia fills the map and turns each key into a folder entry carrying file count,
 * a thumbnail path and the folder's own modification time. getListFiles then reads the same map,
 * so it sees only what the last command call produced. "root" is passed up to the base class, and
 * "allfile" flattens every group.
 */
package com.valrinor.filemanager.ui.main.videos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoModelNew extends BaseFileModel {

    /**
     * Parent folder path to its video files. It is replaced with an empty map at each command call
     * and read by getListFiles and getAllFiles.
     */
    public Map<String, List<FileInfo>> listMapFilesInfo = new HashMap<>();

    public VideoModelNew(Context context, LoadDataListener loadDataListener) {
        new BaseFileModel.FileModelBuilder(context, "video")
                .addLoadDataListener(loadDataListener)
                .isLoadingInBackground(true)
                .buildTo(this);
    }

    /**
     * Concatenates every group in HashMap order, so folder order is not fixed; getListFiles uses
     * it for the "allfile" path.
     */
    private List<FileInfo> getAllFiles() {
        List<FileInfo> listAllFiles = new ArrayList<>();

        for (String parent : listMapFilesInfo.keySet()) {
            listAllFiles.addAll(listMapFilesInfo.get(parent));
        }
        return listAllFiles;
    }


    private List<FileInfo> queryMedia(Uri uri) {
        try {
            AppLogger.logInfo("query File From Media");
            String[] PROJECTION = {MediaStore.Video.Media.DATA};

            String selection = MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
            // Only the DATA column is fetched; the selection comes from MediaStoreUtils.
            Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, null, null);
            if (cursor != null) {
                try {
                List<FileInfo> listImgFilesInfoTemp;
                // moveToFirst returns false on an empty cursor, so the do-while body never runs
                // when there are no rows.
                if (cursor.moveToFirst()) {
                    Log.d("videodbg", "command :: countVideo :: " + cursor.getCount());
                    do {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        File file = new File(path);
                        Utils.isSDCardPath(context, path);
                        Log.d("videodbg", "command :: path ::" + path);
                        // Only existence is checked. Each kept file records its size and
                        // modification time.
                        if (file.exists()) {
                            FileInfo f = new FileInfo(file.getPath(), file.getName());
                            f.isDirectory = false;
                            f.sizeFile = file.length();
                            f.modifyTime = file.lastModified();

//                    Kiem tra xem list parent da co path nay chua
                            String keyPath = file.getParentFile().getAbsolutePath();
                            // A new list goes into the map only together with the file added right
                            // after, so every list in the map holds at least one file.
                            if (!listMapFilesInfo.containsKey(keyPath)) {
                                listImgFilesInfoTemp = new ArrayList<>();
                                listMapFilesInfo.put(file.getParent(), listImgFilesInfoTemp);
                            } else {
                                listImgFilesInfoTemp = listMapFilesInfo.get(keyPath);
                            }
                            listImgFilesInfoTemp.add(f);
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

        List<FileInfo> listFileInfo = new ArrayList<>();
        // Folder entries come out in HashMap key order.
        for (String keyPath : listMapFilesInfo.keySet()) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(keyPath);
            fileInfo.isDirectory = true;
            fileInfo.setName(FileNameUtils.getFileName(keyPath));
            fileInfo.childFiles = listMapFilesInfo.get(keyPath).size();
            // Takes the last file added to the folder, which is the last in cursor order.
            // childFiles is at least 1, so the index is never negative; with three files the index
            // is 2.
            fileInfo.thumbnailPath = listMapFilesInfo.get(keyPath).get(fileInfo.childFiles - 1).getPath();
            // The folder's time comes from the directory on disk, not from its newest video.
            fileInfo.modifyTime = new File(keyPath).lastModified();
            listFileInfo.add(fileInfo);
        }

        return listFileInfo;
    }

    public static FileInfo rootFolder() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath("root");
        fileInfo.setName(DocumentsApplication.getAppContext().getString(R.string.txt_videos));
        fileInfo.setType("video");
        return fileInfo;
    }

    @Override
    public List<FileInfo> command() {
        AppLogger.logInfo("query File From Media");
        // Reset before querying so groups from a previous scan never carry over.
        listMapFilesInfo = new HashMap<>();
        List<FileInfo> listFileInfo = new ArrayList<>();

        Uri extUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri intUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

        List<FileInfo> listExtFileInfo = queryMedia(extUri);

        listFileInfo.clear();
        listFileInfo.addAll(listExtFileInfo);
        return listFileInfo;
    }

    @Override
    public List<FileInfo> getListFiles(String path) {
        if ("root".equals(path)) {
            return super.getListFiles(path);
        } else if ("allfile".equals(path)) {
            return getAllFiles();
        } else {
            // Any other non-empty path is looked up in the map, and an unknown folder yields null
            // from Map.get. A null or empty path yields an empty list.
            return path != null && !path.isEmpty() ? listMapFilesInfo.get(path) : new ArrayList<>();
        }
    }
}
