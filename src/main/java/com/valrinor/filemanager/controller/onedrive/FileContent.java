/*
 * Two static helpers for a content Uri. getFileBytes copies everything the provider opens for
 * reading into a byte array in memory. getValidFileName asks the resolver for the display name.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the content and the name behind a content Uri.
 */
public class FileContent {

    /**
     * The whole content behind uri.
     */
    public static byte[] getFileBytes(ContentProviderClient contentProvider, Uri uri)
            throws IOException, RemoteException {
        ParcelFileDescriptor descriptor = contentProvider.openFile(uri, "r");
        // openFile can return null. That case is reported as an IOException rather than being left
        // to fail later.
        if (descriptor == null) {
            throw new IOException("Cannot open " + uri);
        }
        try (FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until the end of the stream. The whole content ends up in one
            // array, so its size is limited by available memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The descriptor is closed in finally, even when reading throws.
            descriptor.close();
        }
    }

    /**
     * The display name of uri, or its last path segment when the provider gives none.
     */
    public static String getValidFileName(ContentResolver contentResolver, Uri uri) {
        try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }
}
