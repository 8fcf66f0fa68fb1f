/*
 * Shared steps for the cloud tests. linkAndOpen registers the test content providers, links an
 * account through the accounts screen and opens DetailsCloudActivity for it. runStartedServices
 * plays the part of the system for the services the app starts: it takes each queued start intent,
 * creates or reuses a controller, and for an IntentService waits until it stops itself before
 * destroying it. runningServices holds the controllers across calls and is static, so tests clear
 * it first. Files serves contentUri Uris from local files, the way a document picker's Uri would
 * be read.
 */
package com.valrinor.filemanager.ui.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valrinor.filemanager.MediaStoreTestProvider;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.CloudApiCenter;
import com.valrinor.filemanager.database.AccountHelper;
import com.valrinor.filemanager.models.UserAccount;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared steps of the OneDrive and Box tests: link an account through the accounts screen, open it, and run the
 * transfer services the app starts, as the system would.
 */
public final class CloudTestSupport {

    /**
     * Static helpers only. No instances.
     */
    private CloudTestSupport() {
    }

    /** Idles the main looper until the condition holds (at most about 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries with a 50 ms sleep each give about 10 s plus the idle time. The last idle and
        // assert let a condition that turned true during the final sleep pass, and make a timeout
        // fail as an assertion instead of hanging.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Links an account of this type from the accounts screen and opens it: the provider's fragment. */
    public static DetailsCloudActivity linkAndOpen(String type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears controllers left by an earlier test so they are not reused for this one.
        runningServices.clear();
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Files.class, "test.files");
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        final CloudApiCenter center = (CloudApiCenter) cloud.cloudCenter;
        // login is only called once mBoxCenter has been set on the cloud center.
        waitFor(() -> center.mBoxCenter != null);
        center.login(type);
        waitFor(() -> cloud.listAccount != null && !cloud.listAccount.isEmpty());
        // The first stored account is taken, so the store is expected to hold just the account
        // linked here. Its type must match.
        UserAccount account = new AccountHelper(app).getAllUserAccount().get(0);
        assertTrue(type.equals(account.type));
        // A plain View given the row's id is passed to onItemClick, so that it takes the
        // account-row branch for position 0.
        android.view.View row = new android.view.View(cloud);
        row.setId(R.id.view_item_account);
        cloud.onItemClick(row, 0);
        Intent open = shadowOf(cloud).getNextStartedActivity();
        return Robolectric.buildActivity(DetailsCloudActivity.class, open).setup().get();
    }

    /**
     * Controllers are keyed by service class. A later start intent for a service that is still
     * running is delivered to the same instance, as on a device.
     */
    static final Map<Class<?>, ServiceController<? extends Service>> runningServices = new HashMap<>();

    /** Runs the services the app started, as the device would: an IntentService until it stops itself. */
    public static void runStartedServices() throws Exception {
        runStartedServices(() -> { });
    }

    /** The same, running duringTransfer once while each IntentService works. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Runnable duringTransfer) throws Exception {
        // Idling first lets the app queue the start intents it posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService consumes the queue. The loop also picks up services started while
        // earlier ones ran, and ends when the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Only the app's own services under com.valrinor.filemanager.services are run. Other
            // started intents are dropped.
            if (!type.getName().startsWith("com.valrinor.filemanager.services")) continue;
            ServiceController<? extends Service> controller = runningServices.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                runningServices.put(type, controller);
            }
            // The same intent is delivered with flags 0 and start id 1 on every call.
            controller.withIntent(intent).startCommand(0, 1);
            if (controller.get() instanceof IntentService) {
                Service service = controller.get();
                duringTransfer.run();
                // An IntentService works on its own thread, so completion is polled through
                // isStoppedBySelf. duringTransfer runs before this wait, while the work can still
                // be in progress.
                waitFor(() -> shadowOf(service).isStoppedBySelf());
                // A finished IntentService is destroyed and forgotten, so its next start creates a
                // fresh instance. Other services stay in the map.
                controller.destroy();
                runningServices.remove(type);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Writes the text to the file, making its folder. */
    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws Exception {
        // Reads the whole file as UTF-8, matching what write stores.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** In the folder picker the copy or move opened: opens the folder of this name, then taps OK. */
    public static void pickFolder(DetailsCloudActivity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The picker must already be showing among the activity's fragments. If several are
        // present, the last one found is used.
        CloudFolderPickerDialog picker = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudFolderPickerDialog) picker = (CloudFolderPickerDialog) fragment;
        }
        final CloudFolderPickerDialog dialog = picker;
        waitFor(() -> dialog.adapter != null && dialog.adapter.getItemCount() > 0);
        for (int i = 0; i < dialog.adapter.getItemCount(); i++) {
            // Every row with that exact name is clicked.
            if (dialog.adapter.getItemAtPosition(i).getName().equals(name)) dialog.adapter.clickListener.click(i);
        }
        // Waits until the breadcrumb shows the chosen folder before pressing OK, so the folder
        // picked is the one opened.
        waitFor(() -> dialog.stackPathView.getText().toString().endsWith("/" + name));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A content Uri for a local file, as a document picker hands one: content://test.files/path. */
    public static Uri contentUri(File file) {
        return Uri.parse("content://test.files" + file.getPath());
    }

    /** The provider behind contentUri: the file's name and content. */
    public static class Files extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort are ignored. Every query returns one row holding the
            // file's name and length.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            File file = new File(uri.getPath());
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Always opens read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups, inserts, deletes and updates are not served here: they return null or
            // 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
