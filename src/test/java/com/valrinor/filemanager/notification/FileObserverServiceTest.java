/*
 * Robolectric tests of the new-file watcher, from start to finish. Once storage permissions are
 * held, HomeActivity starts FileObserverService. The test takes that start intent from the shadow
 * application and drives the service through create and startCommand itself. It then writes files
 * the media provider knows of and reads what the NotificationManager shadow has posted. A
 * notification's content intent is replayed into a fresh HomeActivity, which forwards it to
 * NotificationDeliverActivity, which opens the file. Steps must run in order: the skipped file is
 * checked while the SettingHelper switch is still off, and only then is the switch turned back on.
 */
package com.valrinor.filemanager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.valrinor.filemanager.MediaStoreTestProvider;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.deliver.NotificationDeliverActivity;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.SettingHelper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileObserverServiceTest {

    @Test
    public void newFileInAWatchedFolderNotifiesOnAChannelUnlessSwitchedOffAndTheTapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        // mkdirs returns true only when it created the folder, so this also asserts that Download
        // did not exist yet in this test's storage.
        assertTrue(folder.mkdirs());

        // Storage is held (granted at the splash): Home starts the watcher itself.
        StartAppTest.open(new Intent(app, HomeActivity.class));
        // Fails here if Home recorded no start for the watcher.
        ServiceController<FileObserverService> service = startedWatcher(app);

        // With the Settings switch off, a new file is not notified; switched on again, the next one is.
        SettingHelper.setNotifyFile(app, false);
        write(new File(folder, "skipped.txt"));
        // No notification is expected here, so there is nothing to poll for; a fixed one-second
        // pause gives the watcher time to react before emptiness is asserted.
        Thread.sleep(1000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        SettingHelper.setNotifyFile(app, true);
        File report = write(new File(folder, "report.txt"));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Polls up to 200 times at 50 ms, about ten seconds in all, and stops as soon as anything
        // is posted.
        for (int i = 0; i < 200 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            posted = shadowOf(notifications).getAllNotifications();
        }
        // The service is destroyed before the assertions, so it is torn down whether or not they
        // pass.
        service.destroy();
        // Exactly one notification: skipped.txt posted nothing and report.txt posted one.
        assertEquals(1, posted.size());
        // The notification's channel id must name a channel registered with the manager.
        assertNotNull(notifications.getNotificationChannel(posted.get(0).getChannelId()));

        // The tap: Home hands the file to NotificationDeliverActivity, which opens it (a .txt in the editor).
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Activity home2 = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        // Runs the main-thread work Home posted before checking which activity it started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent deliver = shadowOf(home2).getNextStartedActivity();
        assertEquals(NotificationDeliverActivity.class.getName(), deliver.getComponent().getClassName());
        Activity opened = StartAppTest.open(deliver);
        assertEquals(TextEditorActivity.class, opened.getClass());
        // The editor receives the tapped file's path in the "PATH_TEXT" extra.
        assertEquals(report.getPath(), opened.getIntent().getStringExtra("PATH_TEXT"));
    }

    @Test
    public void whenHomeAsksForStorageAndTheUserAllowsTheWatcherStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Home asks with request code 1003, and no watcher start is recorded before the user
        // answers.
        assertEquals(1003, request.requestCode);
        assertNull(watcherStart(app));

        // The shadow grants the permissions before the callback runs, so permission checks made
        // inside it see them as held.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // startedWatcher asserts that the grant made Home start the watcher; destroy then stops
        // it.
        startedWatcher(app).destroy();
    }

    /** The watcher Home started, created and started as the system would. */
    private static ServiceController<FileObserverService> startedWatcher(Application app) {
        Intent started = watcherStart(app);
        assertNotNull(started);
        // Flags 0 and start id 1, as for the first start the system would deliver.
        return Robolectric.buildService(FileObserverService.class, started).create().startCommand(0, 1);
    }

    /**
     * Returns the first recorded start whose explicit component is FileObserverService, or null
     * when there is none; intents without a component are skipped.
     */
    private static Intent watcherStart(Application app) {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(FileObserverService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** Writes a new file that MediaStore knows of. */
    private static File write(File file) throws Exception {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        // The MediaStore row for the path is inserted before the file's bytes are written.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, "media").insert(Uri.parse("content://media/external/file"), row);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("quarterly numbers");
        }
        return file;
    }

    @Test
    public void aTapOnAFileDeletedSinceSaysItIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Builds the tap intent by hand: action ACTION_NOTIFICATION and the path under
        // KEY_PATH_FILE. The file gone.txt is never created.
        Intent tap = new Intent(app, HomeActivity.class).setAction("ACTION_NOTIFICATION")
                .putExtra("KEY_PATH_FILE", new File(Environment.getExternalStorageDirectory(), "gone.txt").getPath());
        Activity deliver = StartAppTest.open(tap);
        assertEquals(NotificationDeliverActivity.class, deliver.getClass());
        // With no file at the path, the deliver activity finishes itself and shows the
        // does-not-exist toast instead of opening anything.
        assertTrue(deliver.isFinishing());
        assertEquals(app.getString(R.string.lbl_file_does_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
