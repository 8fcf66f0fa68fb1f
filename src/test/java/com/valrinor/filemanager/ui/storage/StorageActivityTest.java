package com.valrinor.filemanager.ui.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.database.cache.DataCacheCenter;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    static File big = new File(Environment.getExternalStorageDirectory(), "movie.mkv");
    static File small = new File(Environment.getExternalStorageDirectory(), "note.mkv");

    /** MediaStore's files table holding the two files. */
    public static class MediaFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{1, big.getPath()});
            cursor.addRow(new Object[]{2, small.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void analyzerScansCachesAndOpensLargeFilesInHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageActivity storage = (StorageActivity) StartAppTest.open(new Intent(app, StorageActivity.class));
        for (int i = 0; i < 200 && DataCacheCenter.getStoreObjectFromCache(app, "PREF_NAME_STORE") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(DataCacheCenter.getStoreObjectFromCache(app, "PREF_NAME_STORE"));
        assertEquals(app.getString(R.string.lbl_total) + "0.00 GB", storage.tvTotalInternal.getText().toString());

        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(6L * 1024 * 1024);
        }
        assertTrue(small.createNewFile());
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        storage.llLargeFile.performClick();
        Intent large = shadowOf(storage).getNextStartedActivity();
        assertEquals("ACTION_LARGE", large.getAction());
        Activity home = StartAppTest.open(large);
        assertEquals(HomeActivity.class, home.getClass());
        List<String> texts = StartAppTest.visibleTexts(home.getWindow().getDecorView());
        for (int i = 0; i < 200 && !texts.contains("movie.mkv"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts = StartAppTest.visibleTexts(home.getWindow().getDecorView());
        }
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.txt_large_file)) && texts.contains("movie.mkv"));
        assertFalse(texts.contains("note.mkv"));
    }
}
