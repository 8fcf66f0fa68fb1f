/*
 * Loads images from MediaStore as a BaseFileModel for the "image" type, set up through the builder
 * with the given listener and background loading. command queries image paths with the selection
 * from MediaStoreUtils and keeps files that still exist. It groups them by parent folder in
 * listMapFilesInfo and returns one directory entry per folder. getListFiles then serves "root"
 * from the base class, "allfile" as every grouped image, and any other path as that folder's list.
 */
package com.valrinor.filemanager.ui.main.images;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.MediaStoreUtils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageModelNew extends BaseFileModel {
    public Map<String, List<FileInfo>> listMapFilesInfo;
    public long startTime = 0;

    /**
     * The map is created before buildTo, so getListFiles can look up paths before command has run.
     */
    public ImageModelNew(Context context, LoadDataListener loadDataListener) {
        super();
        listMapFilesInfo = new HashMap<>();
        BaseFileModel.FileModelBuilder builder = new BaseFileModel.FileModelBuilder(context, "image")
                .addLoadDataListener(loadDataListener).isLoadingInBackground(true);
        builder.buildTo(this);
    }

    @Override
    public List<FileInfo> command() {
        try {
            // startTime is taken and logged at the start of each run, and the map is rebuilt so
            // earlier results are dropped.
            startTime = System.currentTimeMillis();
            AppLogger.log("Image query File From Media : " + startTime);
            listMapFilesInfo = new HashMap<>();
            String[] projection = {MediaStore.Images.Media.DATA};
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    // Only existence is checked here. Any further filtering is left to the
                    // selection passed to the query, and no size totals are kept.
                    if (file.exists()) {
                        FileInfo info = new FileInfo(file.getPath(), file.getName());
                        info.isDirectory = false;
                        info.sizeFile = file.length();
                        info.modifyTime = file.lastModified();
                        List<FileInfo> listTmp;
                        if (!listMapFilesInfo.containsKey(file.getParentFile().getAbsolutePath())) {
                            listTmp = new ArrayList<>();
                            listMapFilesInfo.put(file.getParent(), listTmp);
                        } else {
                            listTmp = listMapFilesInfo.get(file.getParentFile().getAbsolutePath());
                        }
                        listTmp.add(info);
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
        List<FileInfo> parentFiles = new ArrayList<>();
        for (String _key : listMapFilesInfo.keySet()) {
            FileInfo _fileInfo = new FileInfo();
            _fileInfo.setPath(_key);
            _fileInfo.isDirectory = true;
            _fileInfo.setName(FileNameUtils.getFileName(_key));
            // Lists are only created just before an add, so each normally has one file or more.
            // The null guard and the catch below still keep a bad entry from stopping the loop,
            // leaving thumbnailPath unset if the lookup fails.
            _fileInfo.childFiles = listMapFilesInfo.get(_key) == null ? 0 : listMapFilesInfo.get(_key).size();
            try {
                _fileInfo.thumbnailPath = listMapFilesInfo.get(_key).get(_fileInfo.childFiles - 1).getPath();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            // The folder's own timestamp is used; File.lastModified reports 0 when the folder does
            // not exist or an I/O error occurs.
            _fileInfo.modifyTime = new File(_key).lastModified();
            parentFiles.add(_fileInfo);
        }
        return parentFiles;
    }

    @Override
    public List<FileInfo> getListFiles(String path) {
        if ("root".equals(path)) return super.getListFiles(path);
        if ("allfile".equals(path)) {
            return getAllFiles();
        }
        // A path with no folder in the map returns null from the HashMap, not an empty list.
        if (path == null || path.isEmpty()) return new ArrayList<>();
        return listMapFilesInfo.get(path);
    }

    /**
     * Its "root" path is the key that getListFiles hands to the base class, so opening this entry
     * goes through super.getListFiles. The label comes from the app's string resource.
     */
    public static FileInfo rootFolder() {
        FileInfo info = new FileInfo();
        info.setPath("root");
        info.setName(DocumentsApplication.getAppContext().getString(R.string.txt_images));
        info.setType("image");
        return info;
    }

    private List<FileInfo> getAllFiles() {
        List<FileInfo> allFiles = new ArrayList<>();
        // The order follows the HashMap, not the cursor.
        for (String key : listMapFilesInfo.keySet()) {
            allFiles.addAll(listMapFilesInfo.get(key));
        }
        return allFiles;
    }
}
