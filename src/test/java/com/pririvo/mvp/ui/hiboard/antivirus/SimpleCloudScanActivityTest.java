/*
 * Opens the simple cloud scan screen against a server started by CloudScanTestSupport, with a
 * flagged and a clean app installed. The first test waits for the results, lays the list out,
 * checks the summary and the risk label's contrast, uninstalls the flagged app by broadcast and
 * finishes to the guide page. The second presses back while a slow reply keeps the scan running
 * and checks that the scan is canceled and the screen closes without results.
 */
package com.pririvo.mvp.ui.hiboard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.activity.finishguide.FinishGuideActivity;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.zalrovex.CloudScanTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloudscan.CloudScanServer;

@RunWith(RobolectricTestRunner.class)
public class SimpleCloudScanActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudScanServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudScanTestSupport.startServer(context);
        // The manager singleton is reset so the screen's scan uses this test's server.
        CloudScanManager.sInstance = null;
        CloudScanTestSupport.installApp(context, "com.test.flagged", "flagged app");
        CloudScanTestSupport.installApp(context, "com.test.clean", "clean app");
    }

    @After
    public void tearDown() {
        CloudScanTestSupport.stopServer(server);
    }

    private ActivityController<SimpleCloudScanActivity> screen() {
        // needscan starts a scan as soon as the screen opens.
        Intent intent = new Intent(context, SimpleCloudScanActivity.class).putExtra("needscan", true).putExtra("come_from", "home");
        return Robolectric.buildActivity(SimpleCloudScanActivity.class, intent);
    }

    @Test
    public void scanListsTheFlaggedAppOnlyWhichCanBeUninstalled() throws Exception {
        SimpleCloudScanActivity screen = screen().setup().get();
        // The adapter is only set once results arrive, so its presence marks the end of the scan.
        CloudScanTestSupport.await(() -> screen.adapter != null);
        RecyclerView list = screen.findViewById(R.id.app_list);
        // The list is measured and laid out by hand, 1080 by 2000, so it creates row views before
        // their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        List<String> texts = StartAppTest.visibleTexts(screen.findViewById(R.id.scan_result_layout));
        // One risk among three scanned apps; only the flagged app is listed, with level
        // "Dangerous".
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1 risks found", "3 apps scanned", "com.test.flagged", "Dangerous")));
        // The label's fill is opaque and its text reads on it.
        TextView level = list.getChildAt(0).findViewById(R.id.level);
        int fill = ((GradientDrawable) level.getBackground()).getColor().getDefaultColor();
        // 4.5 is the WCAG minimum contrast ratio for normal text.
        assertTrue(ColorUtils.calculateContrast(level.getCurrentTextColor(), fill) >= 4.5);

        // Uninstall starts ACTION_DELETE with a package: URI for the flagged app.
        list.getChildAt(0).findViewById(R.id.uninstall).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.test.flagged", uninstall.getDataString());
        // The removal broadcast, delivered by idling the looper, must drop the app from the list.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.flagged")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.adapter.getItemCount());

        screen.findViewById(R.id.finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinishGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The finish page opens with type 3.
        assertEquals(3, guide.getIntExtra("type", -1));
    }

    @Test
    public void backCancelsTheScan() throws Exception {
        // A 3-second reply delay keeps the scan running when back is pressed.
        server.delayMillis = 3000;
        // Only create is run, so back arrives on a screen that has not been resumed.
        ActivityController<SimpleCloudScanActivity> controller = screen().create();
        SimpleCloudScanActivity screen = controller.get();
        CloudScanTestSupport.await(() -> screen.scanState == 1); // the scan has started
        screen.onBackPressed();
        // A condition that never holds makes await run for its whole time limit, letting the
        // cancel and any late callbacks land before the checks.
        CloudScanTestSupport.await(() -> false);
        assertTrue(CloudScanManager.sInstance.canceled);
        assertTrue(screen.isFinishing());
        assertTrue(screen.scanCancel);
        // No results were delivered, so the adapter was never made and no next screen was started.
        assertNull(screen.adapter);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
