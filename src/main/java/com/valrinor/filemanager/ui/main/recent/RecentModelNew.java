package com.valrinor.filemanager.ui.main.recent;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.ui.base.v2.LoadMoreModule;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Không hiển thị file trong thùng rác và các file trong folder nomedia
 */
public class RecentModelNew extends BaseFileModel implements LoadMoreModule {

    /**
     * Rows per page. The time limit is in seconds to match DATE_MODIFIED: 30 * 24 * 3600 =
     * 2592000.
     */
    public static final int LIMIT_ITEM = 50;
    public static final long RECENT_FILES_TIME_LIMIT = 2592000L; //30 ngày

    public RecentModelNew(Context context, LoadDataListener loadDataListener) {
        new FileModelBuilder(context, "file_recent")
                .addLoadDataListener(loadDataListener)
                .isLoadingInBackground(true)
                .hasLoadMore(true)
                .buildTo(this);
    }

    /**
     * Reads one page at currentPage. A short page sets endData. A page that filters down to
     * nothing moves to the next page and retries, so one call can skip several pages. currentPage
     * is not advanced here when rows are returned.
     */
    private List<FileInfo> queryListRecentByOffset() {
        List<FileInfo> listFile = new ArrayList<>();
        try {
            Uri uriExternal = MediaStore.Files.getContentUri("external");

            String selection = MediaStore.Files.FileColumns.DATE_MODIFIED + ">=?" + " AND " + MediaStoreUtils.QUERY_CONTAIN_HIDDEN_FILE(context);
            // Cutoff in epoch seconds: a clock of 1000000000 s gives 997408000.
            String[] selectionArgs = {String.valueOf((System.currentTimeMillis() / 1000) - RECENT_FILES_TIME_LIMIT)};
            // LIMIT and OFFSET are carried in the sort order string; page 2 gives OFFSET 100.
            String limit = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC "
                    + "LIMIT " + LIMIT_ITEM + " OFFSET " + String.valueOf(currentPage * LIMIT_ITEM);
            AppLogger.log("queryListRecentByOffset : " + limit);
            Cursor cursor = context.getContentResolver().query(uriExternal, null, selection, selectionArgs, limit);

            if (cursor != null) {
                try {
                cursor.moveToFirst();
                // This is judged on the raw row count before filtering, so a full page that
                // filters down to few rows is not the end.
                if (cursor.getCount() < LIMIT_ITEM) {
                    endData = true;
                }
                AppLogger.log("queryListRecentByOffset Result size : " + cursor.getCount());
                ArrayList<String> nomediaExcepted = new ArrayList<>();
                ArrayList<String> cacheExistNomedia = new ArrayList<>();
                while (!cursor.isAfterLast()) {

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(path);

                    if (FileUtils.checkValidFileToManage(file)
                            && !Utils.isNomediaFolder(file.getParentFile(), nomediaExcepted, cacheExistNomedia)
                            && !Utils.isRecycleBin(file.getPath())) {
                        FileInfo f = new FileInfo(path, file.getName());
                        f.isDirectory = false;
                        f.sizeFile = file.length();
                        // DATE_MODIFIED is in seconds; times 1000 gives milliseconds, as
                        // File.lastModified returns.
                        f.modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
                        listFile.add(f);
                    }
                    cursor.moveToNext();
                }
                } finally {
                cursor.close();
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!endData && listFile.isEmpty()) {
            currentPage++;
            listFile = queryListRecentByOffset();
        }
        return listFile;
    }

    public static FileInfo rootFolder() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath("root");
        fileInfo.setName(DocumentsApplication.getAppContext().getString(R.string.txt_recent));
        fileInfo.setType("file_recent");
        return fileInfo;
    }

    @Override
    public List<FileInfo> command() {
        // A fresh load restarts paging from the first page.
        currentPage = 0;
        endData = false;
        return queryListRecentByOffset();
    }

    @Override
    public List<FileInfo> commandLoadMore() {
        return queryListRecentByOffset();
    }
}
