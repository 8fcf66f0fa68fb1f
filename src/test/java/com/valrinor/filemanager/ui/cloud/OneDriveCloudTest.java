package com.valrinor.filemanager.ui.cloud;

import static com.valrinor.filemanager.ui.cloud.DropboxCloudTest.position;
import static com.valrinor.filemanager.ui.cloud.DropboxCloudTest.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.CloudApiCenter;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.ui.cloud.fragment.BaseCloudFragment;
import com.valrinor.filemanager.ui.cloud.fragment.CloudOneDriveFragment;
import com.valrinor.filemanager.utils.StringUtils;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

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

/** OneDrive: linking the account and the jobs on the OneDrive stand-in's folder (-Donedrive.local.dir). */
@RunWith(RobolectricTestRunner.class)
public class OneDriveCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;

    @Before
    public void makeDrive() throws Exception {
        root = tmp.newFolder("onedrive");
        DropboxCloudTest.write(new File(root, "Docs/a.txt"), "in docs");
        DropboxCloudTest.write(new File(root, "b.txt"), "hello");
        System.setProperty("onedrive.local.dir", root.getPath());
    }

    @After
    public void forgetDrive() {
        System.clearProperty("onedrive.local.dir");
    }

    private CloudOneDriveFragment linkAndOpen() throws Exception {
        return (CloudOneDriveFragment) linkAndOpen(R.id.ll_one_drive_cloud, "ONE_DRIVE");
    }

    /** Links the account of this chooser row on the accounts screen, opens it and waits for the root listing. */
    static BaseCloudFragment linkAndOpen(int chooserRow, String type) throws Exception {
        CloudActivity accounts = Robolectric.buildActivity(CloudActivity.class).setup().get();
        DropboxCloudTest.waitFor(() -> ((CloudApiCenter) accounts.cloudCenter).mBoxCenter != null);
        accounts.findViewById(R.id.iv_add_center_cloud).performClick();
        ShadowDialog.getLatestDialog().findViewById(chooserRow).performClick();
        DropboxCloudTest.waitFor(() -> accounts.listAccount != null && !accounts.listAccount.isEmpty());
        assertEquals(type, accounts.listAccount.get(0).type);
        accounts.lvAccountCloud.getAdapter().getView(0, null, accounts.lvAccountCloud).findViewById(R.id.view_item_account).performClick();
        Intent open = shadowOf(accounts).getNextStartedActivity();
        DetailsCloudActivity details = Robolectric.buildActivity(DetailsCloudActivity.class, open).setup().get();
        BaseCloudFragment fragment = details.fragment;
        reload(fragment, "Docs", "b.txt");
        return fragment;
    }

    @Test
    public void linkListAndCopyIsReportedAsACopy() throws Exception {
        CloudOneDriveFragment fragment = linkAndOpen();
        fragment.copyTo(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"))));
        DropboxCloudTest.pickFolder(fragment, "Docs");
        DropboxCloudTest.waitFor(() -> new File(root, "Docs/b.txt").exists());
        assertTrue(new File(root, "b.txt").exists());
        DropboxCloudTest.waitFor(() -> StringUtils.copyItemsMessage(fragment.getActivity(), 1, 0).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadOneContentUri() throws Exception {
        CloudOneDriveFragment fragment = linkAndOpen();
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "picked.txt");
        DropboxCloudTest.write(local, "picked");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        CloudFileUpload upload = new CloudFileUpload();
        upload.type = "ONE_DRIVE";
        upload.item_id = "root";
        upload.remote_folder_path = "root";
        upload.uri = androidx.core.content.FileProvider.getUriForFile(fragment.getActivity(), "com.valrinor.filemanager.fileprovider", local).toString();
        UDCloudHelper.uploadFileCloud(fragment.getActivity(), upload);
        DropboxCloudTest.runStartedServices();
        assertEquals("picked", DropboxCloudTest.read(new File(root, "picked.txt")));
    }

    @Test
    public void createRenameMoveDeleteAndDownload() throws Exception {
        CloudOneDriveFragment fragment = linkAndOpen();
        fragment.createFolder("New");
        reload(fragment, "Docs", "b.txt", "New");
        fragment.rename(position(fragment, "b.txt"), "c.txt");
        reload(fragment, "Docs", "c.txt", "New");
        fragment.moveTo(new ArrayList<>(Arrays.asList(position(fragment, "c.txt"))));
        DropboxCloudTest.pickFolder(fragment, "New");
        DropboxCloudTest.waitFor(() -> new File(root, "New/c.txt").exists() && !new File(root, "c.txt").exists());
        reload(fragment, "Docs", "New");
        fragment.delete(new ArrayList<>(Arrays.asList(position(fragment, "New"))));
        reload(fragment, "Docs");
        assertTrue(!new File(root, "New").exists());
        fragment.onItemClick(null, position(fragment, "Docs"));
        reload(fragment, "a.txt");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        fragment.downloads(new ArrayList<>(Arrays.asList(position(fragment, "a.txt"))));
        DropboxCloudTest.runStartedServices();
        assertEquals("in docs", DropboxCloudTest.read(new File(
                com.valrinor.filemanager.utils.SettingHelper.getCloudDownloadPath(fragment.getActivity()), "a.txt")));
    }

    /** Opens b.txt in the editor, saves an edit back, makes note.txt as a new text file, and shares b.txt. */
    static void editAndCreateTextFiles(BaseCloudFragment fragment, File root) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((com.valrinor.filemanager.filemanager.listener.OnMenuClickListener) fragment).onItemClick(null, position(fragment, "b.txt"));
        DropboxCloudTest.runStartedServices();
        Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("ACTION_EDIT_CLOUD_FILE", edit.getAction());
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("hello again");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        DropboxCloudTest.waitFor(() -> new File(root, "b.txt").length() == "hello again".length());

        fragment.newFile(fragment.currentId(), "note.txt");
        TextEditorActivity creator = Robolectric.buildActivity(TextEditorActivity.class,
                shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(creator).clickMenuItem(R.id.text_editor_edit);
        creator.editor.setText("new note");
        shadowOf(creator).clickMenuItem(R.id.text_editor_save);
        DropboxCloudTest.waitFor(() -> new File(root, "note.txt").length() == "new note".length());

        fragment.share(position(fragment, "b.txt"));
        DropboxCloudTest.runStartedServices();
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void openEditSaveAndNewTextFile() throws Exception {
        editAndCreateTextFiles(linkAndOpen(), root);
    }
}
