/*
 * Serves MediaStore calls from one in-memory SQLite table, files, whose kind column holds the URI
 * segment each row was inserted under. The views images, audio and video select rows by kind, and
 * the segment file maps to the whole table, so one row can be read through both its kind and file.
 * insert stamps kind, query picks the table or view by segment, delete limits rows by kind, and
 * update acts on the whole table.
 */
package com.valrinor.filemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's MediaStore ("media") for the tests, in place of Robolectric's, which refuses rows given by their DATA
 * path: one table kept in memory, seen through images/audio/video/file as the device has it.
 */
public class MediaStoreTestProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) gives a memory-only database, so every registration of the provider starts
        // empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, title TEXT, _display_name TEXT,"
                + " mime_type TEXT, date_added INTEGER, date_modified INTEGER, _size INTEGER, duration INTEGER,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER, artist TEXT,"
                + " album_id INTEGER, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, width INTEGER, height INTEGER)");
        for (String kind : new String[]{"images", "audio", "video"}) {
            db.execSQL("CREATE VIEW " + kind + " AS SELECT * FROM files WHERE kind='" + kind + "'");
        }
        return true;
    }

    static String table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        return kind.equals("file") ? "files" : kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("kind", uri.getPathSegments().get(1));
        // The id returned by the insert is appended to the given URI.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String kind = uri.getPathSegments().get(1);
        // For file the selection applies to every row; otherwise the kind is added to it, so
        // images with selection _id=? becomes kind='images' AND (_id=?).
        return db.delete("files", kind.equals("file") ? selection
                : "kind='" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")"), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The URI's kind is not applied here: the update reaches every row that the selection
        // matches.
        return db.update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
