package com.pririvo.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pririvo.cleaner.steps.Step;
import com.pririvo.locker.GuideDialogActivity;
import com.pririvo.mvp.model.entity.TaskInfo;
import com.pririvo.mvp.ui.activity.PermissionActivity;
import com.valrinor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerManagerTest.ShadowActiveWindow.class)
public class CleanerManagerTest {

    /** The window in front, as the system would hand it to the service. */
    @Implements(AccessibilityService.class)
    public static class ShadowActiveWindow extends ShadowAccessibilityService {
        static AccessibilityNodeInfo root;

        @Implementation
        protected AccessibilityNodeInfo getRootInActiveWindow() {
            return root;
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && next.requestCode <= 0) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    public static void grantAccessibility(Application app) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CleanMasterAccessbilityService.class).flattenToString());
    }

    @Test
    public void guideDialogLeadsThroughAccessibilityAndOverlayToTheForceStopRun() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        CleanerManager.getInstance().start(activity, Arrays.asList(new TaskInfo("com.example.notes", "Notes", null, 0)), 3, "home");

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start_applock_action).performClick();
        ShadowActivity.IntentForResult access = nextForResult(activity);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, access.intent.getAction());
        assertEquals(1002, access.requestCode);
        // The guide hint comes up over the settings a second later.
        idle(1100);
        Intent hint = shadowOf(activity).getNextStartedActivity();
        while (!GuideDialogActivity.class.getName().equals(hint.getComponent().getClassName())) {
            hint = shadowOf(activity).getNextStartedActivity();
        }
        ActivityController<GuideDialogActivity> guide = Robolectric.buildActivity(GuideDialogActivity.class, hint).setup();
        assertTrue(guide.get().messageText.getText().toString().contains(guide.get().appNameText.getText()));
        grantAccessibility(app);
        // The dialog's poll sees the grant and tells the service to go back to the app.
        idle(500);
        Intent back = shadowOf(app).getNextStartedService();
        while (back != null && !CleanMasterAccessbilityService.ACTION_ACCESSIBILITY_GRANTED.equals(back.getAction())) {
            back = shadowOf(app).getNextStartedService();
        }
        assertNotNull(back);

        shadowOf(activity).receiveResult(access.intent, Activity.RESULT_OK, null);
        // The grant seen, the hint has closed.
        assertTrue(guide.get().isFinishing());
        guide.pause().stop().destroy();
        ShadowActivity.IntentForResult overlay = nextForResult(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(1001, overlay.requestCode);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent run = shadowOf(app).getNextStartedService();
        while (run != null && !CleanMasterAccessbilityService.ACTION_START.equals(run.getAction())) {
            run = shadowOf(app).getNextStartedService();
        }
        assertNotNull(run);
        assertEquals(CleanMasterAccessbilityService.class.getName(), run.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void returningToTheScreenMovesTheChainOnOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        final int[] runs = {0};
        new StepCheckAccessPermission(activity).setNext(new Step() {
            @Override
            public void doAction() {
                runs[0]++;
            }
        }).doAction();
        ShadowActivity.IntentForResult access = nextForResult(activity);
        grantAccessibility(app);
        // Back from the settings, the result comes too; a later return to the screen runs nothing again.
        controller.pause().stop().restart().start().resume();
        shadowOf(activity).receiveResult(access.intent, Activity.RESULT_OK, null);
        controller.pause().stop().restart().start().resume();
        assertEquals(1, runs[0]);
        controller.pause().stop().destroy();
    }

    private static AccessibilityNodeInfo window(String text, boolean enabled) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(text);
        button.setClickable(true);
        button.setEnabled(enabled);
        shadowOf(root).addChild(button);
        button.setSealed(true);
        root.setSealed(true);
        return root;
    }

    @Test
    public void serviceForceStopsEachTargetInItsDetailsWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        CleanerManager.getInstance().setTargetTaskInfos(Arrays.asList(new TaskInfo("com.example.notes", "Notes", null, 0),
                new TaskInfo("com.example.chat", "Chat", null, 1)));
        CleanMasterAccessbilityService service = Robolectric.buildService(CleanMasterAccessbilityService.class,
                new Intent(CleanMasterAccessbilityService.ACTION_START)).create().startCommand(0, 1).get();
        Intent details = shadowOf(service).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Closing Notes", service.mCleanUI.mCleanAppTv.getText().toString());
        assertEquals("1/2", service.mCleanUI.mCleanStateTv.getText().toString());

        AccessibilityNodeInfo detailsWindow = window("Force stop", true);
        ShadowActiveWindow.root = detailsWindow;
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        AccessibilityNodeInfo stop = detailsWindow.getChild(0);
        assertTrue(shadowOf(stop).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));

        AccessibilityNodeInfo confirm = window("OK", true);
        ShadowActiveWindow.root = confirm;
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertTrue(shadowOf(confirm.getChild(0)).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        idle(1000);
        details = shadowOf(service).getNextStartedActivity();
        assertEquals("package:com.example.chat", details.getDataString());
        assertEquals("2/2", service.mCleanUI.mCleanStateTv.getText().toString());

        // Chat is stopped already: its button is disabled, and the run moves on and ends.
        ShadowActiveWindow.root = window("Force stop", false);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        idle(1000);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
        assertFalse(service.mRunning);
        assertFalse(service.mCleanUI.mShowing);
        assertEquals("2/2", service.mCleanUI.mCleanStateTv.getText().toString());
    }
}
