/*
 * Runs CloudBoxFragment's file jobs against a linked Box account whose drive is the "box" folder
 * under the app's files directory, checking results on disk, in the list, and in toasts, intents
 * and notifications. Before each test, storage permissions are granted, started services are
 * cleared, the shared UDCloudHelper instance is reset, and the drive is filled with Docs, a.txt
 * and b.bin; the Box detail screen is then linked and opened. Tests wait for the adapter before
 * they act, and they find entries by name through position.
 */
package com.valrinor.filemanager.ui.cloud.fragment;

import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.pickFolder;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.read;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.runStartedServices;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.waitFor;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.box.androidsdk.content.models.BoxFile;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.ui.cloud.CloudTestSupport;
import com.valrinor.filemanager.ui.cloud.DetailsCloudActivity;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.StringUtils;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Box: a linked account's jobs on the stand-in's drive (a folder under the app's files). */
@RunWith(RobolectricTestRunner.class)
public class CloudBoxFragmentTest {
    private Application app;
    private File drive;
    private File downloads;
    private DetailsCloudActivity details;
    private CloudBoxFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).clearStartedServices();
        // Clears the static instance so that no helper left over from an earlier test carries into
        // this one.
        UDCloudHelper.instance = null;
        drive = new File(app.getFilesDir(), "box");
        assertTrue(new File(drive, "Docs").mkdirs());
        write(new File(drive, "a.txt"), "hello");
        write(new File(drive, "b.bin"), "bytes");
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Linking and opening happen in the setup, so every test starts on the root listing of the
        // three entries.
        details = CloudTestSupport.linkAndOpen("BOX");
        fragment = (CloudBoxFragment) details.fragment;
        waitFor(() -> fragment.listFilesAdapter != null);
    }

    /**
     * Searches the adapter's entries by name and fails the test with that name if none matches, so
     * a missing entry is reported clearly instead of failing later on a wrong index.
     */
    private int position(String name) {
        for (int i = 0; i < fragment.listFilesAdapter.getItemCount(); i++) {
            if (fragment.listFilesAdapter.getItemAtPosition(i).getName().equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void linkedAccountListsTheDriveAndOpensFolders() throws Exception {
        assertEquals("Box Test User", details.mAccountName);
        assertEquals(3, fragment.listFilesAdapter.getItemCount());
        // Written after the root was listed, so seeing inner.txt proves that the folder's contents
        // are fetched when it is opened.
        write(new File(drive, "Docs/inner.txt"), "x");
        fragment.onItemClick(null, position("Docs"));
        waitFor(() -> fragment.listFiles.size() == 1);
        // Ids are the path under 0, so opening Docs makes the current id 0/Docs.
        assertEquals("0/Docs", fragment.currentId());
        assertEquals("inner.txt", fragment.listFiles.get(0).getName());
    }

    @Test
    public void openDownloadsEachFileAndOpensItInTheEditor() throws Exception {
        fragment.onItemClick(null, position("a.txt"));
        runStartedServices();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(TextEditorActivity.ACTION_EDIT_CLOUD_FILE, edit.getAction());
        assertEquals("0/a.txt", edit.getStringExtra(TextEditorActivity.CLOUD_PATH_ID));
        // In this listing, index 1 of listFiles holds a.txt, and the file it was downloaded to
        // must contain the drive file's content.
        assertEquals("hello", read(new File(fragment.boxCenter.getLocalPathWithBoxFile((BoxFile) fragment.listFiles.get(1)))));
        write(new File(drive, "Docs/c.txt"), "c");
        fragment.onItemClick(null, position("Docs"));
        waitFor(() -> fragment.listFiles.size() == 1);
        // Each file opened is downloaded on its own; here Docs/c.txt, the only entry, opens with
        // id 0/Docs/c.txt.
        fragment.onItemClick(null, 0);
        runStartedServices();
        assertEquals("0/Docs/c.txt", shadowOf(details).getNextStartedActivity().getStringExtra(TextEditorActivity.CLOUD_PATH_ID));
    }

    @Test
    public void shareDownloadsTheFileAndSendsIt() throws Exception {
        // Sharing a binary file still downloads it first through a service and only then starts a
        // chooser.
        fragment.share(position("b.bin"));
        runStartedServices();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void downloadSeveralWritesThemToTheDownloadFolder() throws Exception {
        // One call queues both downloads, and running the services writes each one into the public
        // Downloads folder.
        fragment.downloads(Arrays.asList(position("a.txt"), position("b.bin")));
        runStartedServices();
        assertEquals("hello", read(new File(downloads, "a.txt")));
        assertEquals("bytes", read(new File(downloads, "b.bin")));
    }

    @Test
    public void uploadSeveralPutsThemInTheCurrentFolder() throws Exception {
        File local = new File(app.getExternalFilesDir(null), "up.txt");
        write(local, "up");
        // Request code 1009 with a "paths" extra hands the fragment the local files to upload into
        // the current folder, which here is the root.
        fragment.onActivityResult(1009, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(local.getPath()))));
        runStartedServices();
        assertEquals("up", read(new File(drive, "up.txt")));
        assertEquals(app.getString(R.string.txt_upload_success), ShadowToast.getTextOfLatestToast());
        // a tap on the finished upload's notification opens the app
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> (n.flags & Notification.FLAG_AUTO_CANCEL) != 0).findFirst().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void createFolderRenameAndDelete() throws Exception {
        fragment.createFolder("New");
        // Four entries means New has joined Docs, a.txt and b.bin.
        waitFor(() -> fragment.listFiles.size() == 4);
        assertTrue(new File(drive, "New").isDirectory());
        fragment.rename(position("b.bin"), "c.bin");
        waitFor(() -> new File(drive, "c.bin").exists());
        assertFalse(new File(drive, "b.bin").exists());
        // The list must refresh as well as the file; with folders Docs and New first, c.bin is the
        // last of the 4 entries.
        waitFor(() -> fragment.listFiles.size() == 4 && fragment.listFiles.get(3).getName().equals("c.bin"));
        fragment.delete(Arrays.asList(position("c.bin"), position("New")));
        waitFor(() -> !new File(drive, "c.bin").exists() && !new File(drive, "New").exists());
    }

    @Test
    public void newTextFileIsSavedToTheDriveThenEditedAsANewVersion() throws Exception {
        fragment.newFile(fragment.currentId(), "note.txt");
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        EditText text = editor.findViewById(R.id.text_editor_content);
        text.setText("first");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // The first save creates the file with 5 bytes, the length of "first".
        waitFor(() -> new File(drive, "note.txt").length() == 5);
        text.setText("second");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // The second save replaces the same drive file, so it becomes 6 bytes long and no second
        // copy appears.
        waitFor(() -> new File(drive, "note.txt").length() == 6);
        assertEquals("second", read(new File(drive, "note.txt")));
    }

    @Test
    public void copyAndMoveIntoAPickedFolder() throws Exception {
        fragment.copyTo(Collections.singletonList(position("a.txt")));
        pickFolder(details, "Docs");
        waitFor(() -> new File(drive, "Docs/a.txt").exists());
        assertTrue(new File(drive, "a.txt").exists());
        // The copy leaves the original in place, and the toast must equal the message
        // StringUtils.copyItemsMessage builds for these counts.
        assertEquals(StringUtils.copyItemsMessage(app, 1, 0), ShadowToast.getTextOfLatestToast());
        fragment.moveTo(Collections.singletonList(position("b.bin")));
        pickFolder(details, "Docs");
        waitFor(() -> new File(drive, "Docs/b.bin").exists() && !new File(drive, "b.bin").exists());
    }

    @Test
    public void renameOntoATakenNameFailsAndKeepsBoth() throws Exception {
        // Renaming onto a name already in use must fail with the rename toast and leave both
        // files' contents unchanged.
        fragment.rename(position("b.bin"), "a.txt");
        waitFor(() -> app.getString(R.string.message_rename_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("hello", read(new File(drive, "a.txt")));
        assertEquals("bytes", read(new File(drive, "b.bin")));
    }
}
