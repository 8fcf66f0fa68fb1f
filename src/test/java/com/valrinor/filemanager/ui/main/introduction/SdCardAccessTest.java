/*
 * Follows the SD card access flow from a file list in HomeActivity. requestPermission shows the
 * introduction pages, and Next moves through them until Done appears. Done starts the system tree
 * picker for a result, and a picked tree that is not the card's root is rejected with a toast.
 */
package com.valrinor.filemanager.ui.main.introduction;

import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.files;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragment;
import com.valrinor.filemanager.ui.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdCardAccessTest {

    @Test
    public void introPagesThenTreePickerAndAWrongFolder() throws Exception {
        FmTestSupport.setUp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_internal_home).performClick();
        // The file list fragment appears only after the click is handled, so the test waits for it
        // before using it.
        waitFor(() -> files(home) != null);
        BaseFileFragment fragment = files(home);
        // what a file action on the card calls when no tree is granted yet (Robolectric has no removable volume
        // for the popup's own "SD card access" item)
        fragment.requestPermission();
        IntroductionSDCardView intro = fragment.introductionSDCardView;
        ViewPager pager = intro.findViewById(R.id.vp_introduction);
        assertEquals(3, pager.getAdapter().getCount());
        // Two Next presses from page 0 reach page 2, the last of the three, where Done becomes
        // visible; the idle lets the pager settle before the checks.
        intro.findViewById(R.id.btn_next_intro).performClick();
        intro.findViewById(R.id.btn_next_intro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_done_intro).getVisibility());
        intro.findViewById(R.id.btn_done_intro).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // a folder inside the card instead of its root
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3AMusic")));
        assertEquals("Please choose the root folder of the SD card", ShadowToast.getTextOfLatestToast());
    }
}
