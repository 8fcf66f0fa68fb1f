/*
 * Stores the recover prompt in two places. Text fields and links go into a SharedPreferences file.
 * Downloaded images go into a SQLite table keyed by source url. setRecoverInfo writes the fields,
 * and getRecoverMessage rebuilds a message from them and attaches the cached image.
 * getStaticBitmap serves that cache, loading and inserting an image the first time a url is seen.
 * MessageParser calls it too, so a freshly parsed message gets its image the same way.
 */
package com.common.lib.update;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.common.lib.tools.ToolUtils;
import com.common.lib.update.message.RecoverMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 恢复提示相关的所有Sqlite存储目前都放在这里
 */
public final class RecoverMessageDB extends SQLiteOpenHelper {

    public static final int DATA_VERSION = 1;
    public static final String DATA_NAME = "lib_recover_image";

    /**
     * shp里的存储
     */
    public static final String SP_NAME                  = "_lib_recover_sp";
    public static final String RECOVER_TITLE            = "recover_title";
    public static final String RECOVER_INFO             = "recover_info";
    public static final String RECOVER_ACTION           = "recover_action";
    public static final String RECOVER_PKG_NAME         = "recover_pkg_name";
    public static final String RECOVER_DOWNLOAD_URL     = "recover_download_url";
    public static final String RECOVER_GP_URL           = "recover_gp_url";
    public static final String RECOVER_IMG_URL          = "recover_img_url";

    /**
     * sqlite里的图片存储
     */
    public static final String TAB_STATIC_NAME          = "image_cache";
    public static final String COLUMN_STATIC_SOURCE     = "source";
    public static final String COLUMN_STATIC_IMAGE      = "image";
    /**
     * The source column has no unique constraint; getStaticBitmap keeps duplicates for a url out
     * by checking before inserting, under its lock.
     */
    public static final String SQL_CREATE_STATIC_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TAB_STATIC_NAME
                    + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY " + ", "
                    + COLUMN_STATIC_SOURCE + " TEXT ,"
                    + COLUMN_STATIC_IMAGE + " BLOB "
                    + " )";
    public SQLiteDatabase mSQLiteDatabase;

    public RecoverMessageDB(Context context) {
        super(context, DATA_NAME, null, DATA_VERSION);
        // Opening the writable database here runs onCreate on first use, so the table exists
        // before any query. This does disk work in the constructor.
        mSQLiteDatabase = getWritableDatabase();
    }

    private byte[] getBitmapByte(Bitmap bitmap){
        if(bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the bytes become the image
        // blob.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Always returns a message, even when nothing was stored. In that case every text field is the
     * empty string and no bitmap is set.
     */
    public RecoverMessage getRecoverMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        RecoverMessage.Builder builder = new RecoverMessage.Builder();
        builder.setTitle(sharedPreferences.getString(RECOVER_TITLE, ""))
                .setInfo(sharedPreferences.getString(RECOVER_INFO, ""))
                .setAction(sharedPreferences.getString(RECOVER_ACTION, ""))
                .setDownloadUrl(sharedPreferences.getString(RECOVER_DOWNLOAD_URL,""))
                .setGpUrl(sharedPreferences.getString(RECOVER_GP_URL,""))
                .setImgUrl(sharedPreferences.getString(RECOVER_IMG_URL,""))
                .setRecoverPkg(sharedPreferences.getString(RECOVER_PKG_NAME,""));
        // An empty stored image url makes getStaticBitmap return null at once, so the bitmap stays
        // unset.
        Bitmap image = getStaticBitmap(sharedPreferences.getString(RECOVER_IMG_URL, ""));
        if(image != null) {
            builder.setImgBitmap(image);
        }
        return builder.build();
    }

    public void setRecoverInfo(Context context,RecoverMessage recoverMessage) {
        if(recoverMessage != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // apply writes in the background, but a read straight after already sees the new
            // values through the in-memory preferences.
            sharedPreferences.edit()
                    .putString(RECOVER_TITLE, recoverMessage.getTitle())
                    .putString(RECOVER_INFO, recoverMessage.getInfo())
                    .putString(RECOVER_ACTION, recoverMessage.getActionText())
                    .putString(RECOVER_DOWNLOAD_URL,recoverMessage.getDownloadUrl())
                    .putString(RECOVER_GP_URL,recoverMessage.getGpUrl())
                    .putString(RECOVER_IMG_URL,recoverMessage.getImgUrl())
                    .putString(RECOVER_PKG_NAME, recoverMessage.getRecoverPkg())
                    .apply();
        }
    }

    public Bitmap getBitmapByUrl(Context context, String url) {
        return ToolUtils.loadBitmap(url);
    }

    /**
     * The image for url from the cache table; one not cached yet is loaded and stored. Null for an
     * empty url or an image that cannot be loaded.
     */
    public final synchronized Bitmap getStaticBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Cursor cursor = mSQLiteDatabase.query(TAB_STATIC_NAME, new String[]{COLUMN_STATIC_IMAGE}, COLUMN_STATIC_SOURCE + "= ?", new String[]{url}, null, null, null, "1");
        // Limit 1 takes the first matching row. If its blob decodes to null, null is returned
        // without reloading the image.
        byte[] image = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        if (image != null) {
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        // Passing null as the context is harmless because getBitmapByUrl uses only the url.
        Bitmap bitmap = getBitmapByUrl(null, url);
        if (bitmap != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STATIC_SOURCE, url);
            // Only a loaded bitmap is stored, so a failed load is tried again on the next call for
            // the same url.
            values.put(COLUMN_STATIC_IMAGE, getBitmapByte(bitmap));
            mSQLiteDatabase.insert(TAB_STATIC_NAME, null, values);
        }
        return bitmap;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_STATIC_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * An empty body replaces SQLiteOpenHelper's default, which throws on a version downgrade, so
     * the existing file opens unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
