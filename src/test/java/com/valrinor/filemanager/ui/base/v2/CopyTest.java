/*
 * Tests copy, move and clipboard paste through the row and options popups of the file list. Copy
 * and move open a folder picker; pick walks it from internal storage and confirms, then
 * runServices runs the queued work. Results are checked on disk and in the latest toast. The
 * second test pastes a folder into a sibling whose name begins with the folder's name: Docs into
 * Docs2.
 */
package com.valrinor.filemanager.ui.base.v2;

import static com.valrinor.filemanager.FmTestSupport.clickText;
import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.runServices;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.click;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.files;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.popup;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopyTest {

    /** In the folder picker: internal storage, then each folder in turn, then the copy/move button. */
    static void pick(String... folders) throws Exception {
        // The latest dialog is the folder picker that the popup action just opened.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        // Every pick starts from the root of internal storage, then clicks each folder name in
        // order.
        root.findViewById(R.id.ll_target_internal).performClick();
        for (String folder : folders) {
            clickText(root, folder);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the copy or move the confirm queued, so its result is on disk before the caller
        // asserts.
        runServices();
    }

    @Test
    public void copyMoveAndPaste() throws Exception {
        FmTestSupport.setUp();
        File a = file("Docs/a.txt", "aa", null);
        file("Docs/b.txt", "bb", null);
        file("Docs/Sub/s.txt", "s", null);
        File target = new File(Environment.getExternalStorageDirectory(), "Target");
        target.mkdirs();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_internal_home).performClick();
        waitFor(() -> files(home) != null && rows(files(home)).contains("Docs"));
        BaseFileFragment fragment = files(home);

        // a folder into its own subfolder is refused
        popup(fragment, "Docs", R.id.action_copy_file);
        // Copying Docs into Docs/Sub is refused with "Copy failed", and no Sub/Docs is created.
        pick("Docs", "Sub");
        assertEquals("Copy failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getParentFile(), "Sub/Docs").exists());

        click(fragment, "Docs", 0);
        waitFor(() -> rows(fragment).contains("a.txt"));
        popup(fragment, "a.txt", R.id.action_copy_file);
        pick("Target");
        // A copy leaves the source a.txt in place.
        assertTrue(new File(target, "a.txt").exists() && a.exists());
        // the same name again
        popup(fragment, "a.txt", R.id.action_copy_file);
        pick("Target");
        // A second copy to a name already in Target is refused with a toast.
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());

        popup(fragment, "Sub", R.id.action_move_file);
        pick("Target");
        assertTrue(new File(target, "Sub/s.txt").exists());
        // A move leaves nothing at the source: Sub is gone from Docs.
        assertFalse(new File(a.getParentFile(), "Sub").exists());

        // clipboard copy, then paste in Target from the options' popup
        popup(fragment, "b.txt", R.id.action_copy_clipboard);
        // Back goes up to the storage root, where Target is listed.
        fragment.currentPathView.buttonBack.performClick();
        waitFor(() -> rows(fragment).contains("Target"));
        click(fragment, "Target", 0);
        waitFor(() -> rows(fragment).contains("a.txt"));
        popup(fragment, null, R.id.action_paste_here);
        runServices();
        waitFor(() -> rows(fragment).contains("b.txt"));
        assertTrue(new File(target, "b.txt").exists());
    }

    @Test
    public void pasteAFolderIntoASiblingWhoseNameBeginsWithItsName() throws Exception {
        FmTestSupport.setUp();
        file("Docs/a.txt", "aa", null);
        file("Docs2/c.txt", "cc", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_internal_home).performClick();
        waitFor(() -> files(home) != null && rows(files(home)).contains("Docs2"));
        BaseFileFragment fragment = files(home);

        popup(fragment, "Docs", R.id.action_copy_clipboard);
        click(fragment, "Docs2", 0);
        waitFor(() -> rows(fragment).contains("c.txt"));
        popup(fragment, null, R.id.action_paste_here);
        runServices();
        waitFor(() -> rows(fragment).contains("Docs"));
        // Docs2 starts with "Docs" but is not inside it, so the paste goes ahead and lands as
        // Docs2/Docs/a.txt.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Docs2/Docs/a.txt").exists());
    }
}
