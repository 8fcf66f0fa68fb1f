package com.valrinor.filemanager.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrinor.filemanager.models.api.MoreObject;
import com.valrinor.filemanager.network.ApiHelper;
import com.valrinor.filemanager.network.RequestCallback;
import com.valrinor.filemanager.network.TaskType;
import com.valrinor.filemanager.ui.base.AppComunicateUtils;

/**
 * The settings screen's links to the store: rate this app, and the more-apps page.
 */
public class Communicate {

    /**
     * Opens this app's page in the store app, or in the browser when no store app is there.
     */
    public static void rateApps(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Asks the app's server for the more-apps link and opens it.
     */
    public static void moreApps(final Activity activity) {
        new ApiHelper(new RequestCallback() {
            @Override
            public void onSuccess(TaskType taskType, String response) {
                MoreObject object = Utils.parserObject(response, MoreObject.class);
                if (object != null) {
                    AppComunicateUtils.moreApps(activity, object.moreapp);
                }
            }

            @Override
            public void onFailure(TaskType taskType, String message) {
            }
        }).callApiMoreApps();
    }
}
