/*
 * Checks that each category card on Home lists its files. Each file is made with a third argument
 * naming its kind. open presses back, taps a card and waits for a row the card must list. Image,
 * audio and video cards show folders, while the document, app and compressed cards show file
 * names. Downloads shows the public Download folder.
 */
package com.valrinor.filemanager.ui.base.v2;

import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.click;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.files;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Returns the fragment once the expected row appears; waitFor keeps polling until it does.
     */
    static BaseFileFragment open(HomeActivity home, int card, String expected) throws Exception {
        // Back is pressed before every card, including the first.
        home.onBackPressed();
        home.findViewById(card).performClick();
        waitFor(() -> files(home) != null && rows(files(home)).contains(expected));
        return files(home);
    }

    @Test
    public void categoriesListTheirFiles() throws Exception {
        FmTestSupport.setUp();
        file("DCIM/Camera/a.jpg", "a", "images");
        file("Pictures/b.png", "b", "images");
        file("Music/c.mp3", "c", "audio");
        file("Movies/d.mp4", "d", "video");
        file("Documents/e.pdf", "e", "file");
        file("Download/f.apk", "f", "file");
        file("Download/g.zip", "g", "file");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Images are listed by folder, so Camera and Pictures appear as rows.
        BaseFileFragment images = open(home, R.id.btn_image_home, "Camera");
        assertTrue(rows(images).contains("Pictures"));
        click(images, "Camera", 0);
        waitFor(() -> rows(images).contains("a.jpg"));
        // Inside Camera, a.jpg is the first row.
        assertEquals("a.jpg", rows(images).get(0));
        open(home, R.id.btn_audio_home, "Music");
        open(home, R.id.btn_video_home, "Movies");
        // These cards list the files themselves, so the wait is for a file name.
        open(home, R.id.btn_document_home, "e.pdf");
        open(home, R.id.btn_app_home, "f.apk");
        open(home, R.id.btn_compress_home, "g.zip");
        // Downloads browses the public Download folder
        File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "h.txt");
        download.getParentFile().mkdirs();
        download.createNewFile();
        open(home, R.id.btn_download_home, "h.txt");
    }
}
