/*
 * Runs the Google Drive screens end to end against a local Drive server whose files live in a
 * temporary folder, so each assertion can check the real files on disk. Before each test, the
 * setup fills that folder, starts the server, publishes its URL as a system property, and puts one
 * Google account with GET_ACCOUNTS granted into the shadow AccountManager. Most tests open the
 * Drive detail screen through openDrive, drive the fragment's actions, and then wait for either
 * the folder or the list to change. The shared reload and position helpers come from
 * DropboxCloudTest.
 */
package com.valrinor.filemanager.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.CloudApiCenter;
import com.valrinor.filemanager.ui.cloud.fragment.CloudGoogleFragment;
import com.valrinor.filemanager.utils.SettingHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.drive.DriveServer;

import static com.valrinor.filemanager.ui.cloud.DropboxCloudTest.position;
import static com.valrinor.filemanager.ui.cloud.DropboxCloudTest.reload;

/** Google Drive: linking the account and the jobs against the Drive stand-in (stubs/standin/drive). */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveCloudTest {
    /**
     * The same name is used to register the device account, to answer the account picker and to
     * fill the GOOGLE_ACCOUNT_NAME preference, so all three agree.
     */
    private static final String ACCOUNT = "tester@localhost";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DriveServer server;
    private File root;

    @Before
    public void startServer() throws Exception {
        // Drive root starts with Docs/a.txt and b.txt, so the root listing is Docs and b.txt.
        root = tmp.newFolder("drive");
        CloudTestSupport.write(new File(root, "Docs/a.txt"), "in docs");
        CloudTestSupport.write(new File(root, "b.txt"), "hello");
        server = new DriveServer(0, root);
        // The property must be set before any activity starts, since every test builds its
        // activities after this.
        System.setProperty("google.drive.server", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared here so that a test which sets the consent flag and then fails cannot leave it
        // on for later tests.
        System.clearProperty("google.test.consent.pending");
    }

    @Test
    public void linkGoogleAccountThroughTheAccountPicker() throws Exception {
        CloudActivity activity = Robolectric.buildActivity(CloudActivity.class).setup().get();
        // The Google centre is filled in asynchronously, so clicking the add button before it
        // exists would test nothing.
        CloudTestSupport.waitFor(() -> ((CloudApiCenter) activity.cloudCenter).mGoogleCloudCenter != null);
        activity.findViewById(R.id.iv_add_center_cloud).performClick();
        // Permission is taken away just before the Google option is chosen, so the activity has to
        // ask for it and the request code can be checked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_google_clound).performClick();
        assertEquals(1010, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // A grant result of 0 is PERMISSION_GRANTED, which should make the activity go on to start
        // the account picker.
        activity.onRequestPermissionsResult(1010, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{0});
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the user picks the local test account
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // Linking finishes off the main thread, so the test waits until the account list holds an
        // entry.
        CloudTestSupport.waitFor(() -> activity.listAccount != null && !activity.listAccount.isEmpty());
        assertEquals("GOOGLE_DRIVE", activity.listAccount.get(0).type);
        assertEquals(ACCOUNT, CommonUtils.AppUtils.get(activity, "GOOGLE_ACCOUNT_NAME", ""));
    }

    /**
     * Stores the account name first because the detail screen reads it from preferences, then
     * waits until the root listing is cached under the key "root" before any test acts on it.
     */
    private CloudGoogleFragment openDrive() throws Exception {
        CommonUtils.AppUtils.put(RuntimeEnvironment.getApplication(), "GOOGLE_ACCOUNT_NAME", ACCOUNT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsCloudActivity.class)
                .putExtra("KEY_TITLE_CLOUD", "GOOGLE_DRIVE").putExtra("KEY_NAME_CLOUD", ACCOUNT);
        DetailsCloudActivity activity = Robolectric.buildActivity(DetailsCloudActivity.class, intent).setup().get();
        CloudGoogleFragment fragment = (CloudGoogleFragment) activity.fragment;
        CloudTestSupport.waitFor(() -> fragment.cachedFiles.containsKey("root"));
        return fragment;
    }

    @Test
    public void browseWithInfiniteScroll() throws Exception {
        // Docs gets 120 new files plus its existing a.txt, so 121 entries in all, which needs more
        // than one page.
        for (int i = 0; i < 120; i++) CloudTestSupport.write(new File(root, String.format("Docs/n%03d.txt", i)), "");
        CloudGoogleFragment fragment = openDrive();
        reload(fragment, "Docs", "b.txt");
        fragment.onItemClick(null, position(fragment, "Docs"));
        // Only the first page of 100 entries is loaded when the folder opens.
        CloudTestSupport.waitFor(() -> fragment.listFiles.size() == 100);
        // the user scrolls to the end of the list
        fragment.recyclerView.scrollToPosition(95);
        // The looper is idled so the jump to position 95 is laid out before the large scroll
        // reaches the end and asks for the next page, which brings the count to 121.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fragment.recyclerView.scrollBy(0, 10000);
        CloudTestSupport.waitFor(() -> fragment.listFiles.size() == 121);
        // Checks the adapter as well as the backing list, so the new page must reach the view too.
        assertEquals(121, fragment.listFilesAdapter.getItemCount());
    }

    @Test
    public void createRenameCopyMoveAndDelete() throws Exception {
        CloudGoogleFragment fragment = openDrive();
        fragment.createFolder("New");
        reload(fragment, "Docs", "b.txt", "New");
        assertTrue(new File(root, "New").isDirectory());
        // Each step reloads and looks positions up again, because indices shift after every
        // change.
        fragment.rename(position(fragment, "b.txt"), "c.txt");
        reload(fragment, "Docs", "c.txt", "New");
        // Copy leaves c.txt at the root, which is what the later move then takes away.
        fragment.copyTo(new ArrayList<>(Arrays.asList(position(fragment, "c.txt"))));
        CloudTestSupport.pickFolder((DetailsCloudActivity) fragment.getActivity(), "Docs");
        CloudTestSupport.waitFor(() -> new File(root, "Docs/c.txt").exists());
        fragment.moveTo(new ArrayList<>(Arrays.asList(position(fragment, "c.txt"))));
        CloudTestSupport.pickFolder((DetailsCloudActivity) fragment.getActivity(), "New");
        CloudTestSupport.waitFor(() -> new File(root, "New/c.txt").exists() && !new File(root, "c.txt").exists());
        reload(fragment, "Docs", "New");
        fragment.delete(new ArrayList<>(Arrays.asList(position(fragment, "New"))));
        reload(fragment, "Docs");
        assertFalse(new File(root, "New").exists());
    }

    @Test
    public void uploadDownloadOpenEditAndNewFile() throws Exception {
        CloudGoogleFragment fragment = openDrive();
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "up");
        CloudTestSupport.write(new File(local, "one.txt"), "1");
        // Cleared so that runStartedServices only runs the upload queued by the next call.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Request code 1009 with a "paths" extra is how the fragment receives the local files
        // picked for upload.
        fragment.onActivityResult(1009, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Arrays.asList(local + "/one.txt"))));
        CloudTestSupport.runStartedServices();
        assertEquals("1", CloudTestSupport.read(new File(root, "one.txt")));
        reload(fragment, "Docs", "b.txt", "one.txt");

        // Both files are downloaded in one job, and only b.txt's content is checked, in the
        // download folder from settings.
        fragment.downloads(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"), position(fragment, "one.txt"))));
        CloudTestSupport.runStartedServices();
        File downloads = new File(SettingHelper.getCloudDownloadPath(fragment.getActivity()));
        assertEquals("hello", CloudTestSupport.read(new File(downloads, "b.txt")));

        // Opening a file downloads it through a service and then starts the editor with the
        // edit-cloud-file action.
        fragment.onItemClick(null, position(fragment, "one.txt"));
        CloudTestSupport.runStartedServices();
        Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("ACTION_EDIT_CLOUD_FILE", edit.getAction());
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("one again");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // Saving writes back to Drive asynchronously; the wait ends once the file is 9 bytes long,
        // the length of "one again".
        CloudTestSupport.waitFor(() -> new File(root, "one.txt").length() == "one again".length());

        // A new file is made in the current folder, and it reaches Drive only after the editor
        // saves it.
        fragment.newFile(fragment.currentId(), "note.txt");
        TextEditorActivity creator = Robolectric.buildActivity(TextEditorActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(creator).clickMenuItem(R.id.text_editor_edit);
        creator.editor.setText("new note");
        shadowOf(creator).clickMenuItem(R.id.text_editor_save);
        CloudTestSupport.waitFor(() -> new File(root, "note.txt").length() == "new note".length());

        fragment.share(position(fragment, "b.txt"));
        CloudTestSupport.runStartedServices();
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // Share wraps an ACTION_SEND intent inside the chooser intent that is actually started.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void serverDownAndMissingFile() throws Exception {
        CloudGoogleFragment fragment = openDrive();
        // The file is removed on disk while it is still listed, so the rename reaches the server
        // for a file that no longer exists.
        new File(root, "b.txt").delete();
        fragment.rename(position(fragment, "b.txt"), "c.txt");
        CloudTestSupport.waitFor(() -> fragment.getString(R.string.message_rename_failed).equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        fragment.createFolder("New");
        // After the server stops, any toast other than the rename failure counts as the create
        // error, and the folder must not appear.
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(fragment.getString(R.string.message_rename_failed)));
        assertFalse(new File(root, "New").exists());
    }

    @Test
    public void consentIsAskedThenTheFolderIsListed() throws Exception {
        // With this property set to the account, opening Drive has to ask for consent before it
        // lists anything.
        System.setProperty("google.test.consent.pending", ACCOUNT);
        CommonUtils.AppUtils.put(RuntimeEnvironment.getApplication(), "GOOGLE_ACCOUNT_NAME", ACCOUNT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsCloudActivity.class)
                .putExtra("KEY_TITLE_CLOUD", "GOOGLE_DRIVE").putExtra("KEY_NAME_CLOUD", ACCOUNT);
        DetailsCloudActivity activity = Robolectric.buildActivity(DetailsCloudActivity.class, intent).setup().get();
        CloudGoogleFragment fragment = (CloudGoogleFragment) activity.fragment;
        org.robolectric.shadows.ShadowActivity.IntentForResult[] consent = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the first started intent; once it is set, the
        // left side short-circuits, so later polls do not take further intents.
        CloudTestSupport.waitFor(() -> consent[0] != null || (consent[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals("com.google.android.gms.auth.CONSENT", consent[0].intent.getAction());
        // the user consents
        System.clearProperty("google.test.consent.pending");
        shadowOf(activity).receiveResult(consent[0].intent, Activity.RESULT_OK, null);
        reload(fragment, "Docs", "b.txt");
    }
}
