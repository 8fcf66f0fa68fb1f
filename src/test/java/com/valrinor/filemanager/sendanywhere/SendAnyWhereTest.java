/*
 * End-to-end tests of sending and receiving files by key. Each test starts a new SendAnywhereRelay
 * on a temporary folder and points the client at it through the sendanywhere.server system
 * property. It opens Home on the public Download folder and drives BaseFileFragment's sendAnywhere
 * and receiveAnywhere. Service starts are only recorded, so deliverToService hands each one to the
 * single SendAnyWhereService built in setUp. Transfers finish off the main thread, so await polls
 * a condition while idling the main looper. Results are read from dialogs, from files on disk and
 * from posted notifications.
 */
package com.valrinor.filemanager.sendanywhere;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valrinor.filemanager.MediaStoreTestProvider;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragment;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.transfer.DeviceTask;
import sendanywhere.relay.SendAnywhereRelay;

/** Send Anywhere from the file list (BaseFileFragment's handlers) through the service, against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SendAnyWhereTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private SendAnywhereRelay relay;
    private BaseFileFragment list;
    /**
     * Built with create only; every intent is handed to this one instance, so its sendTask and
     * notifications can be inspected between steps.
     */
    private SendAnyWhereService service;

    @Before
    public void setUp() throws Exception {
        // The device's auth state is kept in a static for the process; a test's device is known to its own relay only.
        DeviceTask.sharedAuthState = null;
        // Each test gets its own relay with its own temporary folder.
        relay = new SendAnywhereRelay(0, Files.createTempDirectory("relay").toFile());
        System.setProperty("sendanywhere.server", relay.baseUrl());
        // StatFs for Download reports 100000 blocks total, free and available.
        ShadowStatFs.registerStats(download, 100000, 100000, 100000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.mkdirs();
        // Registers the test media provider under the "media" authority before Home opens.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, "media");
        HomeActivity home = (HomeActivity) StartAppTest.open(new Intent(app, HomeActivity.class));
        FileInfo folder = new FileInfo(download.getPath(), download.getName());
        folder.setType("folder");
        // Switches Home to the Download folder, and the idle lets the fragment change commit
        // before the fragments are scanned; the last BaseFileFragment found becomes list.
        home.updateContent(folder);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFileFragment) {
                list = (BaseFileFragment) fragment;
            }
        }
        service = Robolectric.buildService(SendAnyWhereService.class).create().get();
    }

    @After
    public void tearDown() {
        // Stops this test's relay and clears the static auth state so the next test starts
        // unauthenticated.
        relay.stop();
        DeviceTask.sharedAuthState = null;
    }

    /** Hands the service the next intent the app started for it, as the system would. */
    private void deliverToService() {
        Intent intent;
        // Skips recorded starts aimed at other services until one for SendAnyWhereService comes
        // up.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!SendAnyWhereService.class.getName().equals(intent.getComponent().getClassName()));
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Calls check until it returns non-null and returns that value. Between tries it idles the
     * main looper so posted UI work runs, then sleeps 20 ms. It fails after 40 seconds.
     */
    private static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        T result;
        while ((result = check.call()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
        return result;
    }

    /** Hands the files to the list's send and the service, without waiting for the key. */
    private void startSendFromTheList(byte[]... contents) throws Exception {
        FileInfo[] files = new FileInfo[contents.length];
        for (int i = 0; i < contents.length; i++) {
            // Files are written at the storage root as file0.bin, file1.bin and so on, in argument
            // order; the receive side checks those names in Download.
            File file = new File(Environment.getExternalStorageDirectory(), "file" + i + ".bin");
            Files.write(file.toPath(), contents[i]);
            files[i] = new FileInfo(file.getPath(), file.getName());
        }
        list.sendAnywhere(Arrays.asList(files));
        // Only the first SendAnyWhereService start is delivered; the key appears later.
        deliverToService();
    }

    private String sendFromTheList(byte[]... contents) throws Exception {
        startSendFromTheList(contents);
        // The key is the rest of the visible dialog text after this prefix: a text made of the
        // prefix and then 123456 yields 123456.
        final String prefix = app.getString(R.string.message_sendanywhere_key);
        return await(new Callable<String>() {
            @Override
            public String call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a MaterialDialog that is showing is searched; otherwise null keeps await
                // polling.
                if (dialog instanceof MaterialDialog && dialog.isShowing()) {
                    for (String text : StartAppTest.visibleTexts(dialog.getWindow().getDecorView())) {
                        if (text.startsWith(prefix)) {
                            return text.substring(prefix.length());
                        }
                    }
                }
                return null;
            }
        });
    }

    private void receiveFromTheList(String key) {
        list.receiveAnywhere(null, null);
        // The latest dialog is the key input that receiveAnywhere just showed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(key);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the click's posted work record the service start, which is then delivered.
        shadowOf(Looper.getMainLooper()).idle();
        deliverToService();
    }

    @Test
    public void filesSentFromTheListArriveInTheDownloadFolderByTheKeyShown() throws Exception {
        // Two sizes, 70000 and 50000 bytes, each filled with its own byte value, so a swapped or
        // cut-short file fails the array compare.
        final byte[] first = new byte[70000];
        final byte[] second = new byte[50000];
        Arrays.fill(first, (byte) 1);
        Arrays.fill(second, (byte) 2);
        String key = sendFromTheList(first, second);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(SendAnyWhereService.CHANEL_ID));

        receiveFromTheList(key);
        // Waits until file1.bin has all 50000 bytes; both files are then compared in full.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File received = new File(download, "file1.bin");
                return received.exists() && received.length() == second.length ? true : null;
            }
        });
        assertArrayEquals(first, Files.readAllBytes(new File(download, "file0.bin").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(download, "file1.bin").toPath()));
        // Waits for the receive notification's text to become the download-success string.
        await(new Callable<Notification>() {
            @Override
            public Notification call() {
                Notification done = shadowOf(nm).getNotification(SendAnyWhereService.RECEIVE_NOTIFICATION_ID);
                return done != null && app.getString(R.string.txt_download_success).equals(shadowOf(done).getContentText()) ? done : null;
            }
        });
    }

    @Test
    public void aWrongKeyShowsTheErrorAndTheNotificationCancelsASend() throws Exception {
        // A key this test's relay never issued. The error comes as a plain Dialog, not a
        // MaterialDialog, and its first visible text is the invalid-key message.
        receiveFromTheList("999999");
        Dialog error = await(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && !(dialog instanceof MaterialDialog) && dialog.isShowing() ? dialog : null;
            }
        });
        assertEquals(app.getString(R.string.message_sendanywhere_invalid_key), StartAppTest.visibleTexts(error.getWindow().getDecorView()).get(0));

        // The notification is read before the upload can finish: a finished send offers no cancel.
        startSendFromTheList(new byte[1000]);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification sending = shadowOf(nm).getNotification(SendAnyWhereService.SEND_NOTIFICATION_ID);
        // The sending notification's first action carries the cancel intent, which is handed to
        // the service as start id 2.
        Intent cancel = shadowOf(sending.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(cancel, 0, 2);
        // Cancelling clears sendTask and removes the sending notification.
        assertNull(service.sendTask);
        assertNull(shadowOf(nm).getNotification(SendAnyWhereService.SEND_NOTIFICATION_ID));
    }

    @Test
    public void aFinishedSendNoLongerOffersTheCancel() throws Exception {
        sendFromTheList(new byte[1000]);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Notification>() {
            @Override
            public Notification call() {
                Notification done = shadowOf(nm).getNotification(SendAnyWhereService.SEND_NOTIFICATION_ID);
                // The send counts as finished once sendTask is null and the send notification has
                // no actions left.
                return service.sendTask == null && done != null && done.actions == null ? done : null;
            }
        });
    }
}
