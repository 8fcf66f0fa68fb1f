/*
 * getFileForUri chooses a path by the kind of Uri it gets: a document Uri from the external
 * storage, downloads or media provider, a plain content Uri, or a file Uri. getDataColumn asks a
 * content provider for the _data column of the first matching row. Any case that cannot be
 * resolved leaves the path null, and null is returned instead of a File.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the local file behind a Uri picked from the system.
 */
public class UriHelpers {

    /**
     * The file behind uri, or null when it isn't a local file that can be found.
     */
    public static File getFileForUri(Context context, Uri uri) {
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] split = documentId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped. For example, "primary:DCIM/a.jpg" becomes
                    // the external storage directory plus "/DCIM/a.jpg", and ids for other volumes
                    // give null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    break;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already holds the path after its four-character prefix. An
                    // all-digit id is looked up as a row of the public downloads table. Any other
                    // id gives null.
                    if (documentId.startsWith("raw:")) {
                        path = documentId.substring(4);
                    } else if (documentId.matches("\\d+")) {
                        path = getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
                    }
                    break;
                case "com.android.providers.media.documents":
                    Uri contentUri = null;
                    // The media id has the form "<type>:<row id>". For example, "image:42" queries
                    // the images table for _id 42, and any other type gives null.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null && split.length > 1) {
                        path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    }
                    break;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Any other content Uri is queried as it is, for its own _data column.
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path == null ? null : new File(path);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null)) {
            // A null cursor, no row, or a query that throws all give null, so callers only ever
            // see a path or null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
