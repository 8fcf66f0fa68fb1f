/*
 * Drives the local delete flows through the home screen under Robolectric: it writes files into
 * Docs, opens that listing, selects rows, confirms the app's dialogs, runs the queued services
 * with runServices, and polls with waitFor until the list or the disk shows the change. The first
 * test is one chain whose steps depend on each other. The recycle-bin count, restore and empty
 * steps only hold because two files were moved there earlier and the third was deleted for good.
 * longClick is shared with FileActionsTest and OpenShareTest for multi-selection.
 */
package com.valrinor.filemanager.ui.base.v2;

import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.runServices;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.click;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.files;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.popup;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.rows;
import static com.valrinor.filemanager.ui.base.v2.FileActionsTest.dialog;
import static com.valrinor.filemanager.ui.base.v2.FileActionsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;


import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.recyclebin.RecycleBinHelper;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.NotificationCenter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    @Test
    public void deleteToRecycleBinThenEmptyIt() throws Exception {
        FmTestSupport.setUp();
        // The files are written before HomeActivity is built, so the Docs listing opened below can
        // show them.
        File a = file("Docs/a.txt", "aa", null);
        File b = file("Docs/b.txt", "bb", null);
        File c = file("Docs/c.txt", "cc", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BaseFileFragment fragment = BrowseTest.openDocs(home);

        // several files by long press: to the recycle bin
        longClick(fragment, "a.txt");
        longClick(fragment, "b.txt");
        // The action-mode callback is called directly with a fake menu item, which runs the
        // delete_selected branch without a real toolbar menu.
        fragment.mActionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.delete_selected));
        assertTrue(texts(dialog()).contains("Move these files to the recycle bin?"));
        // The positive button only queues the work. runServices runs it, and the listing updates
        // later, hence the polling.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        // Requiring c.txt to still be listed rules out a list that is merely empty or not yet
        // reloaded.
        waitFor(() -> !rows(fragment).contains("a.txt") && rows(fragment).contains("c.txt"));
        assertFalse(a.exists() || b.exists());
        // The toast counts only the files moved in this step: 2, for a.txt and b.txt.
        assertEquals("Moved 2 files", ShadowToast.getTextOfLatestToast());

        // one file for good, through the item popup; the service reports on the notification channel
        popup(fragment, "c.txt", R.id.action_delete);
        assertTrue(texts(dialog()).contains("Move this file to the recycle bin?"));
        // Ticking the dialog's checkbox switches it from recycle-bin wording to permanent delete.
        // The assertion after it proves the text changed before the confirm.
        FmTestSupport.find(dialog().getWindow().getDecorView(), CheckBox.class).setChecked(true);
        assertTrue(texts(dialog()).contains("Delete this file permanently?"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        waitFor(() -> !c.exists());
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        // getNotificationChannel returns null for a channel that was never created, so this line
        // only passes if the delete service registered the channel under
        // NotificationCenter.CHANNEL_ID.
        assertEquals(NotificationCenter.CHANNEL_ID, notifications.getNotificationChannel(NotificationCenter.CHANNEL_ID).getId());

        // the recycle bin: count on Home, list, properties, restore, empty trash
        fragment.currentPathView.buttonHome.performClick();
        FmTestSupport.settle();
        // The count is "2" because a.txt and b.txt sit in the bin while c.txt was deleted for
        // good.
        waitFor(() -> "2".equals(((TextView) home.findViewById(R.id.tv_count_recyclebin)).getText().toString()));
        home.findViewById(R.id.btn_recyclebin_home).performClick();
        // files(home) can be null until the bin fragment is attached, so the condition checks it
        // before reading its rows.
        waitFor(() -> files(home) != null && rows(files(home)).contains("b.txt"));
        BaseFileFragment bin = files(home);
        click(bin, "b.txt", 0);
        // The properties dialog of a binned file shows the absolute path it was deleted from.
        assertTrue(texts(dialog()).contains(b.getAbsolutePath()));
        dialog().dismiss();
        // The FileInfo for a.txt is picked out of the adapter data by name. get() throws if a.txt
        // is not listed.
        bin.onRestoreRecycleBin(Collections.singletonList(bin.adapter.getData().stream()
                .filter(info -> "a.txt".equals(info.getName())).findFirst().get()));
        runServices();
        waitFor(() -> a.exists());
        // After the restore only b.txt is left in the bin. Emptying it brings the helper's count
        // to 0.
        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_empty_trash));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        waitFor(() -> !rows(bin).contains("b.txt"));
        assertEquals(0, new RecycleBinHelper(home).getCountRecycleBin());
        assertEquals("Recycle bin emptied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only the rows currently laid out as children are searched, so a row off screen is not found
     * and nothing is pressed. The first match wins. Afterwards the main looper is idled so the
     * selection handlers run. The recycler is then measured and laid out at 480 by 800, so the
     * next lookup sees children that reflect the new state.
     */
    static void longClick(BaseFileFragment fragment, String name) {
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            if (StartAppTest.visibleTexts(fragment.recyclerView.getChildAt(i)).contains(name)) {
                fragment.recyclerView.getChildAt(i).performLongClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 480, 800);
    }

    /** Slips: a file that can't be deleted is reported as a failure; the plain confirmation counts the files. */
    @Test
    public void deleteFailureAndMessages() throws Exception {
        FmTestSupport.setUp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Deleting a file that does not exist in the external cache dir comes back as a result
        // with isSuccess false, not as an exception.
        ActionMessageObject result = new FileUtils().deleteFileOrFolder(home, new File(home.getExternalCacheDir(), "missing.txt"));
        assertFalse(result.isSuccess());
        // Opens the internal storage browser. files(home) stays null until its fragment is
        // attached.
        home.findViewById(R.id.ll_internal_home).performClick();
        waitFor(() -> files(home) != null);
        // Two items give the plural wording. The /x paths need not exist, since the dialog is only
        // read and never confirmed.
        files(home).showDialogDelete(Arrays.asList(new FileInfo("/x/1.txt", "1.txt"), new FileInfo("/x/2.txt", "2.txt")), null);
        assertTrue(texts(dialog()).contains("Delete these files permanently?"));
    }
}
