/*
 * Scans the media store for audio files and groups the readable, visible, non-excluded ones by
 * parent folder. queryFileAudioMedia fills a map from folder path to that folder's files, then
 * builds one directory entry per folder with its child count. getRootFiles returns those folder
 * entries, getListFilesByPath returns one folder's files and getAllFiles returns every file across
 * all folders. Each query replaces the map and the folder list with new objects and resets both
 * byte totals, so lists returned before a rescan keep their old contents.
 */
package com.valrinor.filemanager.controller.models.audios;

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

public class AudioModel
{
    public Context mContext;
    public List<FileInfo> listParentFilesInfo = new ArrayList<>();
    public Map<String, List<FileInfo>> listMapFilesInfo = new HashMap<>();
    public long totalSizeFileAudioInternal = 0;
    public long totalSizeFileAudioSdcard = 0;

    public AudioModel(Context context){
        this.mContext = context;
    }

    /**
     * Flattens every folder's list into a new list; the order follows HashMap iteration, not scan
     * or folder order.
     */
    public List<FileInfo> getAllFiles(){
        ArrayList<FileInfo> listFileInfos = new ArrayList<>();
        for (String key : listMapFilesInfo.keySet())
        {
            listFileInfos.addAll(listMapFilesInfo.get(key));
        }
        return listFileInfos;
    }

    public List<FileInfo> getListFilesByPath(String path){
        AppLogger.log("getListFilesByPath : " + path);
        if (listParentFilesInfo == null)
        {
            listParentFilesInfo = new ArrayList<>();
        }
        // An unknown folder path gives a fresh empty list, while a known one gives the live list
        // held in the map.
        if (listMapFilesInfo.containsKey(path))
        {
            return listMapFilesInfo.get(path);
        }
        return new ArrayList<>();
    }

    public List<FileInfo> getRootFiles(){
        if (listParentFilesInfo == null)
        {
            listParentFilesInfo = new ArrayList<>();
        }
        return listParentFilesInfo;
    }

    public long getTotalSizeFileAudioSdcard()
    {
        return totalSizeFileAudioSdcard;
    }

    /**
     * Returns only the internal-storage total; the SD card share is returned separately.
     */
    public long getTotalSizeFileAudios()
    {
        return totalSizeFileAudioInternal;
    }

    public List<FileInfo> queryFileAudioMedia()
    {
        try
        {
            listMapFilesInfo = new HashMap<>();
            listParentFilesInfo = new ArrayList<>();
            totalSizeFileAudioInternal = 0;
            totalSizeFileAudioSdcard = 0;
            String[] projection = new String[]{MediaStore.Audio.Media.DATA};
            Cursor cursor = null;
            Uri uri;
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null)
            {
                if (!cursor.moveToFirst())
                {
                    cursor.close();
                    return listParentFilesInfo;
                }
                // These two lists are created once per scan and passed to isNomediaFolder for
                // every row, so anything it records in them carries over from row to row.
                ArrayList<String> excludedPaths = new ArrayList<>();
                ArrayList<String> includedPaths = new ArrayList<>();
                do
                {
                    String pathFile = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(pathFile);
                    boolean isSdcardPath = Utils.isSDCardPath(mContext, pathFile);
                    // A row is kept only when the file exists, is readable and is not hidden,
                    // isNomediaFolder does not exclude its folder, and isMusicFile accepts its
                    // name.
                    if (file.exists()
                            && file.canRead()
                            && !file.isHidden()
                            && !Utils.isNomediaFolder(file.getParentFile(), excludedPaths, includedPaths)
                            && Utils.isMusicFile(file.getName()))
                    {
                        FileInfo fileInfo = new FileInfo(file.getPath(), file.getName());
                        fileInfo.isDirectory = false;
                        fileInfo.sizeFile = file.length();
                        List<FileInfo> listFileInfoInFolderTemp;
                        String parentPath = file.getParentFile().getAbsolutePath();
                        // The first kept file from a folder creates that folder's list, and later
                        // files from the same folder append to it.
                        if (!listMapFilesInfo.containsKey(parentPath))
                        {
                            listFileInfoInFolderTemp = new ArrayList<>();
                            listMapFilesInfo.put(file.getParent(), listFileInfoInFolderTemp);
                        }
                        else
                        {
                            listFileInfoInFolderTemp = listMapFilesInfo.get(parentPath);
                        }
                        listFileInfoInFolderTemp.add(fileInfo);

                        // Only kept files count toward the totals; each one adds to the SD card
                        // sum or the internal sum depending on its path.
                        if (isSdcardPath)
                        {
                            totalSizeFileAudioSdcard += file.length();
                        }
                        else
                        {
                            totalSizeFileAudioInternal += file.length();
                        }
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // The failure is logged, and folder entries are still built below from whatever was
            // gathered before it.
            AppLogger.logException(e);
        }

        // Builds one directory entry per grouped folder, named via FileNameUtils.getFileName and
        // carrying its file count; for example, a folder holding three kept tracks yields
        // childFiles 3.
        for (String key : listMapFilesInfo.keySet())
        {
            FileInfo folderInfo = new FileInfo(key, FileNameUtils.getFileName(key));
            folderInfo.childFiles = listMapFilesInfo.get(key).size();
            folderInfo.isDirectory = true;
            listParentFilesInfo.add(folderInfo);
        }

        return listParentFilesInfo;
    }
}
