/*
 * Builds and posts the app's notifications for copy, move, restore, delete, zip and extract
 * progress, for cloud upload and download progress, and for their success messages. Every
 * notification goes through builder(), which makes sure the shared low-importance channel exists
 * first. Progress entries use custom RemoteViews layouts, a caller-chosen id so that repeated
 * calls with the same id update one entry in place, a cancel button that sends a broadcast the
 * rest of the app listens for, and a tap action that starts HomeActivity in a fresh task. Success
 * entries get a fresh time-based id, so each stays as a separate, dismissable entry.
 */
package com.valrinor.filemanager.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.ui.main.HomeActivity;

import debug.log.AppLogger;

public class NotificationCenter {
    /**
     * Shared by every notification posted here; changing it makes the system create a new channel
     * alongside the old one.
     */
    public static final String CHANNEL_ID = "file_actions";

    /**
     * From Android 8 a notification shows only on a channel: this one is created on first use.
     */
    public static NotificationCompat.Builder builder(Context context) {
        // Runs on every call; creating a channel whose id already exists does not add a second
        // one, and low importance means the channel makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Below Android 8 NotificationCompat ignores the channel id.
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * Posts a plain success message that disappears when tapped, titled with the download-success
     * string.
     */
    public static void showNotification(Context context, String message) {
        NotificationCompat.Builder builder = builder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.txt_download_success));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_cloud_done_white);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The cast to int keeps only the low 32 bits of the time, giving a new id per call so
        // earlier messages aren't replaced; two calls in the same millisecond would share one id.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Shows or updates the progress entry for one copy, move or restore; callers pass the same
     * notificationId for every update of the same job.
     */
    public static void showNotificationCopyFiles(Context context, int notificationId, String pathFile, String desFile, int progress, boolean isMove, boolean isRestore) {
        // The text reads "<source>  <to>" followed by the destination on a second line; trim only
        // removes outer whitespace.
        StringBuilder filePathFrom = new StringBuilder(pathFile).append("  ").append(context.getString(R.string.lbl_to)).append("\n").append(desFile);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_copy_files);
        contentView.setTextViewText(R.id.tv_file_name_notification, filePathFrom.toString().trim());

        // Any negative progress blanks the percentage instead of showing text such as "-1%".
        if (progress >= 0) {
            contentView.setTextViewText(R.id.tv_progress_notification, progress + "%");
        } else {
            contentView.setTextViewText(R.id.tv_progress_notification, "");
        }
        if (isMove) {
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.message_moving));
        } else {
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_copying));
        }
        // Checked last, so the restoring status wins even when isMove is true.
        if (isRestore) {
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_restoring));
        }

        Intent cancelCopyIntent = new Intent();
        cancelCopyIntent.setAction("com.valrinor.filemanager.RECEIVER_CANCEL_COPY_FILES");
        Bundle args = new Bundle();
        args.putString("INPUT_PATH", pathFile);
        cancelCopyIntent.putExtras(args);
        // Using notificationId as the request code keeps each job's PendingIntent separate, since
        // differing extras alone don't make two intents distinct; FLAG_UPDATE_CURRENT then
        // refreshes INPUT_PATH on each update.
        PendingIntent pendingCancelCopyIntent = PendingIntent.getBroadcast(context, notificationId, cancelCopyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btn_cancel_copy, pendingCancelCopyIntent);

        Intent intent = new Intent(context, HomeActivity.class);
        // Tapping the body starts HomeActivity in a new task, clearing any task it already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_content_copy_white);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentView);
        mBuilder.setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // FLAG_NO_CLEAR keeps "clear all" from removing the entry while the job runs.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // Posting under an id that is already shown replaces that entry, which is how progress
        // updates appear in place.
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Follows the copy entry's pattern with the delete layout, showing no percentage or status
     * text.
     */
    public static void showNotificationDeleteFile(Context context, int notificationId, String pathFile, int progress) {
        StringBuilder filePathFrom = new StringBuilder(pathFile).append("  ").append(context.getString(R.string.lbl_to)).append("\n");

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_delete_files);
        contentView.setTextViewText(R.id.tv_file_name_notification, filePathFrom.toString().trim());

        // Sends the same cancel action and INPUT_PATH extra that the copy and zip entries use.
        Intent cancelCopyIntent = new Intent();
        cancelCopyIntent.setAction("com.valrinor.filemanager.RECEIVER_CANCEL_COPY_FILES");
        Bundle args = new Bundle();
        args.putString("INPUT_PATH", pathFile);
        cancelCopyIntent.putExtras(args);
        PendingIntent pendingCancelCopyIntent = PendingIntent.getBroadcast(context, 0, cancelCopyIntent, 0);
        contentView.setOnClickPendingIntent(R.id.btn_cancel_copy, pendingCancelCopyIntent);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_content_copy_white);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentView);
        mBuilder.setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;

        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Progress entry for one cloud download, naming the file and the cloud service it comes from.
     */
    public static void showNotificationDownloading(Context context, int notificationId, CloudFileDownload fileDownload, int progress) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        contentView.setTextViewText(R.id.tv_file_name_notification, fileDownload.file_name);
        contentView.setTextViewText(R.id.tv_cloud_type_notification, StringUtils.getCloudName(context, fileDownload.type));
        contentView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_download);

        if (progress >= 0) {
            contentView.setTextViewText(R.id.tv_progress_notification, progress + "%");
        } else {
            // With a negative progress it shows the remaining download count that UDCloudHelper
            // reports, or nothing when that count is zero.
            if (UDCloudHelper.getInstance().getFileDownloadRemaining() > 0) {
                contentView.setTextViewText(R.id.tv_progress_notification, UDCloudHelper.getInstance().getFileDownloadRemaining() + " " + context.getString(R.string.lbl_files_remaining));
            } else {
                contentView.setTextViewText(R.id.tv_progress_notification, "");
            }

        }

        Intent cancelUploadIntent = new Intent();
        cancelUploadIntent.setAction("com.valrinor.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE");
        Bundle args = new Bundle();
        // The cancel broadcast names the download by FILE_ID, and the request code notificationId
        // keeps it apart from other downloads' buttons.
        args.putString("FILE_ID", fileDownload.file_id);
        cancelUploadIntent.putExtras(args);
        PendingIntent pendingCancelUploadIntent = PendingIntent.getBroadcast(context, notificationId, cancelUploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btn_cancel_upload_download, pendingCancelUploadIntent);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_cloud_download_white);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentView);
        mBuilder.setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;

        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Posts a tappable success entry that passes the downloaded file's path to HomeActivity.
     */
    public static void showNotificationDownloadSuccess(Context context, String filePath, CloudFileDownload fileDownload) {

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        // The layout is shared with the progress entry, so its cancel button is hidden here.
        contentView.setViewVisibility(R.id.btn_cancel_upload_download, View.GONE);
        contentView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_download_success));
        contentView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_done);

        contentView.setTextViewText(R.id.tv_file_name_notification, fileDownload.file_name);
        contentView.setTextViewText(R.id.tv_cloud_type_notification, StringUtils.getCloudName(context, fileDownload.type));

        AppLogger.log("file_path: " + filePath);

        // A fresh time-based id, as in showNotification, so each finished download keeps its own
        // entry.
        int notificationId = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("ACTION_NOTIFICATION");
        intent.putExtra("KEY_PATH_FILE", filePath);
        // These flags bring an existing HomeActivity forward, closing anything above it, and hand
        // it this intent rather than creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This replaces the action with the id string, so the intent differs for each
        // notification; with the shared request code 0, PendingIntents therefore don't merge and
        // each tap carries its own KEY_PATH_FILE.
        intent.setAction("" + notificationId);
        // FLAG_ONE_SHOT lets this tap action fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = builder(context);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.ic_cloud_done_white);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Progress entry for cloud uploads, built like the download entry but with upload icons and
     * status text.
     */
    public static void showNotificationUploading(Context context, int notificationId, CloudFileUpload fileUpload, int progress) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        contentView.setTextViewText(R.id.tv_file_name_notification, fileUpload.file_name);
        contentView.setTextViewText(R.id.tv_cloud_type_notification, StringUtils.getCloudName(context, fileUpload.type));
        contentView.setTextViewText(R.id.tv_status, context.getString(R.string.lbl_uploading));
        contentView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_upload);

        if (progress >= 0) {
            contentView.setTextViewText(R.id.tv_progress_notification, progress + "%");
        } else {
            // A negative progress falls back to the remaining upload count from UDCloudHelper, as
            // in the download entry.
            if (UDCloudHelper.getInstance().getFileUploadRemaining() > 0) {
                contentView.setTextViewText(R.id.tv_progress_notification, UDCloudHelper.getInstance().getFileUploadRemaining() + " " + context.getString(R.string.lbl_files_remaining));
            } else {
                contentView.setTextViewText(R.id.tv_progress_notification, "");
            }
        }

        Intent cancelUploadIntent = new Intent();
        cancelUploadIntent.setAction("com.valrinor.filemanager.RECEIVER_CANCEL_UPLOAD_FILE");
        // This cancel broadcast carries no extras, so it names no particular file.
        PendingIntent pendingCancelUploadIntent = PendingIntent.getBroadcast(context, 0, cancelUploadIntent, 0);
        contentView.setOnClickPendingIntent(R.id.btn_cancel_upload_download, pendingCancelUploadIntent);


        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_cloud_upload_white);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentView);
        mBuilder.setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;

        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Posts a dismissable upload-success entry whose tap starts HomeActivity in a fresh task.
     */
    public static void showNotificationUploadSuccess(Context context, CloudFileUpload fileUpload) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        contentView.setViewVisibility(R.id.btn_cancel_upload_download, View.GONE);
        contentView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_upload_success));
        contentView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_done);

        contentView.setTextViewText(R.id.tv_file_name_notification, fileUpload.file_name);
        contentView.setTextViewText(R.id.tv_cloud_type_notification, StringUtils.getCloudName(context, fileUpload.type));

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = builder(context);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.ic_cloud_done_white);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // A time-based id, so each success entry stays beside the others instead of replacing
        // them.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Progress entry for compressing or extracting, using the zip layout plus the copy entry's
     * cancel action and INPUT_PATH extra.
     */
    public static void showNotificationZipOrExtractFile(Context context, int notificationId, String pathFile, String desFile, int progress, boolean isExtract) {
        StringBuilder filePathFrom = new StringBuilder(pathFile).append("  ").append(context.getString(R.string.lbl_to)).append("\n").append(desFile);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_zip_files);
        contentView.setTextViewText(R.id.tv_file_name_notification, filePathFrom.toString().trim());

        if (progress >= 0) {
            contentView.setTextViewText(R.id.tv_progress_notification, progress + "%");
        } else {
            contentView.setTextViewText(R.id.tv_progress_notification, "");
        }
        // isExtract chooses the status text; false means compressing.
        if (isExtract) {
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.msg_etracting));
        } else {
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.lbl_compressing));
        }

        Intent cancelCopyIntent = new Intent();
        cancelCopyIntent.setAction("com.valrinor.filemanager.RECEIVER_CANCEL_COPY_FILES");
        Bundle args = new Bundle();
        args.putString("INPUT_PATH", pathFile);
        cancelCopyIntent.putExtras(args);
        PendingIntent pendingCancelCopyIntent = PendingIntent.getBroadcast(context, notificationId, cancelCopyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btn_cancel_copy, pendingCancelCopyIntent);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_content_copy_white);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentView);
        mBuilder.setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;

        mNotificationManager.notify(notificationId, notification);
    }
}
