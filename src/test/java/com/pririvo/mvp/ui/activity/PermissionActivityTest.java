/*
 * Checks that PermissionActivity's four permission rows update as each grant arrives. Each grant
 * is simulated by tapping the row's button, answering every settings request the tap starts, and
 * returning a result. The marks helper condenses the rows' visibility into a short string, and
 * grant records each request's action and request code so the order of requests can be asserted.
 * Storage is granted up front and usage access is set to its default mode, so the screen opens
 * with only the storage row granted.
 */
package com.pririvo.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.pririvo.cleaner.CleanerManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /** For each row (accessibility, usage, storage, notification): "G" granted mark, "-" grant button. */
    private static String marks(PermissionActivity activity) {
        // Rows are listed in the same order as in the expected strings: accessibility, usage,
        // storage, notification.
        View[][] rows = {{activity.mAccessGrantedImg, activity.mAccessGrantTv}, {activity.mUsageGrantedImg, activity.mUsageGrantTv},
                {activity.mStoreageGrantedImg, activity.mStoreageGrantTv}, {activity.mNotifyGrantImg, activity.mNotifyGrantTv}};
        StringBuilder marks = new StringBuilder();
        for (View[] row : rows) {
            // A row gives "G" when its granted image is visible and "-" when its grant button is
            // visible, then a space. For example "- G G -" means accessibility and notification
            // still show buttons. trim removes the last space.
            marks.append(row[0].getVisibility() == View.VISIBLE ? "G" : "").append(row[1].getVisibility() == View.VISIBLE ? "-" : "").append(' ');
        }
        return marks.toString().trim();
    }

    /** Taps a row's grant button, grants what it asked for, and comes back with the result. */
    private static String grant(PermissionActivity activity, View button, IntConsumer grant) {
        button.performClick();
        // One tap can lead to several requests in turn, because answering one result may start the
        // next. The loop keeps going until none is pending.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        List<String> asked = new ArrayList<>();
        while (request != null) {
            asked.add(request.intent.getAction() + " " + request.requestCode);
            // The grant is applied before the result arrives, so the activity sees the new state
            // when it handles that result.
            grant.accept(request.requestCode);
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        return asked.toString();
    }

    @Test
    public void marksFollowEachGrant() {
        final Application app = RuntimeEnvironment.getApplication();
        // Storage is granted before the screen opens, which is why the third mark starts as "G".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // As on a device, usage access starts at the default mode, which is not a grant.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        assertEquals("- - G -", marks(activity));

        assertEquals("[" + Settings.ACTION_USAGE_ACCESS_SETTINGS + " 1003]", grant(activity, activity.mUsageGrantTv, code ->
                shadowOf(appOps).setMode(
                        AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED)));
        assertEquals("- G G -", marks(activity));

        // The accessibility row asks for two things in order: accessibility settings with code
        // 1002, then the overlay permission with code 1001. The consumer grants each one by its
        // code.
        assertEquals("[" + Settings.ACTION_ACCESSIBILITY_SETTINGS + " 1002, " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " 1001]",
                grant(activity, activity.mAccessGrantTv, code -> {
                    if (code == 1002) {
                        CleanerManagerTest.grantAccessibility(app);
                    } else {
                        ShadowSettings.setCanDrawOverlays(true);
                    }
                }));
        assertEquals("G G G -", marks(activity));

        assertEquals("[" + Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS + " 1004]", grant(activity, activity.mNotifyGrantTv, code ->
                Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener")));
        assertEquals("G G G G", marks(activity));
        controller.pause().stop().destroy();
    }
}
