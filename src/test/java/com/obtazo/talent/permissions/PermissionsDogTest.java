package com.obtazo.talent.permissions;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.SYSTEM_ALERT_WINDOW;
import static android.Manifest.permission.WRITE_SETTINGS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsDogTest {

    private static final String EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final Application app = RuntimeEnvironment.getApplication();

    static class Recorder extends PermissionCallbacks {
        final List<String> events = new ArrayList<>();

        @Override
        public void onPermissionGranted(int requestCode, List<String> granted, boolean fully) {
            events.add("granted " + granted);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> denied, List<String> deniedForever) {
            events.add("denied " + denied + " forever " + deniedForever);
        }

        @Override
        public void onFinishPermissionRequest(int finishReason) {
            super.onFinishPermissionRequest(finishReason);
            events.add("finish " + finishReason);
        }
    }

    private Recorder request(Context context, String permission, boolean rationale) {
        Recorder recorder = new Recorder();
        PermissionsDog.getDefault().newChain(context).requestPermissions(permission)
                .showRationAutomic(rationale).callback(recorder).build().request();
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    /** Answers the system permission dialog the activity started, as the system does. */
    private static String[] answer(Activity activity, int result) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = asked.getStringArrayExtra(EXTRA_NAMES);
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_NAMES, permissions).putExtra(EXTRA_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        return permissions;
    }

    private void writeSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checksRuntimeAndSpecialPermissions() {
        assertTrue(PermissionsDog.getDefault().shouldRequestPermission(app, CAMERA));
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(PermissionsDog.hasPermissions(app, CAMERA));
        assertFalse(PermissionsDog.getDefault().shouldRequestPermission(app, CAMERA));

        writeSettings(AppOpsManager.MODE_ERRORED);
        assertFalse(PermissionsDog.hasPermissions(app, WRITE_SETTINGS));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionsDog.hasPermissions(app, WRITE_SETTINGS));

        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionsDog.hasPermissions(app, SYSTEM_ALERT_WINDOW, CAMERA));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionsDog.hasPermissions(app, SYSTEM_ALERT_WINDOW, CAMERA));
    }

    @Test
    public void grantedRequestsRunOneAtATime() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Recorder camera = request(activity, CAMERA, false);
        Recorder audio = request(activity, RECORD_AUDIO, false);

        shadowOf(app).grantPermissions(CAMERA);
        assertArrayEquals(new String[]{CAMERA}, answer(activity, PERMISSION_GRANTED));
        assertEquals(Arrays.asList("granted [" + CAMERA + "]", "finish 1"), camera.events);
        // The second request starts only once the first has finished.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertArrayEquals(new String[]{RECORD_AUDIO}, answer(activity, PERMISSION_GRANTED));
        assertEquals(Arrays.asList("granted [" + RECORD_AUDIO + "]", "finish 1"), audio.events);
    }

    @Test
    public void deniedForeverGuidesToTheSettingsPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Recorder recorder = request(activity, CAMERA, true);
        // No rationale to show: the denial is permanent and the settings guide opens (flag 0x10).
        answer(activity, PERMISSION_DENIED);
        click(DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.intent.getAction());
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        String forever = "denied [] forever [" + CAMERA + "]";
        assertEquals(Arrays.asList(forever, forever, "finish 3"), recorder.events);
    }

    @Test
    public void rationaleGoesOnOrCancels() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        Recorder accepted = request(activity, CAMERA, true);
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(CAMERA);
        assertArrayEquals(new String[]{CAMERA}, answer(activity, PERMISSION_GRANTED));
        assertEquals(Arrays.asList("granted [" + CAMERA + "]", "finish 1"), accepted.events);

        shadowOf(app).denyPermissions(CAMERA);
        Recorder cancelled = request(activity, CAMERA, true);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("denied [" + CAMERA + "] forever []", "finish 2"), cancelled.events);
    }

    @Test
    public void specialPermissionThroughItsSettingsPage() {
        // From a plain Context the request runs in PermissionHolderActivity.
        writeSettings(AppOpsManager.MODE_ERRORED);
        Recorder recorder = request(app, WRITE_SETTINGS, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionHolderActivity.class.getName(), started.getComponent().getClassName());
        PermissionHolderActivity holder = Robolectric.buildActivity(PermissionHolderActivity.class, started).setup().get();

        ShadowActivity.IntentForResult page = shadowOf(holder).getNextStartedActivityForResult();
        assertEquals("package:" + app.getPackageName(), page.intent.getDataString());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(holder).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("granted [" + WRITE_SETTINGS + "]", "finish 1"), recorder.events);
        assertTrue(holder.isFinishing());
    }
}
