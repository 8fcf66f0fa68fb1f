package com.valrinor.filemanager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.valrinor.filemanager.MediaStoreTestProvider;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.deliver.NotificationDeliverActivity;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.ui.main.home.HomeFragmentNew;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileObserverServiceTest {

    @Test
    public void newFileInAWatchedFolderNotifiesAndTheTapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(folder.mkdirs());

        // Home starts the watcher once the storage permission is granted (request 1003).
        HomeActivity home = (HomeActivity) StartAppTest.open(new Intent(app, HomeActivity.class));
        shadowOf(app).clearStartedServices();
        HomeFragmentNew homeFragment = (HomeFragmentNew) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_HOME");
        homeFragment.onRequestPermissionsResult(1003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FileObserverService.class.getName(), started.getComponent().getClassName());
        ServiceController<FileObserverService> service = Robolectric.buildService(FileObserverService.class, started).create().startCommand(0, 1);

        File report = new File(folder, "report.txt");
        ContentValues row = new ContentValues();
        row.put("_data", report.getPath());
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, "media").insert(Uri.parse("content://media/external/file"), row);
        try (FileWriter writer = new FileWriter(report)) {
            writer.write("quarterly numbers");
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        for (int i = 0; i < 200 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            posted = shadowOf(notifications).getAllNotifications();
        }
        service.destroy();
        assertEquals(1, posted.size());

        // The tap: Home hands the file to NotificationDeliverActivity, which opens it (a .txt in the editor).
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Activity home2 = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent deliver = shadowOf(home2).getNextStartedActivity();
        assertEquals(NotificationDeliverActivity.class.getName(), deliver.getComponent().getClassName());
        Activity opened = StartAppTest.open(deliver);
        assertEquals(TextEditorActivity.class, opened.getClass());
        assertEquals(report.getPath(), opened.getIntent().getStringExtra("PATH_TEXT"));
    }

    @Test
    public void aTapOnAFileDeletedSinceSaysItIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent tap = new Intent(app, HomeActivity.class).setAction("ACTION_NOTIFICATION")
                .putExtra("KEY_PATH_FILE", new File(Environment.getExternalStorageDirectory(), "gone.txt").getPath());
        Activity deliver = StartAppTest.open(tap);
        assertEquals(NotificationDeliverActivity.class, deliver.getClass());
        assertTrue(deliver.isFinishing());
        assertEquals(app.getString(R.string.lbl_file_does_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
