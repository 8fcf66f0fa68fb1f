/*
 * Tests JunkCleanManager's similar-picture scan against picture rows put into a MediaStore
 * provider that the test registers, and tests SimilarScanTask's fingerprint and Hamming distance
 * helpers on a hand-made bitmap. The scan test fills the provider through picture, starts the scan
 * with a Recorder as its callback, and waits for one finish before reading the reported sets. The
 * fingerprint test needs no provider.
 */
package com.soldedor.similar;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.soldedor.task.JunkCleanManager;
import com.valrinor.filemanager.MediaStoreTestProvider;
import com.soldedor.task.Recorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimilarScanTaskTest {

    /**
     * The pictures of MediaStore, served from the table the test fills. It serves no thumbnails:
     * closing a file descriptor fails under this Robolectric set-up (java.io is not opened to it),
     * so every picture keeps fingerprint 0 here; the fingerprint has its own test below.
     */
    private MediaStoreTestProvider media;

    /**
     * Writes a 100-byte file under external storage and inserts an images row pointing at its
     * absolute path. The row's datetaken is stored as the text of the given time. The media field
     * must already hold a registered provider, so each test sets it before its first call here.
     */
    private void picture(int id, String path, String bucket, long takenTime) throws Exception {
        File file = Recorder.write(path, 100);
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_display_name", file.getName());
        row.put("_data", file.getAbsolutePath());
        row.put("bucket_display_name", bucket);
        row.put("_size", file.length());
        row.put("datetaken", String.valueOf(takenTime));
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void similarScanGroupsLookAlikePicturesTakenTogether() throws Exception {
        // Registered before any picture call, because picture inserts through this field.
        media = Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        picture(1, "DCIM/Camera/a.jpg", "Camera", 1000000);
        picture(2, "DCIM/Camera/b.jpg", "Camera", 1001000);
        picture(3, "Pictures/Screenshots/s.png", "Screenshots", 1002000);
        // c.jpg is taken far from the others (9000000 against 1000000 to 1002000), and s.png sits
        // in another bucket; the assertion below expects only a.jpg and b.jpg in the one set.
        picture(4, "DCIM/Camera/c.jpg", "Camera", 9000000);

        JunkCleanManager manager = new JunkCleanManager(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        manager.setSimilarScanCallBack(recorder);
        manager.startSimilarScan();
        // One finish callback ends the wait; await idles the main looper while it waits, so
        // callbacks posted there can run.
        recorder.await(1);

        List<PicSimilarInfo> sets = recorder.of(PicSimilarInfo.class);
        assertEquals(1, sets.size());
        List<String> names = new ArrayList<>();
        for (PicInfo picture : sets.get(0).getmList()) {
            // Each name carries " best" when isBest holds, so the one string checks both the order
            // of the set and which picture was picked.
            names.add(new File(picture.getPath()).getName() + (picture.isBest() ? " best" : ""));
        }
        assertEquals("[a.jpg best, b.jpg]", names.toString());
    }

    @Test
    public void fingerprintKeepsAllSixtyFourBits() {
        // An 8x8 bitmap whose left half (x from 0 to 3) is black and whose right half is white.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                bitmap.setPixel(x, y, x < 4 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        PicInfo info = new PicInfo("p", "0", "0", 1, 1);
        SimilarScanTask.computeFingerprint(bitmap, info);
        // The expected value has all 32 upper bits set, so a fingerprint of 0 (what every scanned
        // picture keeps here) differs from it in exactly 32 bits.
        assertEquals(0xFFFFFFFF00000000L, info.getmFingerPrint());
        assertEquals(32, SimilarScanTask.hammingDistance(0L, info.getmFingerPrint()));
    }
}
