package com.common.lib.systemcleaner.module.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Helpers for storage capacity, file size, existence and deletion.
 */
public class FileUtil {

    /**
     * 获取ROM总大小
     */
    public static long getRomTotalSize(Context context) {
        // Capacity in bytes is block size times block count. For example, 4096-byte blocks ×
        // 1,000,000 blocks = 4,096,000,000.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    /**
     * 获取ROM可用大小
     */
    public static long getRomAvailableSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * 获取SD卡总大小
     */
    public static long getSDTotalSize(Context context) {
        // Returns -1 when external storage cannot be queried.
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return blockSize * totalBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取SD卡可用大小
     */
    public static long getSDAvailableSize(Context context) {
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return blockSize * availableBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Failures are logged and 0 is returned, so an error looks the same as an empty path.
     */
    public static long getFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return blockSize;
    }
    /**
     * 取得文件夹大小
     */
    public static long getFileSizes(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        if(flist == null) {
            return 0;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 取得文件大小
     */
    public static long getFileSize(File f) {
        long size = 0;

        if (f.exists()) {
            size = f.length();
        }

        return size;
    }

    /**
     * False for a null or empty path.
     */
    public static boolean isFileOrFilesExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return (file.exists());
    }

    public static void deleteFileOrFiles(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            deleteFileOrFiles(new File(filePath));
        }
    }

    /**
     * Children are deleted before their directory because File.delete cannot remove a non-empty
     * directory. If listFiles returns null the directory is left in place. Failed deletes are
     * ignored.
     */
    public static void deleteFileOrFiles(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                File[] childFiles = fileOrDirectory.listFiles();
                if (childFiles != null) {
                    for (File childFile : childFiles) {
                        deleteFileOrFiles(childFile);
                    }
                    fileOrDirectory.delete();
                }
            } else if(fileOrDirectory.exists()) {
                fileOrDirectory.delete();
            }
        }
    }

}
