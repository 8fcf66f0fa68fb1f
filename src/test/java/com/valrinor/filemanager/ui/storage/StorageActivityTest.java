package com.valrinor.filemanager.ui.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.valrinor.filemanager.MediaStoreTestProvider;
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
        MediaStoreTestProvider media = Robolectric.setupContentProvider(MediaStoreTestProvider.class, "media");
        for (File file : new File[]{big, small}) {
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            media.insert(Uri.parse("content://media/external/file"), row);
        }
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
