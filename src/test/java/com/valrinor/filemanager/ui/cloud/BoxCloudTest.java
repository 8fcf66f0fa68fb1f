package com.valrinor.filemanager.ui.cloud;

import static com.valrinor.filemanager.ui.cloud.DropboxCloudTest.position;
import static com.valrinor.filemanager.ui.cloud.DropboxCloudTest.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.fragment.CloudBoxFragment;
import com.valrinor.filemanager.utils.SettingHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Box: linking the account and the jobs on the Box stand-in's folder (-Dbox.local.dir). */
@RunWith(RobolectricTestRunner.class)
public class BoxCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;

    @Before
    public void makeDrive() throws Exception {
        root = tmp.newFolder("box");
        DropboxCloudTest.write(new File(root, "Docs/a.txt"), "in docs");
        DropboxCloudTest.write(new File(root, "b.txt"), "hello");
        System.setProperty("box.local.dir", root.getPath());
    }

    @After
    public void forgetDrive() {
        System.clearProperty("box.local.dir");
    }

    @Test
    public void linkListCreateRenameCopyMoveDelete() throws Exception {
        CloudBoxFragment fragment = (CloudBoxFragment) OneDriveCloudTest.linkAndOpen(R.id.ll_box_cloud, "BOX");
        fragment.createFolder("New");
        reload(fragment, "Docs", "b.txt", "New");
        fragment.rename(position(fragment, "b.txt"), "c.txt");
        reload(fragment, "Docs", "c.txt", "New");
        fragment.copyTo(new ArrayList<>(Arrays.asList(position(fragment, "c.txt"))));
        DropboxCloudTest.pickFolder(fragment, "Docs");
        DropboxCloudTest.waitFor(() -> new File(root, "Docs/c.txt").exists());
        fragment.moveTo(new ArrayList<>(Arrays.asList(position(fragment, "c.txt"))));
        DropboxCloudTest.pickFolder(fragment, "New");
        DropboxCloudTest.waitFor(() -> new File(root, "New/c.txt").exists() && !new File(root, "c.txt").exists());
        reload(fragment, "Docs", "New");
        fragment.delete(new ArrayList<>(Arrays.asList(position(fragment, "New"))));
        reload(fragment, "Docs");
        assertFalse(new File(root, "New").exists());
    }

    @Test
    public void uploadAndDownloadSeveral() throws Exception {
        CloudBoxFragment fragment = (CloudBoxFragment) OneDriveCloudTest.linkAndOpen(R.id.ll_box_cloud, "BOX");
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "up");
        DropboxCloudTest.write(new File(local, "one.txt"), "1");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        fragment.onActivityResult(1009, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Arrays.asList(local + "/one.txt"))));
        DropboxCloudTest.runStartedServices();
        assertEquals("1", DropboxCloudTest.read(new File(root, "one.txt")));
        reload(fragment, "Docs", "b.txt", "one.txt");
        fragment.downloads(new ArrayList<>(Arrays.asList(position(fragment, "b.txt"), position(fragment, "one.txt"))));
        DropboxCloudTest.runStartedServices();
        File downloads = new File(SettingHelper.getCloudDownloadPath(fragment.getActivity()));
        assertEquals("hello", DropboxCloudTest.read(new File(downloads, "b.txt")));
        assertTrue(new File(downloads, "one.txt").exists());
    }

    @Test
    public void openEditSaveAsNewVersionAndNewTextFile() throws Exception {
        OneDriveCloudTest.editAndCreateTextFiles(OneDriveCloudTest.linkAndOpen(R.id.ll_box_cloud, "BOX"), root);
    }
}
