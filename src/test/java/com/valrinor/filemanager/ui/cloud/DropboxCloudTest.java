/*
 * Runs the Dropbox features of the cloud screens against DropboxServer, a local server that serves
 * a temporary folder. Each test writes Docs/a.txt and b.txt, starts the server with port 0 and
 * points the app at it through the dropbox.server system property. The assertions check both the
 * UI and the files under root. openDropbox stores a token and opens DetailsCloudActivity directly,
 * waiting for the top-level listing. Transfers the fragment starts are run with
 * CloudTestSupport.runStartedServices. position and reload find rows by name, and reload waits for
 * an exact set of rows.
 */
package com.valrinor.filemanager.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.read;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.runStartedServices;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.waitFor;
import static com.valrinor.filemanager.ui.cloud.CloudTestSupport.write;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.controller.CloudApiCenter;
import com.valrinor.filemanager.ui.cloud.fragment.BaseCloudFragment;
import com.valrinor.filemanager.ui.cloud.fragment.CloudDropBoxFragment;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import app.core.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.dropbox.DropboxServer;

/** The cloud accounts screen and the Dropbox jobs against the Dropbox stand-in (stubs/standin/dropbox). */
@RunWith(RobolectricTestRunner.class)
public class DropboxCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DropboxServer server;
    private File root;

    @Before
    public void startServer() throws Exception {
        // The controller map is static and outlives earlier tests in the same class loader.
        CloudTestSupport.runningServices.clear();
        root = tmp.newFolder("dropbox");
        write(new File(root, "Docs/a.txt"), "in docs");
        write(new File(root, "b.txt"), "hello");
        // The base URL is read back from the server rather than built from the port passed in.
        server = new DropboxServer(0, root);
        System.setProperty("dropbox.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Links the Dropbox account from the accounts screen and returns the screen. */
    private ActivityController<CloudActivity> linkDropbox(Intent intent) throws Exception {
        // The intent can be null, as in the account menu test. The app's Dropbox center must exist
        // before the add button is tapped.
        ActivityController<CloudActivity> controller = Robolectric.buildActivity(CloudActivity.class, intent).setup();
        CloudActivity activity = controller.get();
        waitFor(() -> ((CloudApiCenter) activity.cloudCenter).mDropBoxCloudCenter != null);
        activity.findViewById(R.id.iv_add_center_cloud).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.ll_dropbox_cloud).performClick();
        // back from the sign-in screen
        controller.pause().resume();
        waitFor(() -> activity.listAccount != null && !activity.listAccount.isEmpty());
        return controller;
    }

    @Test
    public void linkDropboxAccountNamesItFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(com.valrinor.filemanager.ui.main.HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.ll_clound_home) != null);
        home.findViewById(R.id.ll_clound_home).performClick();
        // Home starts CloudActivity, and the test builds that activity from the captured intent.
        Intent cloud = shadowOf(home).getNextStartedActivity();
        // the static flag the Home screen sets outlives it here (one class loader for all tests): the splash of later tests must not see it
        com.valrinor.filemanager.ads.AppOpenManager.isMainActivity = false;
        assertEquals(CloudActivity.class.getName(), cloud.getComponent().getClassName());
        CloudActivity activity = linkDropbox(cloud).get();
        assertEquals("DROPBOX", activity.listAccount.get(0).type);
        // The display name "Local Tester" comes back from the server and is shown in the account
        // row.
        assertTrue(StartAppTest.visibleTexts(activity.lvAccountCloud).contains("Local Tester"));
    }

    /** Opens the linked account as the accounts screen does and waits for the root listing. */
    private CloudDropBoxFragment openDropbox() throws Exception {
        // The stored token lets the fragment list without linking first. The extras choose the
        // Dropbox fragment and the account name.
        CommonUtils.AppUtils.put(RuntimeEnvironment.getApplication(), "dropbox-access-token", "local-test-token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsCloudActivity.class)
                .putExtra("KEY_TITLE_CLOUD", "DROPBOX").putExtra("KEY_NAME_CLOUD", "Local Tester");
        DetailsCloudActivity activity = Robolectric.buildActivity(DetailsCloudActivity.class, intent).setup().get();
        CloudDropBoxFragment fragment = (CloudDropBoxFragment) activity.fragment;
        // Waits for the cached listing of the top folder, the same id currentId returns at the
        // top.
        waitFor(() -> fragment.cachedFiles.containsKey(""));
        return fragment;
    }

    /** The row of this name in the list on screen. */
    static int position(BaseCloudFragment fragment, String name) {
        // Linear scan: returns the first row with that name, or -1 when none matches.
        for (int i = 0; i < fragment.listFilesAdapter.getItemCount(); i++) {
            if (fragment.listFilesAdapter.getItemAtPosition(i).getName().equals(name)) return i;
        }
        return -1;
    }

    static void reload(BaseCloudFragment fragment, String... names) throws Exception {
        // Only waits: it triggers no reload. The row count must equal the number of names and each
        // name must be present, so ("Docs", "b.txt") needs exactly those two rows. Extra or
        // missing rows keep it waiting until the timeout.
        waitFor(() -> fragment.listFilesAdapter != null && fragment.listFilesAdapter.getItemCount() == names.length && Arrays.stream(names).allMatch(n -> position(fragment, n) >= 0));
    }

    @Test
    public void browseFolderBreadcrumbAndViewType() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        reload(fragment, "Docs", "b.txt");
        assertTrue(StartAppTest.visibleTexts(fragment.rvCloudDropBox).contains("b.txt"));
        // A null view is enough: the click is taken by position, and opening Docs makes currentId
        // "/Docs".
        fragment.onItemClick(null, position(fragment, "Docs"));
        reload(fragment, "a.txt");
        assertEquals("/Docs", fragment.currentId());
        fragment.buttonBack.performClick();
        reload(fragment, "Docs", "b.txt");
        assertEquals("", fragment.currentId());
        boolean grid = fragment.isGridView();
        // Switches to whichever mode is not current, so the check holds whatever view type the
        // settings start with.
        shadowOf(fragment.getActivity()).clickMenuItem(grid ? R.id.list_view : R.id.grid_view);
        assertEquals(!grid, fragment.isGridView());
        assertEquals(!grid, fragment.rvCloudDropBox.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager);
    }

    @Test
    public void backBeforeAFolderHasLoadedKeepsTheParentListing() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        reload(fragment, "Docs", "b.txt");
        // the user opens Docs and goes back before its listing has come
        fragment.onItemClick(null, position(fragment, "Docs"));
        fragment.buttonBack.performClick();
        // The late Docs listing still reaches the cache. The asserts after it show it did not
        // replace the current folder or the rows on screen.
        waitFor(() -> fragment.cachedFiles.containsKey("/Docs"));
        assertEquals("", fragment.currentId());
        reload(fragment, "Docs", "b.txt");
    }

    @Test
    public void createRenameAndDeleteOnTheServer() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        fragment.createFolder("New");
        // Three rows are now expected, and the folder appears in the server's directory.
        reload(fragment, "Docs", "b.txt", "New");
        assertTrue(new File(root, "New").isDirectory());
        // name taken: the server refuses
        fragment.createFolder("Docs");
        // The failure arrives asynchronously as a toast, so it is polled for.
        waitFor(() -> fragment.getString(R.string.message_create_folder_failed).equals(ShadowToast.getTextOfLatestToast()));

        fragment.rename(position(fragment, "b.txt"), "c.txt");
        // rename shows a processing ProgressDialog at once, before the server answers.
        assertEquals(fragment.getString(R.string.message_processing),
                shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        reload(fragment, "Docs", "c.txt", "New");
        // The renamed file keeps b.txt's content "hello".
        assertEquals("hello", read(new File(root, "c.txt")));

        // Both positions are computed before the call, so they refer to the list as it stands
        // before anything is removed.
        fragment.delete(new ArrayList<>(Arrays.asList(position(fragment, "c.txt"), position(fragment, "New"))));
        reload(fragment, "Docs");
        assertFalse(new File(root, "c.txt").exists());
        assertFalse(new File(root, "New").exists());
    }

    @Test
    public void copyAndMoveThroughTheFolderPicker() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        fragment.copyTo(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"))));
        CloudTestSupport.pickFolder((DetailsCloudActivity) fragment.getActivity(), "Docs");
        waitFor(() -> new File(root, "Docs/b.txt").exists());
        // A copy leaves the source at the top level.
        assertTrue(new File(root, "b.txt").exists());

        // Docs/b.txt is there now: the batch move fails on the server and must not report success
        fragment.moveTo(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"))));
        CloudTestSupport.pickFolder((DetailsCloudActivity) fragment.getActivity(), "Docs");
        // The failure toast is polled for, and the source must still be at the top level.
        waitFor(() -> fragment.getString(R.string.message_move_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(root, "b.txt").exists());

        // Removing the conflicting file straight from the server folder lets the retried move
        // succeed.
        new File(root, "Docs/b.txt").delete();
        fragment.moveTo(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"))));
        CloudTestSupport.pickFolder((DetailsCloudActivity) fragment.getActivity(), "Docs");
        waitFor(() -> new File(root, "Docs/b.txt").exists() && !new File(root, "b.txt").exists());
        reload(fragment, "Docs");
        assertEquals(fragment.getString(R.string.message_move_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadAndDownloadSeveralFiles() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "up");
        write(new File(local, "one.txt"), "1");
        write(new File(local, "two.txt"), "22");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Upload results come back through onActivityResult with the local paths in the "paths"
        // extra.
        fragment.onActivityResult(1009, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Arrays.asList(local + "/one.txt", local + "/two.txt"))));
        runStartedServices();
        assertEquals("22", read(new File(root, "two.txt")));
        // The helper's upload map is empty once every queued upload has finished.
        assertTrue(com.valrinor.filemanager.controller.UDCloudHelper.getInstance().mMapUpload.isEmpty());
        reload(fragment, "Docs", "b.txt", "one.txt", "two.txt");

        fragment.downloads(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"), position(fragment, "one.txt"))));
        runStartedServices();
        // Downloads land in the folder SettingHelper reports for cloud downloads.
        File downloads = new File(SettingHelper.getCloudDownloadPath(fragment.getActivity()));
        assertEquals("hello", read(new File(downloads, "b.txt")));
        assertEquals("1", read(new File(downloads, "one.txt")));

        // both are there: the user is asked first
        write(new File(root, "one.txt"), "new one");
        fragment.downloads(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"), position(fragment, "one.txt"))));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message starts with the count of files that already exist locally, 2 here.
        assertEquals("2 " + fragment.getString(R.string.lbl_confirm_download_n_files_exist),
                ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runStartedServices();
        // Confirming overwrites the local copy with the server's newer content.
        assertEquals("new one", read(new File(downloads, "one.txt")));
    }

    @Test
    public void openTextFileEditItAndSaveBack() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        // Clearing the started services leaves only those the open action starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Opening a text file first downloads it through a service. Only then is the editor intent
        // with ACTION_EDIT_CLOUD_FILE started.
        fragment.onItemClick(null, position(fragment, "b.txt"));
        runStartedServices();
        Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("ACTION_EDIT_CLOUD_FILE", edit.getAction());
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit).setup().get();
        assertEquals("hello", editor.editor.getText().toString().trim());
        // The editor is switched to edit mode before the text is changed and saved.
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("hello again");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // "hello again" is 11 characters, so the wait ends once the uploaded file has that length.
        waitFor(() -> new File(root, "b.txt").length() == "hello again".length());
        // The top level still holds exactly Docs and b.txt: the save replaced b.txt instead of
        // adding a second file.
        assertEquals(2, root.list().length);
    }

    @Test
    public void newTextFileIsCreatedInTheCurrentFolder() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        fragment.onItemClick(null, position(fragment, "Docs"));
        reload(fragment, "a.txt");
        // newFile names the current folder, /Docs, and starts the editor for the new file.
        fragment.newFile(fragment.currentId(), "note.txt");
        Intent create = shadowOf(fragment.getActivity()).getNextStartedActivity();
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, create).setup().get();
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("new note");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        waitFor(() -> new File(root, "Docs/note.txt").exists());
        assertEquals("new note", read(new File(root, "Docs/note.txt")));
        // Handing back this result makes the fragment list the folder again, now with note.txt.
        fragment.onActivityResult(1008, Activity.RESULT_OK, null);
        reload(fragment, "a.txt", "note.txt");
    }

    @Test
    public void imageOpensInTheViewerHasAThumbnailAndIsShared() throws Exception {
        // A 40 by 30 PNG is written before the fragment opens, so the top-level listing includes
        // it.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", new File(root, "pic.png"));
        CloudDropBoxFragment fragment = openDropbox();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        fragment.onItemClick(null, position(fragment, "pic.png"));
        runStartedServices();
        Intent view = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer is started with a generic image type, not the exact PNG type.
        assertEquals("image/*", view.getType());

        android.graphics.Bitmap[] thumbnail = new android.graphics.Bitmap[1];
        // Picasso's blocking get() refuses to run on the main thread, so the thumbnail is loaded
        // on a separate thread and joined for up to 10 s.
        Thread loader = new Thread(() -> {
            try {
                thumbnail[0] = com.valrinor.filemanager.controller.dropbox.PicassoClient.getPicasso()
                        .load(((com.valrinor.filemanager.controller.models.FileCloudInfo) fragment.listFilesAdapter
                                .getItemAtPosition(position(fragment, "pic.png"))).dropboxThumbnailUri).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        loader.start();
        loader.join(10000);
        // A width of 40 matches the image written above.
        assertEquals(40, thumbnail[0].getWidth());

        fragment.share(position(fragment, "b.txt"));
        runStartedServices();
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // Sharing downloads the file first, then starts a chooser that wraps an ACTION_SEND
        // intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void serverDownReportsFailures() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        // With the server stopped, both the folder creation and the upload below must fail.
        server.stop();
        fragment.createFolder("New");
        waitFor(() -> fragment.getString(R.string.message_create_folder_failed).equals(ShadowToast.getTextOfLatestToast()));
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "one.txt");
        write(local, "1");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        fragment.uploadMultiFiles(new ArrayList<>(Arrays.asList(local.getPath())));
        runStartedServices();
        // The latest toast must not be the upload success message, and no folder may appear on the
        // server.
        assertFalse(fragment.getString(R.string.txt_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(root, "New").exists());
    }

    @Test
    public void accountMenuClearsTheCacheAndRemovesTheAccount() throws Exception {
        CloudActivity activity = linkDropbox(null).get();
        // A cached file under the app's Dropbox download root, which clear_cache_cloud must
        // remove.
        File cache = new File(Utils.getRootPathDataDownload(activity, "DROPBOX"), "x/a.txt");
        write(cache, "cached");
        // The row is built straight from the adapter so that its menu button can be clicked.
        android.view.View row = activity.lvAccountCloud.getAdapter().getView(0, null, activity.lvAccountCloud);
        row.findViewById(R.id.iv_menu_cloud).performClick();
        activity.popupMenu.getMenu().performIdentifierAction(R.id.clear_cache_cloud, 0);
        waitFor(() -> !cache.exists());

        row.findViewById(R.id.iv_menu_cloud).performClick();
        // Removing the account empties the list, revokes the token on the server, and leaves the
        // stored token reading back as the default "".
        activity.popupMenu.getMenu().performIdentifierAction(R.id.delete_cloud, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.listAccount.isEmpty());
        waitFor(() -> server.revokedTokens.contains("local-test-token"));
        assertEquals("", CommonUtils.AppUtils.get(activity, "dropbox-access-token", ""));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        CloudDropBoxFragment fragment = openDropbox();
        // A 1500 ms delay keeps the download running long enough to cancel it halfway.
        server.downloadDelayMillis = 1500;
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        fragment.downloads(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"))));
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                fragment.getActivity().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // duringTransfer waits for the progress notification, then sends the cancel broadcast
        // while the IntentService is still working.
        runStartedServices(() -> {
            try {
                waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // the notification's cancel button
            fragment.getActivity().sendBroadcast(new Intent("com.valrinor.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE"));
        });
        // The cancelled download leaves no local file and no notification.
        assertFalse(new File(SettingHelper.getCloudDownloadPath(fragment.getActivity()), "b.txt").exists());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
