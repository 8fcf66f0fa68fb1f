/*
 * Collects the APK files indexed by the Android media store and keeps byte totals split between
 * the SD card and internal storage. queryFileApps rebuilds the list and both totals in place, so
 * callers should read the getters only after it returns. The list object itself is reused, so
 * references handed out earlier see the refreshed contents.
 */
package com.valrinor.filemanager.controller.models.apps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppModel
{
    public List<FileInfo> listFileApp = new ArrayList<>();
    public long totalSizeFileApkInternal = 0;
    public long totalSizeFileApkSdcard = 0;
    public Context mContext;

    public AppModel(Context context)
    {
        this.mContext = context;
    }

    public List<FileInfo> getListFileApp()
    {
        return listFileApp;
    }

    public long getTotalSizeFileApk()
    {
        // Returns only the internal-storage total; the SD card share comes from
        // getTotalSizeFileApkSdcard.
        return totalSizeFileApkInternal;
    }

    public long getTotalSizeFileApkSdcard()
    {
        return totalSizeFileApkSdcard;
    }

    public void queryFileApps()
    {
        // Any exception ends the scan silently and keeps the entries and totals gathered up to
        // that row.
        try
        {
            // Reset first so that a repeated scan replaces earlier results instead of adding to
            // them.
            listFileApp.clear();
            totalSizeFileApkInternal = 0;
            totalSizeFileApkSdcard = 0;
            Uri fileUri = MediaStore.Files.getContentUri("external");
            // Selects files whose path ends in .apk, newest modification first, so the list keeps
            // that order.
            Cursor cursor = mContext.getContentResolver().query(
                    fileUri,
                    null,
                    MediaStore.Files.FileColumns.DATA + " LIKE '%.apk' ",
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            if (cursor != null)
            {
                // On an empty result isAfterLast is already true, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    String pathFile = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(pathFile);
                    boolean isSdcardPath = Utils.isSDCardPath(mContext, pathFile);
                    // Rows whose file no longer exists are skipped and add nothing to either
                    // total.
                    if (file.exists())
                    {
                        FileInfo fileInfo = new FileInfo(pathFile, file.getName());
                        fileInfo.sizeFile = file.length();
                        fileInfo.isDirectory = false;
                        listFileApp.add(fileInfo);
                        // Example: a 10,000,000-byte APK on internal storage and a 5,000,000-byte
                        // one on the card leave totals of 10,000,000 internal and 5,000,000 SD
                        // card.
                        if (isSdcardPath)
                        {
                            totalSizeFileApkSdcard += file.length();
                        }
                        else
                        {
                            totalSizeFileApkInternal += file.length();
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
