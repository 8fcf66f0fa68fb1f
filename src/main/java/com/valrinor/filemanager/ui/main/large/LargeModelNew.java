/*
 * Lists files of at least 5 MiB found through the MediaStore files table, for a large-files view.
 * The constructor sets up the inherited model with a listener and background loading. rootFolder
 * builds the entry that stands for the view itself. command does the scan: it walks every row
 * newest first, checks each path on disk and keeps only files at or above the size limit.
 */
package com.valrinor.filemanager.ui.main.large;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.utils.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeModelNew extends BaseFileModel {

    public LargeModelNew(Context context, LoadDataListener loadDataListener) {
        new BaseFileModel.FileModelBuilder(context, "file")
                .addLoadDataListener(loadDataListener)
                .isLoadingInBackground(true)
                .buildTo(this);
    }

    public static FileInfo rootFolder() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath("root");
        fileInfo.setName(DocumentsApplication.getAppContext().getString(R.string.txt_large_file));
        fileInfo.setType("file_large");
        return fileInfo;
    }

    @Override
    public List<FileInfo> command() {
        List<FileInfo> listFileLarge = new ArrayList<>();
        try {
            Uri uriExternal = MediaStore.Files.getContentUri("external");

            String selection = MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
            // A null projection asks for all columns, and the selection comes from
            // MediaStoreUtils. Sorting by DATE_MODIFIED descending puts the newest rows first, so
            // the result list keeps that order.
            Cursor cursor = context.getContentResolver().query(uriExternal, null, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC ");
            if (cursor != null) {
                try {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(path);
                    // Rows whose file no longer exists on disk are dropped.
                    if (file.exists()) {
                        // 5 MB
                        if (file.length() >= 5242880L) {
                            FileInfo f = new FileInfo(path, file.getName());
                            f.sizeFile = file.length();
                            f.isDirectory = false;
                            f.modifyTime = file.lastModified();
                            listFileLarge.add(f);
                        }

                    }
                    cursor.moveToNext();
                }
                } finally {
                cursor.close();
            }
            }
        } catch (Exception e) {
            // Any failure ends the scan, including the NullPointerException from new File on a
            // null DATA value. The list built so far is still returned.
            e.printStackTrace();
        }
        return listFileLarge;
    }

}
