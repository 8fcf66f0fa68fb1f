/*
 * Drives StartActivity through its first run under Robolectric. The start screen shows its start
 * text and logs a first_open statistics event. A click on the start button requests storage
 * permission. A granted result hides the first view group and shows the animation, and once the
 * main looper has advanced 30 seconds HomeActivity is started and the start screen finishes. No
 * dialog takes part: the test pulls the request intent the activity started for a result and feeds
 * back an all-granted reply by hand.
 */
package com.zaldalia;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.common.lib.statistical.StatisticalManager;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startAsksForStorageThenPlaysAndLeadsToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Done before buildActivity(...).setup(), which runs the activity's lifecycle up to resume
        // at once.
        StartAppTest.forgetLivingActivities(); // no main screen open
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(StartAppTest.visibleTexts(start.getWindow().getDecorView()).toString(), StartAppTest.visibleTexts(start.getWindow().getDecorView()).contains(app.getString(R.string.txt_start)));

        boolean firstOpen = false;
        // ORs over every message logged under the statistics tag, so the check passes if any one
        // of them mentions first_open, whatever its position.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticalManager.EVENT_LOG_TAG)) {
            firstOpen |= item.msg.contains("first_open");
        }
        assertTrue(firstOpen);

        start.findViewById(R.id.startbtn).performClick();
        // Runs the work the click posted, so the permission request has been started before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle();
        // The system permission dialog: the user allows.
        Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
        // Robolectric records the permission request as an activity started for a result; the
        // names asked for sit in the platform's request-names extra.
        String[] permissions = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Granting in the shadow application too keeps later permission checks in line with the
        // result delivered next.
        shadowOf(app).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, PERMISSION_GRANTED);
        // Answers that same request intent in the platform's reply form: the names plus one
        // PERMISSION_GRANTED per name, in matching order.
        shadowOf(start).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, start.firstGroup.getVisibility());
        assertEquals(View.VISIBLE, start.lottieAnimView.getVisibility());

        // idleFor runs every task posted to run within the 30 virtual seconds, which covers the
        // delayed hand-off to the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
