/*
 * Caches cloud scan verdicts in one SQLite table keyed by package name, which DbHelper creates at
 * schema version 1. The constructor only builds the helper; open must run before any other method,
 * because every query and write goes through the database field that open sets.
 * batchUpdateCloudScanResult writes whole rows, and the readers turn rows back into AppInfo
 * through toAppInfo, either as the list of rows flagged for upload or as one PkgInfo for a
 * package.
 */
package com.zalrovex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrovex.data.AppInfo;
import com.zalrovex.data.PkgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite cache of cloud scan verdicts, one row per package.
 */
public class DataSource {
    public static final String TABLE = "app_info";
    public final DbHelper dbHelper;
    public SQLiteDatabase database;

    public static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            // The file name and version 1 go to SQLiteOpenHelper, which calls onCreate only when
            // the database file does not exist yet.
            super(context, "cloudscan.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // package_name is the primary key, so a second row for the same package is a conflict,
            // which the batch write resolves by replacing; booleans are kept as INTEGER 0 or 1.
            db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, md5 TEXT, apk_path TEXT, size INTEGER,"
                    + " system_app INTEGER, cert_sha1 TEXT, app_name TEXT, score INTEGER, virus_name TEXT, upload INTEGER,"
                    + " deep_scan INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DataSource(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * The context argument is not used; getWritableDatabase opens the file, creating it and
     * running onCreate on first use.
     */
    public void open(Context context) {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The apps whose APK the server asked for and that are not uploaded yet.
     */
    public List<AppInfo> getUploadAppInfos() {
        List<AppInfo> appInfos = new ArrayList<>();
        // The argument is bound as the text "1", and the INTEGER affinity of the upload column
        // makes it compare equal to a stored 1; an empty table gives an empty list, never null.
        Cursor cursor = database.query(TABLE, null, "upload = ?", new String[]{"1"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                appInfos.add(toAppInfo(cursor));
            }
        } finally {
            // Closing in finally releases the cursor even when toAppInfo throws on a missing
            // column.
            cursor.close();
        }
        return appInfos;
    }

    /**
     * Inserts or replaces the verdict of each app, in one transaction.
     */
    public void batchUpdateCloudScanResult(List<AppInfo> appInfos) {
        // If an exception escapes the loop, setTransactionSuccessful is skipped and endTransaction
        // rolls back every insert, so the batch is written whole or not at all.
        database.beginTransaction();
        try {
            for (AppInfo appInfo : appInfos) {
                ContentValues values = new ContentValues();
                values.put("package_name", appInfo.getPackageName());
                values.put("md5", appInfo.getMd5());
                values.put("apk_path", appInfo.getApkPath());
                values.put("size", appInfo.getSizeInBytes());
                values.put("system_app", appInfo.isSystemApp() ? 1 : 0);
                values.put("cert_sha1", appInfo.getCertSha1());
                values.put("app_name", appInfo.getAppName());
                values.put("score", appInfo.getScore());
                values.put("virus_name", appInfo.getVirusName());
                values.put("upload", appInfo.getUpload());
                values.put("deep_scan", appInfo.getDeepScan());
                // Replace removes the old row and inserts the new one, so every stored column
                // comes from appInfo: a row with upload 1 written again with upload 0 loses the
                // flag.
                database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAppInfoByPackageName(String packageName) {
        // A package with no row is not an error; the delete then affects zero rows.
        database.delete(TABLE, "package_name = ?", new String[]{packageName});
    }

    /**
     * The cached package, or null when it has no row.
     */
    public PkgInfo getPkgInfoByPkgName(String packageName) {
        Cursor cursor = database.query(TABLE, null, "package_name = ?", new String[]{packageName}, null, null, null);
        try {
            // The primary key allows at most one row, so only the first is read; no row gives null
            // rather than an empty PkgInfo.
            return cursor.moveToFirst() ? toAppInfo(cursor).toPkgInfo() : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Columns are found by name, so their order in the table does not matter, and
     * getColumnIndexOrThrow throws IllegalArgumentException if one is absent.
     */
    private static AppInfo toAppInfo(Cursor cursor) {
        AppInfo appInfo = new AppInfo(cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("md5")));
        appInfo.setApkPath(cursor.getString(cursor.getColumnIndexOrThrow("apk_path")));
        appInfo.setSizeInBytes(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
        // Only a stored 1 reads as true; 0 or any other number reads as false.
        appInfo.setSystemApp(cursor.getInt(cursor.getColumnIndexOrThrow("system_app")) == 1);
        appInfo.setCertSha1(cursor.getString(cursor.getColumnIndexOrThrow("cert_sha1")));
        appInfo.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("app_name")));
        appInfo.setScore(cursor.getInt(cursor.getColumnIndexOrThrow("score")));
        appInfo.setVirusName(cursor.getString(cursor.getColumnIndexOrThrow("virus_name")));
        appInfo.setUpload(cursor.getInt(cursor.getColumnIndexOrThrow("upload")));
        appInfo.setDeepScan(cursor.getInt(cursor.getColumnIndexOrThrow("deep_scan")));
        return appInfo;
    }
}
