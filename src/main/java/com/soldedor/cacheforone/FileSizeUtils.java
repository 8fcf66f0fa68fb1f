/*
 * Adds up the byte sizes of all files below a directory, recursing into subdirectories and
 * skipping entries that are symbolic links.
 */
package com.soldedor.cacheforone;

import java.io.File;
import java.io.IOException;

/**
 * 计算文件大小类
 */
public final class FileSizeUtils {
    public static long getDirSize(File dir) {
        if (dir.exists()) {
            dir.isDirectory();
        }

        // listFiles gives null for a plain file, a missing path or an unreadable folder, so these
        // count as 0.
        File[] files = dir.listFiles();
        if (null == files) {
            return 0;
        }

        long totalsize = 0;
        long size = 0;
        File file, canonicalFile;
        int sz = files.length;
        for (int i = 0; i < sz; i++) {
            file = files[i];

            if (file == null) {
                throw new NullPointerException("File must not be null");
            }

            try {
                if (null != file.getParent())// avoids a NullPointerException when there is no parent
                {
                    // Only the parent is made canonical, so the rebuilt path differs from its own
                    // canonical form when the entry itself is a link; such entries are skipped
                    // rather than followed.
                    File parentFile = file.getParentFile();
                    File cFile = parentFile.getCanonicalFile();
                    canonicalFile = new File(cFile, file.getName());
                } else {
                    canonicalFile = file;
                }

                // skip symbolic links
                if (!canonicalFile.getCanonicalFile().equals(canonicalFile.getAbsoluteFile())) {
                    continue;
                }
            } catch (IOException e) {
                // An entry whose path cannot be resolved is skipped.
                e.printStackTrace();
                continue;
            }
            size = 0;
            if (!file.exists()) {
                StringBuilder stringBuilder = new StringBuilder().append(file).append(" does not exist");
            } else if (file.isDirectory()) {
                size += getDirSize(file);
            } else {
                size += file.length();
            }
            totalsize += size;
            // The sum goes negative only on long overflow, which stops the loop.
            if (totalsize >= 0) {
                continue;
            }
            break;
        }
        return totalsize;
    }
}
