/*
 * Stores signed-in cloud accounts in one SQLite table of type, display name and account string,
 * with each row keyed by an autoincrement id. Every method opens the database, does one insert,
 * delete or query, and closes it again, all under one static lock shared by every instance. Adding
 * first looks for a row with the same type and account, so repeated adds of that pair are skipped.
 * A version bump drops and recreates the table, which discards stored accounts.
 */
package com.valrinor.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrinor.filemanager.models.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "cloud_user.db";
    public static final int DATABASE_VERSION = 3;
    public static final String TABLE_NAME = "cloud_user";
    public static final String KEY_ACCOUNT_TYPE = "account_type";
    public static final String KEY_ACCOUNT_NAME = "account_name";
    public static final String KEY_ACCOUNT_ACCOUNT = "account_account";
    public static final String KEY_ID = "_id";

    /**
     * Static, so separate helper instances still take turns using the database.
     */
    public static final Object mLock = new Object();
    /**
     * The column order here fixes the indexes 0 to 3 that getAllUserAccount reads by position.
     */
    public static final String SQL_CREATE_DATABASE = " CREATE TABLE " + TABLE_NAME + "( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ACCOUNT_TYPE + " TEXT, " + KEY_ACCOUNT_NAME + " TEXT, " + KEY_ACCOUNT_ACCOUNT + " TEXT )";


    public AccountHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_DATABASE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
        onCreate(db);
    }

    public void addUserAccount(UserAccount userAccount) {
        // The existence check takes and releases the lock itself, so it runs before the
        // synchronized block below rather than inside it.
        if (isAccountExisted(userAccount.type, userAccount.account)) {
            return;
        }
        synchronized (mLock) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_ACCOUNT_TYPE, userAccount.type);
            values.put(KEY_ACCOUNT_NAME, userAccount.name);
            values.put(KEY_ACCOUNT_ACCOUNT, userAccount.account);
            db.insert(TABLE_NAME, null, values);
            db.close();
        }
    }

    /**
     * Matches on the row id alone, so the other fields of the passed account play no part in the
     * delete.
     */
    public void delete(UserAccount userAccount) {
        if (userAccount == null) {
            return;
        }
        synchronized (mLock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_NAME, "_id= ?", new String[]{String.valueOf(userAccount.id)});
            db.close();
        }
    }

    /**
     * Returns an empty list when the table has no rows. Each row becomes a new UserAccount, filled
     * by column position.
     */
    public List<UserAccount> getAllUserAccount() {
        List<UserAccount> results = new ArrayList<>();
        synchronized (mLock) {
            String searchQuery = " SELECT * FROM " + TABLE_NAME;

            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(searchQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    UserAccount temp = new UserAccount();
                    // The _id column is read as text and parsed back to int.
                    temp.id = Integer.parseInt(cursor.getString(0));
                    temp.type = cursor.getString(1);
                    temp.name = cursor.getString(2);
                    temp.account = cursor.getString(3);
                    results.add(temp);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
            return results;
        }
    }

    /**
     * Any exception during the query counts as not found, so addUserAccount then goes on to
     * insert.
     */
    public boolean isAccountExisted(String type, String account) {
        synchronized (mLock) {
            // Values are bound as query arguments instead of being concatenated into the SQL
            StringBuilder sb = new StringBuilder(" SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(KEY_ACCOUNT_TYPE).append("=").append("?").append(" AND ").append(KEY_ACCOUNT_ACCOUNT).append("=").append("?").append(";");
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{type, account});
                // moveToFirst is true only when at least one row matched.
                boolean found = cursor.moveToFirst();
                cursor.close();
                return found;
            } catch (Exception e) {
                return false;
            } finally {
                db.close();
            }
        }
    }

    /**
     * Same lookup as isAccountExisted but on the type column alone: it is true if any account of
     * that type is stored.
     */
    public boolean isAccountTypeExist(String type) {
        synchronized (mLock) {
            StringBuilder sb = new StringBuilder(" SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(KEY_ACCOUNT_TYPE).append("=").append("?").append(";");
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{type});
                boolean found = cursor.moveToFirst();
                cursor.close();
                return found;
            } catch (Exception e) {
                return false;
            } finally {
                db.close();
            }
        }
    }
}
