/*
 * Opens the app's SQLite databases and unpacks their 7z-compressed copies from the APK assets into
 * the databases folder. copyAssetDatabases lists assets/aaa and extracts, with
 * AndUn7zApp.extract7z, each archive whose name contains "ad", "ae" or "ab", unless the file that
 * archive produces already exists. copyAssetDatabasesWithRetry wraps that in up to three attempts
 * under the shared lock. openDatabase then opens one of those files by name, read-only when
 * possible, for readers such as AdvScanTask, which close the handle themselves.
 */
package com.soldedor.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.soldedor.AndUn7zApp;
import com.soldedor.task.JunkCleanManager;

import java.io.File;
import java.io.IOException;

public final class DatabaseUtils2 {
    /**
     * Serializes extraction attempts so that two callers never unpack into the databases folder at
     * the same time.
     */
    public static Object lock = new Object();

    @SuppressLint("WrongConstant")
    public static SQLiteDatabase openDatabase(String dbFile) {
        // Depends on JunkCleanManager's app context; while that is null, every open returns null.
        Context context = JunkCleanManager.getAppContext();
        SQLiteDatabase db = null;
        if (context == null) {
            return null;
        }
        String dbPath = context.getDatabasePath(dbFile).toString();
        File file = new File(dbPath);
        try {
            // Opens read-only first; NO_LOCALIZED_COLLATORS skips setting up the locale collator.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (db != null) {
            return db;
        }
        try {
            return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean copyAssetDatabasesWithRetry(Context ctx) {
        int tryCount = 0;
        boolean success = false;
        // Stops at the first success or after three failed calls; the lock is held only for one
        // attempt at a time, so other callers can run between attempts.
        while (tryCount < 3 && !success) {
            synchronized (lock) {
                boolean copied = copyAssetDatabases(ctx);
                if (copied) {
                    success = copied;
                } else {
                    tryCount++;
                }
            }
        }
        return success;
    }

    // Unpacks the 7z archives bundled under assets/aaa into the databases folder
    // when the extracted file is not there yet.
    public static boolean copyAssetDatabases(Context ctx) {
        boolean success = true;
        if (ctx == null) {
            return false;
        }
        String[] list = null;
        try {
            // An I/O error while listing leaves list null, which returns false just as an empty
            // folder does.
            list = ctx.getAssets().list("aaa");
        } catch (IOException e) {
        }
        if (list == null || list.length == 0) {
            return false;
        }
        // extract7z returns 0 on success. Returns false as soon as one archive fails to extract;
        // otherwise true, also when nothing needed extracting.
        for (String item : list) {
            // A name containing "ad" produces a file named like the archive up to its last 'a',
            // plus "c": for "foo_ad", lastIndexOf('a') is 4, giving "foo_c". If that file exists,
            // the item is skipped entirely by the continue below.
            if (item.contains("ad")) {
                String dbPath = ctx.getDatabasePath(item).getParent();
                String folderDb = dbPath + File.separator + item.substring(0, item.lastIndexOf("a")) + "c";
                if (isMissingFile(folderDb)) {
                    try {
                        success = false;
                        // Any non-zero result ends the loop, and archives later in the list stay
                        // unextracted until a retry; archives already done are skipped then
                        // because their files exist.
                        int result = AndUn7zApp.extract7z(ctx.getAssets(), "aaa/" + item, dbPath);
                        if (result == 0) {
                            success = true;
                        }
                        if (result != 0) {
                            return false;
                        }
                    } catch (Error e) {
                        success = false;
                        e.printStackTrace();
                        return false;
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    continue;
                }
            }
            // After an "ad" extraction succeeds, the same item is also tested for "ae", whose
            // output name ends in "d" instead.
            if (item.contains("ae")) {
                String dbPath = ctx.getDatabasePath(item).getParent();
                String folderDb = dbPath + File.separator + item.substring(0, item.lastIndexOf("a")) + "d";
                if (isMissingFile(folderDb)) {
                    try {
                        success = false;
                        int result = AndUn7zApp.extract7z(ctx.getAssets(), "aaa/" + item, dbPath);
                        if (result == 0) {
                            success = true;
                        }
                        if (result != 0) {
                            return false;
                        }
                    } catch (Error e) {
                        success = false;
                        e.printStackTrace();
                        return false;
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    continue;
                }
            }
            // A name containing "ab" maps to a file ending in "a"; this is the last test, so it
            // needs no continue.
            if (item.contains("ab")) {
                String dbPath = ctx.getDatabasePath(item).getParent();
                String folderDb = dbPath + File.separator + item.substring(0, item.lastIndexOf("a")) + "a";
                if (isMissingFile(folderDb)) {
                    try {
                        success = false;
                        int result = AndUn7zApp.extract7z(ctx.getAssets(), "aaa/" + item, dbPath);
                        if (result == 0) {
                            success = true;
                        }
                        if (result != 0) {
                            return false;
                        }
                    } catch (Error e) {
                        success = false;
                        e.printStackTrace();
                        return false;
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns true for a null or empty path and for a path with nothing on disk; a directory at
     * the path counts as present.
     */
    public static boolean isMissingFile(String abPath) {
        File existing;
        if (TextUtils.isEmpty(abPath)) {
            return true;
        }
        File file = new File(abPath);
        if (file == null || !file.exists()) {
            existing = null;
        } else {
            existing = file;
        }
        if (existing == null) {
            return true;
        }
        return false;
    }
}
