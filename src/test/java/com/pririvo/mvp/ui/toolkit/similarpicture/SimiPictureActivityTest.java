/*
 * Checks that SimiPictureActivity groups two similar camera pictures served by a test MediaStore
 * provider and deletes the selected one. The screen's own start runs a licence check against a
 * local HTTP server. Once that check has finished, the presenter is handed a JunkCleanManager and
 * its scan is started directly. The test then confirms the delete dialog, opens the result screen
 * and waits for the chosen file to disappear from disk.
 */
package com.pririvo.mvp.ui.toolkit.similarpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanResultActivity;
import com.soldedor.standin.LicenceServer;
import com.soldedor.task.JunkCleanManager;
import com.soldedor.task.Recorder;
import com.sun.net.httpserver.HttpServer;
import com.valrinor.filemanager.MediaStoreTestProvider;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SimiPictureActivityTest {

    /**
     * Registered under MediaStore's authority, so the screen's image queries read the rows
     * inserted here.
     */
    private MediaStoreTestProvider media;

    /**
     * Writes a file through Recorder.write and adds a matching image row for it. The row records
     * the file's path, the Camera bucket, its real length and the taken time in milliseconds as a
     * string.
     */
    private File picture(int id, String path, long takenTime) throws Exception {
        File file = Recorder.write(path, 100);
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_display_name", file.getName());
        row.put("_data", file.getAbsolutePath());
        row.put("bucket_display_name", "Camera");
        row.put("_size", file.length());
        row.put("datetaken", String.valueOf(takenTime));
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    @Test
    public void groupsTwoLookAlikePicturesAndDeletesTheSelectedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // Both pictures sit in the same bucket and were taken 1000 ms apart.
        File first = picture(1, "DCIM/Camera/a.jpg", 1000000);
        File second = picture(2, "DCIM/Camera/b.jpg", 1001000);
        // the licence check refuses (its server's stand-in): the screen's own init starts no scan
        HttpServer server = LicenceServer.start(0);
        // The verify URL is passed through a system property pointing at the local server, which
        // listens on a free port because 0 was passed.
        System.setProperty("soldedor.verifyUrl", LicenceServer.verifyUrl(server));
        SimiPictureActivity screen;
        try {
            screen = Robolectric.buildActivity(SimiPictureActivity.class,
                    new Intent(app, SimiPictureActivity.class).putExtra("from", "toolkit")).setup().get();
            long end = System.currentTimeMillis() + 10000;
            // Waits, for up to 10 s of real time, until the stored validity for this package reads
            // 403. This means the refused check has finished before the scan is started by hand.
            while (app.getSharedPreferences("trustlook_clean_cache_sdk_shared_pref", 0)
                    .getInt("api_key_is_valid_" + app.getPackageName(), 0) != 403 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } finally {
            // Stopping the server in finally frees the port even when setup or the wait throws.
            server.stop(0);
        }
        // what the presenter's onSuccess does with the client SoldeDor.init hands over
        SimiPicturePresenter presenter = screen.picturePresenter;
        presenter.mClean = new JunkCleanManager(app);
        presenter.mClean.timeout(18000);
        presenter.startScanSimiPicture();
        long end = System.currentTimeMillis() + 10000;
        // Polls for the adapter, advancing the main looper by 100 ms per round, for up to 10 s.
        while (screen.simiPictureAdapter == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // A single group holds both pictures. The action button's 100.00B equals one picture's
        // length, so exactly one of the two is selected for deletion.
        assertEquals(1, screen.simiPictureAdapter.getItemCount());
        assertEquals("Delete (100.00B)", ((TextView) screen.findViewById(R.id.tv_simi_picture_action)).getText().toString());

        screen.findViewById(R.id.tv_simi_picture_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_confirm_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        // The deletion is waited for only after the result screen is opened, polling for up to 10
        // s.
        StartAppTest.open(result);
        end = System.currentTimeMillis() + 10000;
        while (second.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The earlier picture stays and the later one is the one deleted.
        assertTrue(first.exists());
        assertFalse(second.exists());
    }
}
