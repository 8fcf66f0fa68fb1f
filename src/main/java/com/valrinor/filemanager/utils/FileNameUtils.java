package com.valrinor.filemanager.utils;

import android.webkit.MimeTypeMap;

import debug.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Helpers for file names and paths.
 */
public class FileNameUtils {

    /**
     * The extension without its dot, or null when the last path segment has none.
     */
    public static String getExtension(String path) {
        String name = getFileNameFromPath(path);
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? null : name.substring(dot + 1);
    }

    public static String getFileNameWithoutExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static String getFileName(String path) {
        return getFileNameFromPath(path);
    }

    public static String getFileNameFromPath(String path) {
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Null when the extension is missing or has no known type.
     */
    public static String getMimeType(String path) {
        String extension = getExtension(path);
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public static boolean isValidateName(String name) {
        return name != null && !name.trim().isEmpty() && !name.equals(".") && !name.equals("..")
                && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static int getThumbnailFile(String path) {
        return Utils.getIconCloudFileType(getFileNameFromPath(path));
    }

    /**
     * The name, or "name (n).ext" with the smallest n that no entry of folder holds.
     */
    public static String formatFileNameWhenDuplicate(String folder, String name) {
        String base = getFileNameWithoutExtension(name);
        String extension = name.substring(base.length());
        String newName = name;
        for (int i = 1; new File(folder, newName).exists(); i++) {
            newName = base + " (" + i + ")" + extension;
        }
        return newName;
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public static byte[] readFileToBytes(String path) {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return bytes;
        } catch (IOException e) {
            AppLogger.logException(e);
            return null;
        }
    }
}
