/*
 * Keeps three SQLite tables for pushed flow messages: pending messages keyed by server id, a
 * history of ids already pushed, and a cache of static images and local paths keyed by source. The
 * constructor opens the database at once, so any create, upgrade or downgrade step runs then.
 * Every public method afterwards works through that one writable handle while synchronized on this
 * instance. Static-cache writes and message deletions each end with an eviction pass over the
 * cache, and the two cache readers refresh a source's use time so that recently read entries
 * survive it.
 */
package com.common.lib.flow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.common.lib.flow.mesage.FlowMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FlowMessageDB extends SQLiteOpenHelper {
    //数据库
    public SQLiteDatabase mSQLiteDatabase;
    /**
     * Runs when the database is first created. Each DROP has its own try because DROP TABLE
     * without IF EXISTS throws when the table is missing, which is the normal case here; the
     * failure is printed and the next step goes on. The creates then build all three tables in
     * their current form, including the static table's two time columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE " + TAB_DATA_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("DROP TABLE " + TAB_HISTORY_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("DROP TABLE " + TAB_STATIC_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.execSQL(SQL_CREATE_DATA_TABLE);
        db.execSQL(SQL_CREATE_HISTORY_TABLE);
        db.execSQL(SQL_CREATE_STATIC_TABLE);
    }

    /**
     * Steps are chosen by the old version only. From 1, the channel and request columns are added
     * and the shared steps below follow. From 2, only the shared steps run. 3 (no static table yet)
     * and 4 (static table without times) take their own branch only. Any other old version leaves
     * the schema untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Existing rows get the fixed default channel id, so old rows carry a value that
            // getNeedPushMessage can match by channel.
            db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_CHANNEL_ID + " TEXT default '17001'");
            db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_REQUEST_ID + " TEXT");
        } else if (oldVersion == 3 || oldVersion == 4) {
            // For 3 this creates the static table; for 4 the IF NOT EXISTS makes it a no-op, and
            // only the two ALTERs below change the schema.
            db.execSQL(SQL_CREATE_STATIC_TABLE_OLD);
            // Taken once, in seconds, so both new columns get the same default. Every existing row
            // then looks freshly used, and clearStaticData keeps it for seven days from the
            // upgrade.
            long time = System.currentTimeMillis() / 1000;
            db.execSQL("ALTER TABLE " + TAB_STATIC_NAME + " ADD COLUMN " + COLUMN_STATIC_CREATE_TIME + " INTEGER default " + time);
            db.execSQL("ALTER TABLE " + TAB_STATIC_NAME + " ADD COLUMN " + COLUMN_STATIC_USE_TIME + " INTEGER default " + time);
            return;
        } else if (oldVersion != 2) {
            return;
        }
        // Steps shared by versions 1 and 2: the three integer flags default to 1 so existing rows
        // keep a value, and the new text columns start as null.
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_TYPE + " INTEGER default '1'");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_NOTIFICATION + " INTEGER default '1'");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_POPUP + " INTEGER default '1'");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_LANGUAGE + " TEXT");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_TIME + " TEXT");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_GIF + " TEXT");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_GIF_LOCAL_PATH + " TEXT");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_VIDEO + " TEXT");
        db.execSQL("ALTER TABLE " + TAB_DATA_NAME + " ADD COLUMN " + COLUMN_VIDEO_LOCAL_PATH + " TEXT");
        // The static table is created in its old form and then given its time columns, which ends
        // at the same columns as SQL_CREATE_STATIC_TABLE.
        db.execSQL(SQL_CREATE_STATIC_TABLE_OLD);
        long time = System.currentTimeMillis() / 1000;
        db.execSQL("ALTER TABLE " + TAB_STATIC_NAME + " ADD COLUMN " + COLUMN_STATIC_CREATE_TIME + " INTEGER default " + time);
        db.execSQL("ALTER TABLE " + TAB_STATIC_NAME + " ADD COLUMN " + COLUMN_STATIC_USE_TIME + " INTEGER default " + time);
    }

    /**
     * Overriding replaces SQLiteOpenHelper's default, which throws on any downgrade. Case 5
     * rebuilds the static table without time columns, losing all cached rows. With a target of 4
     * it stops there; otherwise it falls through to case 4 and drops the table again, so 5 to 3
     * leaves no static table. The data and history tables are never touched, and any other old
     * version changes nothing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 5:
                db.execSQL("DROP TABLE " + TAB_STATIC_NAME);
                db.execSQL(SQL_CREATE_STATIC_TABLE_OLD);
                if (newVersion == 4) {
                    break;
                }
            case 4:
                db.execSQL("DROP TABLE " + TAB_STATIC_NAME);
                break;
        }
    }

    /**
     * Database file name passed to SQLiteOpenHelper; a different name would open a separate, empty
     * database.
     */
    public static final String DATA_NAME = "lib_push_message";
    /**
     * Raising this makes existing installs call onUpgrade with the old number. An old version with
     * no branch there leaves the schema as it is while the stored version still moves on.
     */
    public static final int DATA_VERSION = 5;
    public static final String TAB_DATA_NAME = "PushMessage";
    /**
     * Holds the server's message id, separate from the table's own _ID key. The schema does not
     * make it unique; the lookup in addNeedPushMessage does.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PROB = "prob";
    public static final String COLUMN_CHANNEL_ID = "channelId";
    public static final String COLUMN_REQUEST_ID = "requestId";
    public static final String COLUMN_GID = "gid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_LINK = "link";
    public static final String COLUMN_CALL_TO_ACTION = "callToAction";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_START = "start";
    public static final String COLUMN_END = "end";
    public static final String COLUMN_IMGBITMAP = "imgBitmap";
    public static final String COLUMN_ICONBITMAP = "iconBitmap";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NOTIFICATION = "notification";
    public static final String COLUMN_POPUP = "popup";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_GIF = "gif";
    public static final String COLUMN_GIF_LOCAL_PATH = "gifLocalPath";
    public static final String COLUMN_VIDEO = "video";
    public static final String COLUMN_VIDEO_LOCAL_PATH = "videoLocalPath";


    /**
     * Current message-table layout, used only by onCreate. Upgraded installs get their columns
     * from the ALTERs in onUpgrade instead, so a new column needs a change both here and in an
     * upgrade step.
     */
    public static final String SQL_CREATE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TAB_DATA_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY , " +
            COLUMN_CHANNEL_ID + " TEXT ," +
            COLUMN_REQUEST_ID + " TEXT ," +
            COLUMN_ID + " INTEGER ," +
            COLUMN_PROB + " INTEGER ," +
            COLUMN_GID + " TEXT ," +
            COLUMN_TITLE + " TEXT ," +
            COLUMN_DESCRIPTION + " TEXT ," +
            COLUMN_LINK + " TEXT ," +
            COLUMN_CALL_TO_ACTION + " TEXT ," +
            COLUMN_ICON + " TEXT ," +
            COLUMN_IMAGE + " TEXT ," +
            COLUMN_START + " INTEGER ," +
            COLUMN_END + " INTEGER ," +
            COLUMN_IMGBITMAP + " BLOB ," +
            COLUMN_ICONBITMAP + " BLOB ," +
            COLUMN_TYPE + " INTEGER ," +
            COLUMN_NOTIFICATION + " INTEGER ," +
            COLUMN_POPUP + " INTEGER ," +
            COLUMN_LANGUAGE + " TEXT ," +
            COLUMN_TIME + " INTEGER ," +
            COLUMN_GIF + " TEXT ," +
            COLUMN_GIF_LOCAL_PATH + " TEXT ," +
            COLUMN_VIDEO + " TEXT ," +
            COLUMN_VIDEO_LOCAL_PATH + " TEXT " +
            " )";

    /**
     * One row per pushed message id; addPushedMessageHistory keeps ids unique by checking before
     * it inserts.
     */
    public static final String TAB_HISTORY_NAME = "PushMessageHistory";
    public static final String SQL_CREATE_HISTORY_TABLE = "CREATE TABLE " +
            " IF NOT EXISTS " + TAB_HISTORY_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY , " +
            COLUMN_ID + " INTEGER " +
            " )";

    /**
     * Cache of static content found by source. The schema allows duplicate sources, but
     * addStaticData updates the first match instead of inserting another.
     */
    public static final String TAB_STATIC_NAME = "PushMessageStatic";
    public static final String COLUMN_STATIC_SOURCE = "source";
    public static final String COLUMN_STATIC_IMAGE = "image";
    public static final String COLUMN_STATIC_PATH = "path";
    /**
     * Both time columns hold seconds since the epoch, not milliseconds.
     */
    public static final String COLUMN_STATIC_CREATE_TIME = "create_time";
    public static final String COLUMN_STATIC_USE_TIME = "use_time";
    /**
     * Kept in milliseconds (604,800,000) and converted to 604,800 seconds where clearStaticData
     * compares it.
     */
    public static final long CACHE_MAX_USE_TIME = TimeUnit.DAYS.toMillis(7);

    /**
     * Static table without time columns. onUpgrade creates this form and then adds the times;
     * onDowngrade restores it.
     */
    public static final String SQL_CREATE_STATIC_TABLE_OLD = "CREATE TABLE " +
            " IF NOT EXISTS " + TAB_STATIC_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY , " +
            COLUMN_STATIC_SOURCE + " TEXT ," +
            COLUMN_STATIC_IMAGE + " BLOB ," +
            COLUMN_STATIC_PATH + " TEXT " +
            " )";

    /**
     * Current static table used by onCreate; it must equal the old form plus the two columns
     * onUpgrade adds.
     */
    public static final String SQL_CREATE_STATIC_TABLE = "CREATE TABLE " +
            " IF NOT EXISTS " + TAB_STATIC_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY , " +
            COLUMN_STATIC_SOURCE + " TEXT ," +
            COLUMN_STATIC_IMAGE + " BLOB ," +
            COLUMN_STATIC_PATH + " TEXT ," +
            COLUMN_STATIC_CREATE_TIME + " INTEGER ," +
            COLUMN_STATIC_USE_TIME + " INTEGER " +
            " )";

    /**
     * Opening the writable database here makes construction do disk work and run any lifecycle
     * step; an open failure surfaces from the constructor.
     */
    public FlowMessageDB(Context context) {
        super(context, DATA_NAME, null, DATA_VERSION);
        mSQLiteDatabase = this.getWritableDatabase();
    }

    /*****数据库 静态广告***********************************************************************************************/
    public final synchronized void addStaticData(String source, Bitmap imgBitmap, String path) {
        // An empty source is ignored, since rows are found and evicted by source.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // Looks up at most one existing row for this source to choose between update and insert.
        Cursor cursor = mSQLiteDatabase.query(TAB_STATIC_NAME, null, COLUMN_STATIC_SOURCE + "= ? ", new String[]{source}, null, null, null, "1");
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_STATIC_SOURCE, source);
        // Only values that are present are put, so an update with a null bitmap or empty path
        // keeps the stored image or path.
        if (imgBitmap != null) {
            contentValues.put(COLUMN_STATIC_IMAGE, getBitmapByte(imgBitmap));
        }
        if (!TextUtils.isEmpty(path)) {
            contentValues.put(COLUMN_STATIC_PATH, path);
        }
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            // An update leaves both times alone, so rewriting a source does not extend its life in
            // the cache.
            mSQLiteDatabase.update(TAB_STATIC_NAME, contentValues, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
        } else {
            // Create time is set only on first insert, in seconds. Use time starts at the create
            // time here; after that only the read accessors set it.
            contentValues.put(COLUMN_STATIC_CREATE_TIME, System.currentTimeMillis() / 1000);
            contentValues.put(COLUMN_STATIC_USE_TIME, System.currentTimeMillis() / 1000);
            mSQLiteDatabase.insert(TAB_STATIC_NAME, null, contentValues);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The eviction pass also covers the row just written: a source holding only an image or
        // only a path at this point is removed straight away.
        clearStaticData();
    }

    /**
     * Returns the cached image for a source, refreshing its use time before decoding; null for an
     * empty source, no row or no stored bytes. The time is refreshed even if the bytes then fail
     * to decode and the result is null.
     */
    public final synchronized Bitmap getStaticBitmap(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        Cursor cursor = mSQLiteDatabase.query(TAB_STATIC_NAME, new String[]{COLUMN_STATIC_IMAGE}, COLUMN_STATIC_SOURCE + "= ? ", new String[]{source}, null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
            byte[] bimg = cursor.getBlob(cursor.getColumnIndex(COLUMN_STATIC_IMAGE));
            if (bimg != null) {
                updateStaticTime(source);
                Bitmap result = BitmapFactory.decodeByteArray(bimg, 0, bimg.length);
                cursor.close();
                return result;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Same lookup as getStaticBitmap but for the stored path. Only a non-empty path refreshes the
     * use time, and an empty string comes back as null.
     */
    public final synchronized String getStaticLocalPath(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        Cursor cursor = mSQLiteDatabase.query(TAB_STATIC_NAME, new String[]{COLUMN_STATIC_PATH}, COLUMN_STATIC_SOURCE + "= ? ", new String[]{source}, null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndex(COLUMN_STATIC_PATH));
            if (!TextUtils.isEmpty(path)) {
                updateStaticTime(source);
                cursor.close();
                return path;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Eviction pass over every row the query returns. A row holding both an image and a path
     * is deleted once its last use is at least seven days old. A row missing either is deleted at
     * once. Deletes go by source, so every row sharing that source goes too.
     */
    public final synchronized void clearStaticData() {
        // Now in seconds, matching stored use times. Example: a row last used at 1,000,000 is
        // deleted once the clock reaches 1,604,800, since the gap of 604,800 is not below seven
        // days in seconds.
        long timeCore = System.currentTimeMillis() / 1000;
        Cursor cursor = mSQLiteDatabase.query(TAB_STATIC_NAME, null, null, null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            byte[] bitmapBuffer = cursor.getBlob(cursor.getColumnIndex(COLUMN_STATIC_IMAGE));
            String path = cursor.getString(cursor.getColumnIndex(COLUMN_STATIC_PATH));
            String source = cursor.getString(cursor.getColumnIndex(COLUMN_STATIC_SOURCE));
            if (bitmapBuffer != null && !TextUtils.isEmpty(path)) {
                long itemUseTime = cursor.getLong(cursor.getColumnIndex(COLUMN_STATIC_USE_TIME));
                // use times are stored in seconds
                if (timeCore - itemUseTime >= TimeUnit.MILLISECONDS.toSeconds(CACHE_MAX_USE_TIME)) {
                    mSQLiteDatabase.delete(TAB_STATIC_NAME, COLUMN_STATIC_SOURCE + " = ? ", new String[]{source});
                }
            } else if (bitmapBuffer != null) {
                mSQLiteDatabase.delete(TAB_STATIC_NAME, COLUMN_STATIC_SOURCE + " = ? ", new String[]{source});
            } else if (!TextUtils.isEmpty(path)) {
                mSQLiteDatabase.delete(TAB_STATIC_NAME, COLUMN_STATIC_SOURCE + " = ? ", new String[]{source});
            } else {
                mSQLiteDatabase.delete(TAB_STATIC_NAME, COLUMN_STATIC_SOURCE + " = ? ", new String[]{source});
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sets the use time of every row with this source to now, in seconds. It has no lock of its
     * own; its callers are the synchronized readers, which already hold it.
     */
    private void updateStaticTime(String source) {
        ContentValues value = new ContentValues();
        long updatetime = System.currentTimeMillis() / 1000;
        value.put(COLUMN_STATIC_USE_TIME, updatetime);
        mSQLiteDatabase.update(TAB_STATIC_NAME, value, COLUMN_STATIC_SOURCE + "=?", new String[]{String.valueOf(source)});
    }

    /****数据库 普通推荐消息****************************************************************************************************************/


    public final synchronized boolean addNeedPushMessage(FlowMessage message) {
        // A null message or negative id is rejected. FlowMessageParser gives -1 to items without
        // an id, so those never reach the table.
        if (message == null || message.getId() < 0) {
            return false;
        }
        try {
            // Deduplicates on the server id: if a row already has it, nothing is written and false
            // is returned.
            Cursor cursor = mSQLiteDatabase.query(TAB_DATA_NAME, null, COLUMN_ID + "= ? ", new String[]{String.valueOf(message.getId())}, null, null, null, "" + 1);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_ID, message.getId());
                contentValues.put(COLUMN_PROB, message.getProb());
                contentValues.put(COLUMN_CHANNEL_ID, message.getChannelId());
                contentValues.put(COLUMN_REQUEST_ID, message.getRequestId());
                contentValues.put(COLUMN_GID, message.getGid());
                contentValues.put(COLUMN_TITLE, message.getTitle());
                contentValues.put(COLUMN_DESCRIPTION, message.getDescription());
                contentValues.put(COLUMN_LINK, message.getLink());
                contentValues.put(COLUMN_CALL_TO_ACTION, message.getCallToAction());
                contentValues.put(COLUMN_ICON, message.getIcon());
                contentValues.put(COLUMN_IMAGE, message.getImage());
                contentValues.put(COLUMN_START, message.getStart());
                contentValues.put(COLUMN_END, message.getEnd());
                // Bitmaps are stored as PNG bytes; a null bitmap gives a null blob, which
                // getNeedPushMessage reads back as a null bitmap.
                contentValues.put(COLUMN_IMGBITMAP, getBitmapByte(message.getImgBitmap()));
                contentValues.put(COLUMN_ICONBITMAP, getBitmapByte(message.getIconBitmap()));
                contentValues.put(COLUMN_TYPE, message.getType());
                contentValues.put(COLUMN_NOTIFICATION, message.getNotification());
                contentValues.put(COLUMN_POPUP, message.getPopup());
                contentValues.put(COLUMN_LANGUAGE, message.getLanguage());
                contentValues.put(COLUMN_TIME, message.getTimespan());
                contentValues.put(COLUMN_GIF, message.getGif());
                contentValues.put(COLUMN_GIF_LOCAL_PATH, message.getGifLocalPath());
                contentValues.put(COLUMN_VIDEO, message.getVideo());
                contentValues.put(COLUMN_VIDEO_LOCAL_PATH, message.getVideoLocalPath());

                // True means the id was new and the insert was issued.
                mSQLiteDatabase.insert(TAB_DATA_NAME, null, contentValues);
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every message row with this server id and returns true for any non-negative id,
     * whether or not a row matched; only a negative id gives false. It then runs the static-cache
     * eviction pass.
     */
    public final synchronized boolean deleteNeedPushMessage(int id) {
        if (id < 0) {
            return false;
        }
        Cursor cursor = mSQLiteDatabase.query(TAB_DATA_NAME, new String[]{COLUMN_VIDEO, COLUMN_IMAGE, COLUMN_ICON, COLUMN_VIDEO_LOCAL_PATH}, COLUMN_ID + "=? ", new String[]{String.valueOf(id)}, null, null, null, "" + 1);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO));
            cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE));
            cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
            cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_LOCAL_PATH));
        }
        if (cursor != null) {
            cursor.close();
        }
        mSQLiteDatabase.delete(TAB_DATA_NAME, " " + COLUMN_ID + " = ? ", new String[]{String.valueOf(id)});
        clearStaticData();
        return true;
    }

    /**
     * The first message stored for the channel id. Returns null when no row matches or when
     * reading fails; in that case the exception is only printed.
     */
    public final synchronized FlowMessage getNeedPushMessage(String id) {
        Cursor cursor = null;
        FlowMessage message = null;
        try {
            // Rows are matched by channel id, not by server id, and LIMIT 1 with no ORDER BY
            // leaves the choice among several rows to SQLite.
            cursor = mSQLiteDatabase.query(TAB_DATA_NAME, null, COLUMN_CHANNEL_ID + "=? ", new String[]{id}, null, null, null, "" + 1);
            if (cursor != null && cursor.moveToFirst()) {
                int mid = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                int mprob = cursor.getInt(cursor.getColumnIndex(COLUMN_PROB));
                String channelId = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_ID));
                String requestId = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_ID));
                String mgid = cursor.getString(cursor.getColumnIndex(COLUMN_GID));
                String mtitle = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                String mdescription = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
                String mlink = cursor.getString(cursor.getColumnIndex(COLUMN_LINK));
                String mcallToAction = cursor.getString(cursor.getColumnIndex(COLUMN_CALL_TO_ACTION));
                String micon = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
                String mimage = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE));

                int mstart = cursor.getInt(cursor.getColumnIndex(COLUMN_START));
                int mend = cursor.getInt(cursor.getColumnIndex(COLUMN_END));

                Bitmap mimgBitmap = null;
                // Decoding runs only when bytes were stored; bytes that cannot be decoded give a
                // null bitmap.
                byte[] bimg = cursor.getBlob(cursor.getColumnIndex(COLUMN_IMGBITMAP));
                if (bimg != null) {
                    mimgBitmap = BitmapFactory.decodeByteArray(bimg, 0, bimg.length);
                }
                Bitmap miconBitmap = null;
                byte[] bicon = cursor.getBlob(cursor.getColumnIndex(COLUMN_ICONBITMAP));
                if (bicon != null) {
                    miconBitmap = BitmapFactory.decodeByteArray(bicon, 0, bicon.length);
                }
                int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                int notification = cursor.getInt(cursor.getColumnIndex(COLUMN_NOTIFICATION));
                int popup = cursor.getInt(cursor.getColumnIndex(COLUMN_POPUP));
                String language = cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE));
                // Read as a string and handed to setTimespan, the setter paired with the
                // getTimespan value that addNeedPushMessage stored.
                String time = cursor.getString(cursor.getColumnIndex(COLUMN_TIME));
                String gif = cursor.getString(cursor.getColumnIndex(COLUMN_GIF));
                String gifLocalPath = cursor.getString(cursor.getColumnIndex(COLUMN_GIF_LOCAL_PATH));
                String video = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO));
                String videoLocalPath = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_LOCAL_PATH));
                message = new FlowMessage();
                message.setId(mid);
                message.setProb(mprob);
                message.setChannelId(channelId);
                message.setRequestId(requestId);
                message.setGid(mgid);
                message.setTitle(mtitle);
                message.setDescription(mdescription);
                message.setLink(mlink);
                message.setCallToAction(mcallToAction);
                message.setIcon(micon);
                message.setImage(mimage);
                message.setStart(mstart);
                message.setEnd(mend);
                message.setImgBitmap(mimgBitmap);
                message.setIconBitmap(miconBitmap);
                message.setType(type);
                message.setNotification(notification);
                message.setPopup(popup);
                message.setLanguage(language);
                message.setTimespan(time);
                message.setGif(gif);
                message.setGifLocalPath(gifLocalPath);
                message.setVideo(video);
                message.setVideoLocalPath(videoLocalPath);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed after the try, so the cursor is released whether reading finished or threw.
        if (cursor != null) {
            cursor.close();
        }
        return message;
    }



    /*******数据库  历史记录*****************************************************************/
    public final synchronized boolean addPushedMessageHistory(int pushMessageId) {

        // Calling the synchronized inPushMessageHistory here works because Java monitors are
        // reentrant for the thread that already holds this instance's lock. A recorded id gives
        // false, so each id is stored once.
        if (inPushMessageHistory(pushMessageId)) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, pushMessageId);
        mSQLiteDatabase.insert(TAB_HISTORY_NAME, null, contentValues);
        return true;
    }

    /**
     * Returns every recorded id in query order; an empty table gives an empty list, never null.
     */
    public final synchronized List<Integer> getPushedMessageHistory() {
        Cursor cursor = mSQLiteDatabase.query(TAB_HISTORY_NAME, null, null, null, null, null, null);
        List<Integer> historys = new ArrayList<Integer>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                historys.add(id);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return historys;
    }

    /**
     * True when at least one history row has this id; getCount runs the whole query to count the
     * matches.
     */
    public final synchronized boolean inPushMessageHistory(int pushMessageId) {
        try {
            Cursor cursor = mSQLiteDatabase.query(TAB_HISTORY_NAME, null, COLUMN_ID + " = ?",
                    new String[]{String.valueOf(pushMessageId)}, null, null, null);
            boolean result = false;
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return result;
        } catch (Throwable e) {
            throw e;
        }

    }


    /**
     * Encodes a bitmap as lossless PNG, for which the quality value 100 has no effect; a null
     * bitmap gives null. Closing a ByteArrayOutputStream does not discard its bytes, so
     * toByteArray still returns the full image afterwards.
     */
    private byte[] getBitmapByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
