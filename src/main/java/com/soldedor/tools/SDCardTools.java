/*
 * Deletes files and directory trees, and lists storage paths. cleanDirectory deletes each child
 * through forceDelete, which recurses back through deleteDirectory, so a whole tree is removed
 * depth-first. Directories that are symbolic links are removed without descending into them.
 * getFirstSecondPath walks the first two levels under each storage root from getStorage. It maps
 * encoded relative paths to absolute paths.
 */
package com.soldedor.tools;

import android.os.Environment;

import com.soldedor.cache.FileUtils2;
import com.soldedor.cache.RootPathProvider;
import com.soldedor.residual.PackageNameCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SDCardTools {
    public static void cleanDirectory(File directory) {
        // A missing path or a plain file returns quietly instead of throwing.
        if (!directory.exists()) {
            String message = directory + " does not exist";
            return;
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            return;
        }

        File[] files = directory.listFiles();
        // listFiles returns null on I/O or permission failure. That is reported as an IOException,
        // thrown unchecked.
        if (files == null) {  // null if security restricted
            throw sneakyThrow(new IOException("Failed to list contents of " + directory));
        }

        IOException exception = null;
        // IOExceptions do not stop the loop: the rest are still deleted, and the last one is
        // rethrown afterwards. Any other exception is rethrown at once, which ends the loop.
        for (File file : files) {
            try {
                forceDelete(file);
            } catch (Exception e) {
                if (e instanceof IOException) {
                    exception = (IOException) e;
                } else {
                    throw sneakyThrow(e);
                }
            }
        }

        if (null != exception) {
            throw sneakyThrow(exception);
        }
    }

    public static void deleteDirectory(File directory) {
        if (!directory.exists()) {
            return;
        }

        // A symlinked directory is not emptied, so the files at its target survive and only the
        // link is deleted.
        if (!FileUtils2.isSymbolicLink(directory)) {
            cleanDirectory(directory);
        }

        directory.delete();
    }

    /**
     * Returns false for null. A failure while emptying a directory is printed and then falls
     * through to a plain delete, whose result is returned.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                cleanDirectory(file);
                // The directory may already have been removed while emptying it, so delete is
                // tried only if it still exists.
                if(file.exists()) {
                    return file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void forceDelete(File file) {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // Existence is captured before deleting. Only a missing file logs a
            // FileNotFoundException, and a failed delete of an existing file stays silent.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    try {
                        throw new FileNotFoundException("File does not exist: " + file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * For a root /r holding Android/data, this yields the encoded "/Android" mapped to /r/Android
     * and the encoded "/Android/data" mapped to /r/Android/data. The same relative path on a later
     * root overwrites the earlier entry. An exception skips only the rest of that root.
     */
    public static HashMap<String, String> getFirstSecondPath() {

        HashMap<String, String> items = new HashMap<String, String>();

        for (String path : getStorage()) {
            try {
                File first = new File(path);
                if (first.exists()) {
                    String[] root = first.list();
                    if (root != null && root.length > 0) {
                        for (String apkRoot : root) {
                            items.put(PackageNameCodec.encodePackageName("/"+apkRoot), path + "/" + apkRoot);
                            // also get sub pool
                            String[] subRoot = new java.io.File(path + "/" + apkRoot).list();
                            // list returns null for plain files, so files are recorded at the
                            // first level but not descended into.
                            if (subRoot == null || subRoot.length <= 0) {
                                continue;
                            }
                            for (String subapkRoot : subRoot) {
                                items.put(PackageNameCodec.encodePackageName("/"+apkRoot + "/" + subapkRoot), path + "/" + apkRoot + "/" + subapkRoot);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public static ArrayList<String> getStorage(){
        ArrayList<String> paths = new ArrayList<>();
        RootPathProvider pathProvider = new RootPathProvider();
        ArrayList<String> allRootPath = pathProvider.getPaths();
        // Falls back to the primary external storage directory when the provider gives null or an
        // empty list.
        if(allRootPath == null || allRootPath.isEmpty()){
            paths.add(Environment.getExternalStorageDirectory().getPath());
            return paths;
        }else {
            return allRootPath;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
