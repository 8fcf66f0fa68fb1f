/*
 * Exercises zip, extract, rename, new folder, new text file and properties on the Docs listing,
 * plus a direct check that extractFile reports a damaged archive. dialog, answer and texts always
 * read the most recent dialog through ShadowDialog and are reused by DeleteTest. answer needs that
 * dialog to contain an EditText. Inside the first test the order matters: the zip creates
 * both.zip, which the extract step opens, and the renames work on the files the earlier steps
 * left.
 */
package com.valrinor.filemanager.ui.base.v2;

import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.runServices;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.popup;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    static AlertDialog dialog() {
        // This cast throws ClassCastException when the latest dialog is not an AlertDialog, such
        // as a ProgressDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's input and presses its positive button. */
    static void answer(String text) {
        // Finds an EditText in the dialog's view tree. Idling the looper after the click lets the
        // dialog's handlers run before the caller asserts.
        FmTestSupport.find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(Dialog dialog) {
        // Used to assert on a dialog's wording by the strings visible anywhere in its window.
        return StartAppTest.visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void zipExtractRenameCreateAndProperties() throws Exception {
        FmTestSupport.setUp();
        File a = file("Docs/a.txt", "aaa", null);
        File b = file("Docs/b.txt", "bb", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BaseFileFragment fragment = BrowseTest.openDocs(home);

        // zip both, then extract the archive into a new folder
        DeleteTest.longClick(fragment, "a.txt");
        DeleteTest.longClick(fragment, "b.txt");
        // more_selected opens the overflow popup. performIdentifierAction then runs the zip item
        // without the menu having to be shown.
        fragment.mActionModeCallback.onActionItemClicked(fragment.actionMode, new org.robolectric.fakes.RoboMenuItem(R.id.more_selected));
        fragment.actionMenuFileCenter.popupMenu.getMenu().performIdentifierAction(R.id.action_zip_file, 0);
        // The typed name "both" becomes both.zip, as the listing check below shows.
        answer("both");
        runServices();
        assertEquals("Compressed", ShadowToast.getTextOfLatestToast());
        // A count of 1 means the Compressed toast was the only toast shown so far in this test.
        assertEquals(1, ShadowToast.shownToastCount());
        waitFor(() -> rows(fragment).contains("both.zip"));
        popup(fragment, "both.zip", R.id.action_extract_file);
        // Extraction takes two dialogs: this confirm, then, after the idle, a second one that asks
        // for the folder name "out".
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer("out");
        runServices();
        // a.txt held "aaa", so reading the same bytes back from out/a.txt proves the round trip
        // through the archive.
        assertEquals("aaa", new String(Files.readAllBytes(new File(a.getParentFile(), "out/a.txt").toPath())));
        assertTrue(new File(a.getParentFile(), "out/b.txt").exists());
        // the list opens the extracted folder
        waitFor(() -> fragment.presenter.getCurrentInfo().getPath().endsWith("/out"));
        fragment.currentPathView.buttonBack.performClick();
        waitFor(() -> rows(fragment).contains("both.zip"));

        // rename: invalid name, name taken, then a good one
        popup(fragment, "a.txt", R.id.action_rename);
        // A ':' in the name makes the rename fail with a toast. Each attempt reopens the popup
        // because answer closes the dialog.
        answer("a:b.txt");
        assertEquals("Could not rename to a:b.txt", ShadowToast.getTextOfLatestToast());
        popup(fragment, "a.txt", R.id.action_rename);
        answer("b.txt");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        popup(fragment, "a.txt", R.id.action_rename);
        answer("c.txt");
        // The third try, to a free name, moves a.txt to c.txt on disk.
        assertTrue(new File(a.getParentFile(), "c.txt").exists() && !a.exists());

        // properties
        popup(fragment, "b.txt", R.id.action_properties);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(b.getAbsolutePath()));
        ShadowDialog.getLatestDialog().dismiss();

        // the new button: a folder, then a text file that opens in the editor
        fragment.buttonNew.performClick();
        // Item 0 of the new-item list makes a folder. Item 1, used below, makes a text file.
        shadowOf(dialog().getListView()).performItemClick(0);
        answer("Fresh");
        assertTrue(new File(a.getParentFile(), "Fresh").isDirectory());
        fragment.buttonNew.performClick();
        shadowOf(dialog().getListView()).performItemClick(1);
        answer("note");
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The typed "note" gets ".txt" appended, and the editor is started with the full path in
        // PATH_TEXT.
        assertEquals(new File(a.getParentFile(), "note.txt").getPath(), editor.getStringExtra("PATH_TEXT"));
        // The new file goes into the folder the list shows, Docs, not into the freshly made Fresh.
        assertFalse(new File(a.getParentFile(), "Fresh/note.txt").exists());
    }

    /** A damaged archive is reported as not extracted, not as "Extracted". */
    @Test
    public void aDamagedArchiveIsNotReportedAsExtracted() throws Exception {
        FmTestSupport.setUp();
        File bad = file("Docs/bad.zip", "not a zip", null);
        // extractFile is called directly with the application context. The file holds plain text,
        // so it cannot be read as an archive.
        ActionMessageObject result = new FileUtils().extractFile(RuntimeEnvironment.getApplication(),
                bad.getPath(), new File(bad.getParentFile(), "bad").getPath());
        assertFalse(result.isSuccess());
        assertEquals("Cannot read the file", result.getMessage());
    }
}
