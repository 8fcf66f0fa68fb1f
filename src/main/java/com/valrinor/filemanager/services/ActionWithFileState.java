/*
 * Defines the operation type codes and the action and extra names for progress broadcasts, and
 * sends the start, update and finish broadcasts that ActionWithFileStateHelper turns into a
 * progress dialog.
 */
package com.valrinor.filemanager.services;

import android.content.Context;
import android.content.Intent;

public class ActionWithFileState {

    /**
     * Type codes sent as the TYPE extra of ACTION_START; the dialog helper has a title only for
     * copy, move, delete, zip, extract and restore.
     */
    public static final int TYPE_COPY = 0;
    public static final int TYPE_MOVE = 1;
    public static final int TYPE_DELETE = 2;
    public static final int TYPE_ZIP = 3;
    public static final int TYPE_EXTRACT = 4;
    public static final int TYPE_RESTORE = 5;
    public static final int TYPE_REPLACE = 6;
    public static final int TYPE_NONE_DEFINE = -1;

    public static String ACTION_START = "action_start";
    public static String ACTION_FINISH = "action_finish";
    public static String ACTION_UPDATE = "action_update";
    public static String PROGRESS = "action_progress";
    public static String CURRENT_DATA = "current_data";
    public static final String TYPE = "type";

    public static void startAction(Context context, int type) {
        Intent intent = new Intent(ACTION_START);
        intent.putExtra(TYPE, type);
        context.sendBroadcast(intent);
    }

    public static void finishAction(Context context) {
        context.sendBroadcast(new Intent(ACTION_FINISH));
    }

    /**
     * The receiver reads progress back as a long and casts it to int for a dialog whose maximum is
     * 100, so values in 0 to 100 fill the bar.
     */
    public static void updateProgress(Context context, long progress, String currentData) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(PROGRESS, progress);
        intent.putExtra(CURRENT_DATA, currentData);
        context.sendBroadcast(intent);
    }
}
