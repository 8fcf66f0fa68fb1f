/*
 * Keeps the Android media store in step with files the app creates, deletes or sets as a ringtone,
 * and builds SQL filters for media queries. Adding and removing choose a route by API level: a
 * scan broadcast below N, direct rows in the type-specific table from N on, and, for adds only,
 * the media scanner from Q on. The ringtone route builds its own audio row, replacing any row with
 * the same path, then makes that row the default ringtone and reports the outcome by toast. No
 * state is kept; every method takes the Context it needs.
 */
package com.valrinor.filemanager.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;

import debug.log.AppLogger;

import java.io.File;

public class MediaStoreUtils {


    /**
     * Selection fragment that drops rows whose _data path contains the recycle-bin folder name
     * anywhere; the trailing space lets callers append more clauses directly.
     */
    public static final String QUERY_NOT_IN_RECYCLE_BIN = "_data NOT LIKE '%.recyclebin_toh_2%' ";
    /**
     * With hidden files off it also drops any path holding a "/." segment, so both
     * "/sdcard/.thumbs/a.jpg" and "/sdcard/Music/.b.mp3" are filtered; with hidden files on only
     * the recycle-bin filter applies.
     */
    public static String QUERY_CONTAIN_HIDDEN_FILE(Context context) {
        return SettingHelper.showHiddenFile(context) ? QUERY_NOT_IN_RECYCLE_BIN : QUERY_NOT_IN_RECYCLE_BIN + " AND " + "_data NOT LIKE '%/.%' ";
    }

    /**
     * Registers the file as a ringtone-only audio row and makes it the phone's default ringtone;
     * every failure, including a duration that can't be read, ends in the failure toast instead of
     * propagating.
     */
    public static void addRingtoneMediaStore(Context context, String path) {
        try {
            File file = new File(path);
            // A parent folder that Utils.containsNomediaFile reports stops the work here with its
            // own message, before any row is written.
            if (Utils.containsNomediaFile(file.getParentFile())) {
                CommonUtils.AppUtils.toast(context, context.getString(R.string.msg_set_as_ringtone_folder_media_failed));
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            // Duration in milliseconds read from the file's metadata; see getDuration.
            values.put(MediaStore.Audio.Media.DURATION, getDuration(context, path));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            ContentResolver resolver = context.getContentResolver();
            // Deleting any existing row for this path first keeps the insert from leaving two rows
            // for one file.
            resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
            Uri newUri = resolver.insert(uri, values);
            // The Uri returned by insert becomes the default, so the default points at the fresh
            // row.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            CommonUtils.AppUtils.toast(context, context.getString(R.string.lbl_set_ringtone_successfully));
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.AppUtils.toast(context, context.getString(R.string.msg_set_as_ringtone_failed));
        }
    }

    /**
     * Below API 24 (N) it only broadcasts a scan request for the file's Uri; from N on it inserts
     * the row itself (below Q).
     */
    public static void addToMediaStore(Context context, String path) {
        // From Q on the media store refuses a row's _data path: the scanner adds the file instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // scanFile runs asynchronously and no callback is given, so the row may not exist yet
            // when this returns.
            android.media.MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notifyToMediaStoreAboveV24(context, Utils.getUriFromPath(context, path));
        } else {
            addToMediaStoreV24(context, path);
        }
    }

    /**
     * Writes a media row for the path without scanning the file, so only name, MIME type, times
     * and path are filled; the Uri that insert returns is discarded.
     */
    public static void addToMediaStoreV24(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, Utils.getMimeType(path));
        // Media store dates are in seconds, so for example 5000 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATA, path);
        Uri uri;
        // Checks run image, music, video in that order, and anything else goes to the generic
        // Files table; removeFromMediaStoreV24 uses the same order to find the row again.
        if (Utils.isImageFile(path)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (Utils.isMusicFile(path)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (Utils.isVideoFile(path)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(uri, values);
    }

    /**
     * Returns the duration in milliseconds; setDataSource failures propagate, and a missing
     * duration tag gives null, which Integer.parseInt rejects with NumberFormatException.
     */
    public static int getDuration(Context context, String path) {
        Uri uri = Utils.getUriFromPath(context, path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(context, uri);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(durationStr);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Asks the media scanner to rescan one Uri by broadcast; a failure to send is logged with the
     * Uri and swallowed.
     */
    public static void notifyToMediaStoreAboveV24(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.error("notifyToMediaStoreAboveV24 : " + uri.toString());
            AppLogger.logException(e);
        }
    }

    /**
     * Unlike addToMediaStore there is no Q branch: from N on, Q and later included, rows are
     * deleted by path.
     */
    public static void removeFromMediaStore(Context context, String path) {
        AppLogger.error("remove from store : " + path);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notifyToMediaStoreAboveV24(context, Utils.getUriFromPath(context, path));
        } else {
            removeFromMediaStoreV24(context, path);
        }
    }

    /**
     * Deletes rows whose _data equals the path exactly, in the table chosen by the same type order
     * as addToMediaStoreV24; a path with no row deletes nothing.
     */
    public static void removeFromMediaStoreV24(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        if (Utils.isImageFile(path)) {
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } else if (Utils.isMusicFile(path)) {
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } else if (Utils.isVideoFile(path)) {
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } else {
            resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
    }
}
