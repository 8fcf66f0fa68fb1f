/*
 * Checks SettingActivity, reached from a file list's popup menu or started directly. The first
 * test finds the two switches by the labels in their rows, flips them and checks that
 * SettingHelper reports the new values, then checks the activity each link row starts. The second
 * test runs the more-apps row first with no server and then against a LinkAppServer. The server's
 * address is passed through a system property that is restored afterwards.
 */
package com.valrinor.filemanager.ui.setting;

import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.files;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.SettingHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.linkapp.LinkAppServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The label shown in the switch's row. */
    static String label(View switchView) {
        // The label is a TextView found in the switch's parent row; this throws a
        // ClassCastException if the parent is not a ViewGroup.
        ViewGroup row = (ViewGroup) switchView.getParent();
        return ((TextView) FmTestSupport.find(row, TextView.class::isInstance, switchView)).getText().toString();
    }

    @Test
    public void settingsFromTheFileListSwitchesAndLinks() throws Exception {
        FmTestSupport.setUp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_internal_home).performClick();
        waitFor(() -> files(home) != null);
        // Picks the settings item from the file list's popup, which starts SettingActivity; the
        // activity is then built from that intent.
        popup(files(home), null, R.id.action_settings);
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), start.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The ids are used as they stand; the rows are told apart by the labels asserted below.
        SwitchCompat hidden = settings.findViewById(R.id.sw_vibrate_setting);
        SwitchCompat notify = settings.findViewById(R.id.sw_play_sound_setting);
        assertEquals("Show hidden files", label(hidden));
        assertEquals("Notify about new files", label(notify));
        // hidden files off and new-file notifications on by default, as the notifier reads them
        assertFalse(hidden.isChecked());
        assertTrue(notify.isChecked());
        // Turning hidden files on leaves the notify setting unchanged, which is checked before
        // notify is turned off.
        hidden.performClick();
        assertTrue(SettingHelper.showHiddenFile(settings));
        assertTrue(SettingHelper.showNotifyFile(settings));
        notify.performClick();
        assertFalse(SettingHelper.showNotifyFile(settings));

        settings.findViewById(R.id.fr_rate_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each link row is clicked and the main looper idled before the started activity is read;
        // rate opens a details link built from this package name.
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.fr_share_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Share starts a chooser whose wrapped intent carries text ending with the package name.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(settings.getPackageName()));
        settings.findViewById(R.id.fr_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void moreAppsOpensTheLinkTheLinkServerHoldsForThisApp() throws Exception {
        FmTestSupport.setUp();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // server down (the setting points at a closed port): nothing opens
        settings.findViewById(R.id.fr_more_app).performClick();
        // Polls for 10 x 100 ms = 1 s, idling the main looper each pass, so a late result from the
        // failed request would still show up before the check that nothing started.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Port 0 lets the server take a free port, and its base URL is read back for the property.
        LinkAppServer server = new LinkAppServer(0, new File("stubs/standin/linkapp/moreapp.properties"));
        // setProperty returns the previous value, which the finally block puts back before
        // stopping the server.
        String closed = System.setProperty("linkapp.server", server.getBaseUrl());
        try {
            settings.findViewById(R.id.fr_more_app).performClick();
            // peek leaves the intent queued, so getNextStartedActivity reads that same intent.
            waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            Intent open = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://apps.example/more?from=filemanager", open.getDataString());
        } finally {
            System.setProperty("linkapp.server", closed);
            server.stop();
        }
    }
}
