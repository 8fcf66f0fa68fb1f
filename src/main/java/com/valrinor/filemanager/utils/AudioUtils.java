package com.valrinor.filemanager.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Reads audio metadata of local files.
 */
public class AudioUtils {

    /**
     * The duration as "m:ss" or "h:mm:ss", or "" when the file can't be read.
     */
    public static String getDurationAudio(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? "" : Utils.formatMillis(Integer.parseInt(duration));
        } catch (Exception e) {
            return "";
        } finally {
            release(retriever);
        }
    }

    /**
     * True when the .3gp file at path has an audio track and no video track.
     */
    public static boolean isAudio3GPFile(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == null
                    && "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (Exception e) {
            return false;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
