/*
 * Drives the OneDrive fragment of a linked account under Robolectric, against a drive kept as a
 * folder in the app's files directory, so every job can be checked by reading that folder. setUp
 * seeds the drive with a Docs folder and two files, links the account through CloudTestSupport and
 * waits for the first listing. Each test then calls the fragment's entry points. Where the work
 * runs in started services, the test runs them with runStartedServices before checking the drive,
 * the Downloads folder, toasts or the next started activity. Entries are looked up by name through
 * position, because indexes follow the fragment's listing order.
 */
package com.valrinor.filemanager.ui.cloud.fragment;

import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.contentUri;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.pickFolder;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.read;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.runStartedServices;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.waitFor;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.ui.cloud.CloudTestSupport;
import com.valrinor.filemanager.ui.cloud.DetailsCloudActivity;
import com.valrinor.filemanager.utils.StringUtils;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import com.valrinor.filemanager.models.onedrive.FileOneDrive;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** OneDrive: a linked account's jobs on the stand-in's drive (a folder under the app's files). */
@RunWith(RobolectricTestRunner.class)
public class CloudOneDriveFragmentTest {
    private Application app;
    /**
     * Root of the drive the fragment lists; its children become the listed entries and results are
     * read back from it.
     */
    private File drive;
    /**
     * Public Downloads folder that multi-file downloads write into.
     */
    private File downloads;
    private DetailsCloudActivity details;
    private CloudOneDriveFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears services recorded by earlier work, so runStartedServices runs only what this test
        // starts.
        shadowOf(app).clearStartedServices();
        // Drops the static helper instance, so linking builds a new one instead of reusing one
        // left by another test.
        UDCloudHelper.instance = null;
        drive = new File(app.getFilesDir(), "onedrive");
        // mkdirs returns false if Docs already exists. With a.txt and b.bin this gives the three
        // entries the listing test counts.
        assertTrue(new File(drive, "Docs").mkdirs());
        write(new File(drive, "a.txt"), "hello");
        write(new File(drive, "b.bin"), "bytes");
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        details = CloudTestSupport.linkAndOpen("ONE_DRIVE");
        fragment = (CloudOneDriveFragment) details.fragment;
        // The first listing loads off the main thread, so tests wait until the adapter exists
        // before using positions.
        waitFor(() -> fragment.listFilesAdapter != null);
    }

    /**
     * Wraps the interrupt as an unchecked exception so the helper can be called from a lambda.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Index of the listed entry with this name, found by scanning the adapter. A missing name
     * fails the test with an AssertionError instead of returning a bad index.
     */
    private int position(String name) {
        for (int i = 0; i < fragment.listFilesAdapter.getItemCount(); i++) {
            if (fragment.listFilesAdapter.getItemAtPosition(i).getName().equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void linkedAccountListsTheDriveAndOpensFolders() throws Exception {
        assertEquals("OneDrive Test User", details.mAccountName);
        assertEquals(3, fragment.listFilesAdapter.getItemCount());
        // The file is written after the root listing but before the folder is opened, so it can
        // only appear through the folder's own fetch.
        write(new File(drive, "Docs/inner.txt"), "x");
        fragment.onItemClick(null, position("Docs"));
        waitFor(() -> fragment.listFiles.size() == 1);
        // Ids are paths under root, so opening Docs makes the current id root/Docs.
        assertEquals("root/Docs", fragment.currentId());
        assertEquals("inner.txt", fragment.listFiles.get(0).name);
    }

    @Test
    public void openDownloadsTheFileAndOpensItInTheEditor() throws Exception {
        // Clicking a file downloads it through a started service, which runStartedServices runs;
        // after that the editor is started with the file's cloud id.
        fragment.onItemClick(null, position("a.txt"));
        runStartedServices();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(TextEditorActivity.ACTION_EDIT_CLOUD_FILE, edit.getAction());
        assertEquals("root/a.txt", edit.getStringExtra(TextEditorActivity.CLOUD_PATH_ID));
        // The check relies on a.txt sitting at index 1 of the listing, behind the Docs folder. The
        // downloaded copy at the fragment's local path must hold the drive's content.
        assertEquals("hello", read(new File(fragment.oneDriveCenter.getLocalPathWithOneDriveFile(fragment.listFiles.get(1)))));
    }

    @Test
    public void shareDownloadsTheFileAndSendsIt() throws Exception {
        // Share downloads b.bin through a service before the chooser starts, so the services must
        // run before the started activity is read.
        fragment.share(position("b.bin"));
        runStartedServices();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void downloadSeveralWritesThemToTheDownloadFolderAfterAskingToReplace() throws Exception {
        // An older a.txt in Downloads makes one of the two picks a name clash, so the confirm
        // dialog reports a count of 1.
        write(new File(downloads, "a.txt"), "old");
        fragment.downloads(Arrays.asList(position("a.txt"), position("b.bin")));
        TextView message = Utils.confirmDialog.findViewById(android.R.id.message);
        assertEquals("1 " + app.getString(R.string.lbl_confirm_download_1_file_exist), message.getText().toString());
        // Confirming the replace starts the downloads: the clashing a.txt is overwritten with the
        // drive's content and b.bin is written new.
        Utils.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runStartedServices();
        assertEquals("hello", read(new File(downloads, "a.txt")));
        assertEquals("bytes", read(new File(downloads, "b.bin")));
    }

    @Test
    public void uploadSeveralPutsThemInTheCurrentFolder() throws Exception {
        File local = new File(app.getExternalFilesDir(null), "up.txt");
        write(local, "up");
        // The result under request code 1009 carries a list of local paths in the paths extra. The
        // upload runs as a started service into the current folder, here the drive root.
        fragment.onActivityResult(1009, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(local.getPath()))));
        runStartedServices();
        assertEquals("up", read(new File(drive, "up.txt")));
        assertEquals(app.getString(R.string.txt_upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createFolderRenameAndDelete() throws Exception {
        // Each job runs asynchronously, so the test waits on the drive or the listing; creating
        // New brings the listing from 3 to 4 entries.
        fragment.createFolder("New");
        waitFor(() -> fragment.listFiles.size() == 4);
        assertTrue(new File(drive, "New").isDirectory());
        // Rename targets by position. The wait for c.bin to exist comes before the check that
        // b.bin is gone.
        fragment.rename(position("b.bin"), "c.bin");
        waitFor(() -> new File(drive, "c.bin").exists());
        assertFalse(new File(drive, "b.bin").exists());
        // After the rename the listing still has 4 entries, with c.bin last, behind Docs, New and
        // a.txt.
        waitFor(() -> fragment.listFiles.size() == 4 && fragment.listFiles.get(3).name.equals("c.bin"));
        // Both positions are taken before the delete, and one of them is a folder, so a single
        // call removes a file and a folder together.
        fragment.delete(Arrays.asList(position("c.bin"), position("New")));
        waitFor(() -> !new File(drive, "c.bin").exists() && !new File(drive, "New").exists());
    }

    /** The document picker's one Uri is uploaded; a second file of that name fails and leaves the first. */
    @Test
    public void uploadOneUriPutsItInTheFolderAndKeepsAFileOfTheSameName() throws Exception {
        File local = new File(app.getExternalFilesDir(null), "one.txt");
        write(local, "one");
        // Request code 1005 delivers a single content Uri in the intent's data instead of a paths
        // list.
        fragment.onActivityResult(1005, Activity.RESULT_OK, new Intent().setData(contentUri(local)));
        runStartedServices();
        assertEquals("one", read(new File(drive, "one.txt")));
        write(local, "two");
        fragment.onActivityResult(1005, Activity.RESULT_OK, new Intent().setData(contentUri(local)));
        runStartedServices();
        assertEquals("one", read(new File(drive, "one.txt")));
        assertNotEquals(app.getString(R.string.txt_upload_success), ShadowToast.getTextOfLatestToast());
        // An empty source file is refused with the file-not-found toast, and nothing is created on
        // the drive.
        File empty = new File(app.getExternalFilesDir(null), "empty.txt");
        write(empty, "");
        fragment.onActivityResult(1005, Activity.RESULT_OK, new Intent().setData(contentUri(empty)));
        runStartedServices();
        assertEquals(app.getString(R.string.lbl_file_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(drive, "empty.txt").exists());
    }

    /** A cancel from the notification stops a download from a slow server and deletes the part written. */
    @Test
    public void cancelledDownloadDeletesThePartWritten() throws Exception {
        // Local server on a free loopback port with a backlog of 5. Each connection gets its own
        // thread, so a repeated request cannot block accepting.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        CountDownLatch cancelled = new CountDownLatch(1);
        // Each response declares 4000 bytes but sends 2000. It then holds until the cancel and a
        // further second before sending the rest, so the download cannot finish before the cancel
        // lands.
        byte[] half = new byte[2000];
        new Thread(() -> {
            try {
                // The accept loop ends when server.close makes accept throw, and that exception is
                // ignored.
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> {
                        try (Socket open = socket; OutputStream out = open.getOutputStream()) {
                            out.write("HTTP/1.1 200 OK\r\nContent-Length: 4000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                            out.write(half);
                            out.flush();
                            cancelled.await();
                            Thread.sleep(1000);
                            out.write(half);
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception closed) {
            }
        }).start();
        int position = position("b.bin");
        FileOneDrive item = fragment.listFiles.get(position);
        // Pointing the item's url at the local server makes the download read from it.
        item.url = "http://127.0.0.1:" + server.getLocalPort() + "/b.bin";
        // Local path the download writes to; the test checks that it was removed.
        File part = new File(fragment.oneDriveCenter.getLocalPathWithOneDriveFile(item));
        fragment.download(position);
        new Thread(() -> {
            // Waits up to 500 x 20 ms = 10 s for at least 1000 of the first 2000 bytes to reach
            // disk, so the cancel hits a download in progress.
            for (int i = 0; i < 500 && part.length() < 1000; i++) sleep(20);
            // The cancel broadcast is posted to the main looper rather than sent from this thread,
            // and setPackage limits it to this app's receivers. Only after that does the latch
            // release the server.
            new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(
                    new Intent("com.valrinor.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE").setPackage(app.getPackageName())));
            cancelled.countDown();
        }).start();
        // runStartedServices returns once the download service has run. The server is then closed,
        // and the partial file must be gone.
        runStartedServices();
        server.close();
        assertFalse(part.exists());
    }

    @Test
    public void newTextFileIsSavedToTheDriveThenEdited() throws Exception {
        // Creating a note in the current folder starts the editor, which is built here from the
        // started intent.
        fragment.newFile(fragment.currentId(), "note.txt");
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        EditText text = editor.findViewById(R.id.text_editor_content);
        text.setText("first");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // Saves write asynchronously, so the test waits on the file length: 5 bytes for first,
        // then 6 for second, which tells the second save apart from the first.
        waitFor(() -> new File(drive, "note.txt").length() == 5);
        text.setText("second");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        waitFor(() -> new File(drive, "note.txt").length() == 6);
        assertEquals("second", read(new File(drive, "note.txt")));
    }

    @Test
    public void copyAndMoveIntoAPickedFolder() throws Exception {
        // Copy asks for a target folder through the picker. Afterwards a.txt is in both places,
        // and the toast matches the message StringUtils builds for the arguments 1 and 0.
        fragment.copyTo(Collections.singletonList(position("a.txt")));
        pickFolder(details, "Docs");
        waitFor(() -> new File(drive, "Docs/a.txt").exists());
        assertTrue(new File(drive, "a.txt").exists());
        assertEquals(StringUtils.copyItemsMessage(app, 1, 0), ShadowToast.getTextOfLatestToast());
        // Move uses the same picker and is done once the file exists in Docs and is gone from the
        // root.
        fragment.moveTo(Collections.singletonList(position("b.bin")));
        pickFolder(details, "Docs");
        waitFor(() -> new File(drive, "Docs/b.bin").exists() && !new File(drive, "b.bin").exists());
    }
}
