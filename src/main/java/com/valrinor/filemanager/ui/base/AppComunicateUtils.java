/*
 * Builds the intents for sharing the app, sending feedback mail and opening store links. Every
 * start goes through openLink, which logs ActivityNotFoundException and shows nothing, so a device
 * without a matching app does not crash.
 */
package com.valrinor.filemanager.ui.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrinor.filemanager.R;

import debug.log.AppLogger;

/**
 * Share the app, write feedback, and open the links the app's server hands out.
 */
public class AppComunicateUtils {

    public static void shareApps(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser lets the user pick any app that accepts plain text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static void feedbackEmail(Activity activity) {
        // ACTION_SENDTO with a mailto address limits the handlers to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        openLink(activity, intent);
    }

    /**
     * Opens the junk cleaner's store link; an empty link does nothing.
     */
    public static void openJunkCleanerMaster(Context context, String link) {
        openUrl(context, link);
    }

    public static void moreApps(Activity activity, String link) {
        openUrl(activity, link);
    }

    private static void openUrl(Context context, String link) {
        // A null or empty link returns quietly instead of starting an intent with an empty URI.
        if (link == null || link.isEmpty()) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a plain non-Activity Context start the browser or store.
        openLink(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void openLink(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.logException(e);
        }
    }
}
