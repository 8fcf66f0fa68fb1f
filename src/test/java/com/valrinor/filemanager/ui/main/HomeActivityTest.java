/*
 * Walks HomeActivity's dashboard and its bottom tabs against a set of seeded files. Five files are
 * tagged by kind, and the dashboard counts are checked once the image count shows. The Recent,
 * Tools and Home tabs are then switched, with a wait on text that only one tab shows. Finally, two
 * back presses at the root each show a dialog without finishing the activity.
 */
package com.valrinor.filemanager.ui.main;

import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.pririvo.mvp.ui.dialog.ExitDialog;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeShowsStorageAndCountsThenToolsAndRecentTabs() throws Exception {
        FmTestSupport.setUp();
        file("DCIM/a.jpg", "a", "images");
        file("DCIM/b.jpg", "b", "images");
        file("Music/c.mp3", "c", "audio");
        file("Documents/d.pdf", "d", "file");
        file("Documents/e.zip", "e", "file");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView images = home.findViewById(R.id.tv_count_image);
        // The counts fill in asynchronously, so the test waits for the image count before reading
        // the rest.
        waitFor(() -> images.getText().toString().equals("2"));
        List<String> texts = StartAppTest.visibleTexts(home.getWindow().getDecorView());
        assertEquals("48.00GB/64.00GB", texts.get(0));
        // Entries 2 to 9 pair each category label with its count. Of the two documents tagged
        // file, only d.pdf counts here; e.zip shows in the compressed count below.
        assertEquals("[Images, 2, Audio, 1, Videos, 0, Documents, 1]", texts.subList(2, 10).toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_count_compress)).getText().toString());

        // Home -> Recent -> Home -> Tools -> Home: each tab shows alone, Home shows the dashboard again.
        home.findViewById(R.id.ll_mine_layout).performClick();
        // Each tab switch waits on a text only that tab shows, or on that text disappearing when
        // Home returns, because the content loads off the main thread.
        waitFor(() -> texts(home).contains("d.pdf"));
        assertTrue(texts(home).containsAll(Arrays.asList("a.jpg", "c.mp3")));
        home.findViewById(R.id.ll_home_layout).performClick();
        waitFor(() -> !texts(home).contains("d.pdf"));
        assertTrue(texts(home).contains("Images"));
        home.findViewById(R.id.ll_toolkit_layout).performClick();
        waitFor(() -> texts(home).contains("Phone Boost"));
        assertTrue(texts(home).contains("CPU Cooler"));
        home.findViewById(R.id.ll_home_layout).performClick();
        waitFor(() -> !texts(home).contains("Phone Boost"));
        assertTrue(texts(home).contains("Images"));

        // Back at the root: the rate dialog on the first press, the exit dialog on the next.
        home.onBackPressed();
        // The first back press at the root shows a dialog that must be dismissed before the second
        // press brings up the exit dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.dismiss();
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertFalse(home.isFinishing());
    }

    /** The texts of the views shown in the activity's fragments (covered ones included). */
    private static List<String> texts(HomeActivity home) {
        return StartAppTest.visibleTexts(home.getWindow().getDecorView());
    }
}
