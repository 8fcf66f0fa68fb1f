/*
 * Static helpers for local files: appending a line of text to a file, extracting a ZIP archive
 * into a folder, and building a ZIP from a file or a directory tree. Zipping takes two steps.
 * zipFolderOrFile first sets the static parentPath prefix, and zipFile then recurses through the
 * tree and names each entry by removing that prefix from the file's absolute path. zipFile
 * therefore depends on parentPath being set first, and that value is shared by every caller. unzip
 * checks that each entry resolves inside the destination and returns false on any IOException.
 */
package com.valrinor.filemanager.controller.local;

import android.content.Context;
import android.util.Log;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.utils.ActionMessageObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@Deprecated
public class FileHelper {

    /**
     * Chunk size in bytes for every copy loop in zip and unzip.
     */
    public static final int BUFFER_SIZE = 8192;

    public static String TAG = "com.valrinor.filemanager.controller.local.FileHelper";

    /**
     * filePath and fileName are joined with no separator, so filePath needs a trailing one:
     * "/sdcard/logs/" and "a.txt" give "/sdcard/logs/a.txt". IO errors are logged and swallowed.
     */
    public static void saveToFile(String filePath, String data, String fileName) {
        try {
            File rootFolder = new File(filePath);
            rootFolder.mkdirs();
            File configFile = new File(filePath + fileName);

            if (!configFile.exists()) {
                configFile.createNewFile();
            }
            // Append mode keeps existing content, so each call adds one line.
            FileOutputStream fileOutputStream = new FileOutputStream(configFile, true);
            try {
                fileOutputStream.write((data + System.getProperty("line.separator")).getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public static Boolean unzip(String pathToZipFile, String pathToDestinationFolder) {

        FileOutputStream fileOutputStream;

        ZipEntry zipEntry;

        ZipInputStream zipInputStream = null;

        try {

            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(pathToZipFile)));

            byte[] buffer = new byte[BUFFER_SIZE];

            // entries must not resolve outside the destination folder
            String destinationCanonicalPath = new File(pathToDestinationFolder).getCanonicalPath();

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                String name = zipEntry.getName();
                // Drops everything up to and including the first slash, so "album/sub/a.jpg"
                // becomes "sub/a.jpg"; a name with no slash stays whole because indexOf returns -1
                // and substring(0) is the full string.
                name = name.substring(name.indexOf("/") + 1);

                File file = new File(pathToDestinationFolder, name);

                // Canonical paths resolve ".." segments, so an entry that becomes "../../x" lands
                // outside the destination and aborts extraction; the IOException catch turns that
                // into false, and files written earlier remain. Adding the separator keeps a
                // sibling such as "/dest2" from passing the check for "/dest".
                String fileCanonicalPath = file.getCanonicalPath();
                if (!fileCanonicalPath.equals(destinationCanonicalPath)
                        && !fileCanonicalPath.startsWith(destinationCanonicalPath + File.separator))
                    throw new FileNotFoundException("Invalid path: " + file.getAbsolutePath());

                // A directory entry creates itself, while a file entry creates only its parent, so
                // nested files extract even when the archive has no directory entries.
                File dir = zipEntry.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());

                if (zipEntry.isDirectory()) continue;

                fileOutputStream = new FileOutputStream(file);

                try {
                    int count;
                    // ZipInputStream returns -1 at the end of the current entry rather than the
                    // archive, so this copies exactly one entry.
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }

                } finally {
                    fileOutputStream.close();
                }
            }

            zipInputStream.close();
        } catch (IOException e) {
            return false;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException ignored) {}
            }
        }

        return true;

    }

    /**
     * Prefix removed from absolute paths to form entry names; zipFolderOrFile sets it before each
     * zipFile run.
     */
    public static String parentPath = "";

    public static void zipFile(ZipOutputStream zipOut, String pathToZipFile) throws IOException {
        File filesList = new File(pathToZipFile);
        // listFiles returns null for a plain file or an unreadable path, which sends the call into
        // single-file mode.
        File[] files = filesList.listFiles();
        // not a directory
        if (files == null) {
            byte data[] = new byte[BUFFER_SIZE];
            FileInputStream fi = new FileInputStream(filesList.getPath());
            try {
            int count;
            BufferedInputStream origin;
            origin = new BufferedInputStream(fi, BUFFER_SIZE);
            String unmodifiedFilePath = filesList.getAbsolutePath();

            // With parentPath "/sdcard/" and file "/sdcard/docs/b.txt", the entry name is
            // "docs/b.txt".
            String relativePath = unmodifiedFilePath.replace(parentPath, "");

            ZipEntry entry = new ZipEntry(relativePath);
            zipOut.putNextEntry(entry);
            while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                zipOut.write(data, 0, count);
            }
            origin.close();
            } finally {
                fi.close();
            }

        } else {
            // directory
            //Read all files
            for (File file : files) {
                if (!file.isDirectory()) {
                    // If this file not directory

                    byte data[] = new byte[BUFFER_SIZE];
                    FileInputStream fi = new FileInputStream(file.getPath());
                    try {
                    int count;
                    BufferedInputStream origin;
                    origin = new BufferedInputStream(fi, BUFFER_SIZE);
                    String unmodifiedFilePath = file.getAbsolutePath();

                    String relativePath = unmodifiedFilePath.replace(parentPath, "");

                    ZipEntry entry = new ZipEntry(relativePath);
                    zipOut.putNextEntry(entry);
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipOut.write(data, 0, count);
                    }
                    origin.close();
                    } finally {
                        fi.close();
                    }
                } else {
                    // Subdirectories recurse, and only files get entries, so an empty directory
                    // adds nothing to the archive.
                    zipFile(zipOut, file.getPath());
                }
            }
        }
    }

    public static ActionMessageObject zipFolderOrFile(String pathToZipFile, String outPutDirectory, String outputFileName,
            boolean includeDirectory, Context context) {
        ZipOutputStream zipOut = null;
        try {
            File rootFolder = new File(outPutDirectory);
            rootFolder.mkdirs();

            // Adds the separator that is needed before the file name is appended.
            if (!outPutDirectory.endsWith("/")) {
                outPutDirectory = outPutDirectory + "/";
            }
            String outputFilePath = outPutDirectory + outputFileName;

            File configFile = new File(outputFilePath);

            if (!configFile.exists()) {
                configFile.createNewFile();
            }
            // FileOutputStream truncates, so an existing archive at this path is overwritten.
            FileOutputStream fos = new FileOutputStream(configFile);

            zipOut = new ZipOutputStream(new BufferedOutputStream(fos));

            // With includeDirectory, the prefix is the source's parent, so entries start with the
            // source's own name: "/sdcard/docs" gives "docs/a.txt". Otherwise a directory source
            // is used as the prefix as given, and a file source uses its parent plus "/".
            if (includeDirectory) {
                File parentFF = new File(pathToZipFile);
                parentPath = parentFF.getParent() + "/";
            } else {
                parentPath = new File(pathToZipFile).isDirectory() ? pathToZipFile : new File(pathToZipFile).getParent() + "/";
            }

            zipFile(zipOut, pathToZipFile);

        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            // Failure is returned with the exception's message; the finally block still closes the
            // archive stream.
            return new ActionMessageObject(false, e.getMessage());
        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException ignored) {}
            }
        }
        // Reached only when no IOException was thrown.
        return new ActionMessageObject(true, context.getString(R.string.message_zip_success));
    }
}
