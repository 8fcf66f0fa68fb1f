/*
 * Opens the app from its launch intent with storage access granted, switches to the tools tab and
 * checks the texts of its cards. One home screen is then taken through ordered steps: a scan total
 * is pushed into the junk card, the boost card is closed through its confirm dialog, and the scan
 * card's button is tapped to reach the virus scan screen.
 */
package com.pririvo.mvp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.pririvo.mvp.ui.hiboard.antivirus.SimpleCloudScanActivity;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HiboardFragmentTest {

    @Test
    public void toolsTabShowsTheCardsAndTheJunkCardTakesTheScanTotal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // StartAppTest.open starts whatever the launch intent resolves to; the cast expects the
        // home screen.
        HomeActivity home = (HomeActivity) StartAppTest.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        home.findViewById(R.id.ll_toolkit_layout).performClick();
        // Five seconds of main looper time let the tab switch and the cards' loading finish before
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View screen = home.getWindow().getDecorView();
        List<String> texts = StartAppTest.visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2.1GB junk found", "Phone Boost", "Boost",
                "Scan your phone for viruses regularly", "Scan", "Optimize", "CPU Cooler", "Cool down")));

        // the presenter hands the scan's total to the host activity, which passes it to the junk card
        home.onCompletedScanJunk(5L * 1024 * 1024);
        assertTrue(StartAppTest.visibleTexts(screen).toString(), StartAppTest.visibleTexts(screen).contains("5.00MB junk found"));

        // closing a card asks first, naming the card
        screen.findViewById(R.id.booster_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartAppTest.visibleTexts(dialog.getWindow().getDecorView()).contains("Phone Boost"));
        // Confirming in the dialog hides the whole boost card container, not just its button.
        dialog.findViewById(R.id.dismiss).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.cl_memory_boost).getVisibility());

        Thread.sleep(1000); // a second click within 1 s is dropped
        screen.findViewById(R.id.btn_skip3).performClick();
        // The start is read from the application's shadow rather than the home activity's.
        assertEquals(SimpleCloudScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
