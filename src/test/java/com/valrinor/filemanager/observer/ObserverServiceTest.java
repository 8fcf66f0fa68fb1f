/*
 * Tests ObserverService. Started with ACTION_START_OBSERVE, it watches folders. A file created in
 * a watched folder comes back to the service as a new start with ACTION_ADD_PATH. Robolectric only
 * records service starts, so the test delivers that intent itself and then reads the posted
 * notification. The second test calls the static notifyNewFile directly to show it obeys the same
 * SettingHelper switch the Settings screen reads.
 */
package com.valrinor.filemanager.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.valrinor.filemanager.utils.SettingHelper;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static File write(File folder, String name) throws Exception {
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("some bytes");
        }
        return file;
    }

    @Test
    public void aFileCreatedInAWatchedFolderIsNotified() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(folder.mkdirs());
        ServiceController<ObserverService> service = Robolectric.buildService(ObserverService.class,
                new Intent(app, ObserverService.class).setAction(ObserverService.ACTION_START_OBSERVE)).create().startCommand(0, 1);
        // Clears the recorded starts so the next one read is the observer's event, not the start
        // intent above.
        shadowOf(app).clearStartedServices();

        File song = write(folder, "song.mp3");
        // The folder's observer hands the event back to the service as ACTION_ADD_PATH.
        Intent event = shadowOf(app).getNextStartedService();
        // Waits up to about ten seconds, in 50 ms steps, for the observer to record its start.
        for (int i = 0; i < 200 && event == null; i++) {
            Thread.sleep(50);
            event = shadowOf(app).getNextStartedService();
        }
        assertEquals(ObserverService.ACTION_ADD_PATH, event.getAction());
        // Delivers the event as start id 2, then destroys the service.
        service.withIntent(event).startCommand(0, 2).destroy();

        // The notification is looked up under the hashCode of the file's full path, which is the
        // id the service posts it with.
        Notification posted = shadowOf(notifications).getNotification(song.getPath().hashCode());
        assertEquals("song.mp3", shadowOf(posted).getContentTitle().toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap carries the file's path under KEY_PATH_FILE, the same extra
        // FileObserverServiceTest sends to Home.
        assertEquals(song.getPath(), tap.getStringExtra("KEY_PATH_FILE"));
    }

    @Test
    public void theNotifierAndSettingsShareTheNewFileDefault() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        // The switch is on in a fresh application's settings.
        assertTrue(SettingHelper.showNotifyFile(app));
        ObserverService.notifyNewFile(app, write(folder, "a.pdf").getPath());
        assertEquals(1, shadowOf(notifications).size());

        SettingHelper.setNotifyFile(app, false);
        assertFalse(SettingHelper.showNotifyFile(app));
        ObserverService.notifyNewFile(app, write(folder, "b.pdf").getPath());
        // Still one notification: with the switch off, b.pdf posted nothing.
        assertEquals(1, shadowOf(notifications).size());
    }
}
