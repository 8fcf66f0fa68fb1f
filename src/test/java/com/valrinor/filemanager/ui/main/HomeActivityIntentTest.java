/*
 * Checks how HomeActivity handles intents that open a file or folder. A folder hit picked on the
 * search screen arrives as ACTION_OPEN_FILE and lists that folder's contents. A path handed in
 * through KEY_PATH_FILE starts the deliver screen once, and not again when the activity is
 * recreated. Activities are started by hand from the intents the previous screen recorded, and
 * lists are awaited with waitForText because they fill in on background threads.
 */
package com.valrinor.filemanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.deliver.NotificationDeliverActivity;
import com.valrinor.filemanager.ui.search.SearchActivity;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** HomeActivity opens what the search screen asks for (a folder hit) through ACTION_OPEN_FILE. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityIntentTest {

    @Test
    public void searchFolderHitOpensTheFolderInHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Letters");
        // Folder with one known file, so a successful open shows up as that file's name appearing
        // in Home.
        assertTrue(folder.mkdirs() && new File(folder, "to-anna.txt").createNewFile());
        FileInfo hit = new FileInfo(folder.getPath(), folder.getName());
        List<FileInfo> hits = Collections.singletonList(hit);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The one folder is passed as both hit lists, so the first row of the results is that
        // folder.
        SearchActivity.startActivity(caller, Environment.getExternalStorageDirectory().getPath(), "folder", hits, hits, true);
        Activity search = StartAppTest.open(shadowOf(caller).getNextStartedActivity());

        RecyclerView results = search.findViewById(R.id.rv_list_search);
        results.getChildAt(0).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("ACTION_OPEN_FILE", next.getAction());
        Activity home = StartAppTest.open(next);
        assertEquals(HomeActivity.class, home.getClass());
        // The assertion message is the list of visible texts, so a failure shows what Home did
        // display; the second call returns at once if the name is already there.
        assertTrue(String.valueOf(waitForText(home, "to-anna.txt")), waitForText(home, "to-anna.txt").contains("to-anna.txt"));
    }

    @Test
    public void turningThePhoneDoesNotOpenTheNotifiedFileAgain() throws Exception {
        Application app = FmTestSupport.setUp();
        File file = FmTestSupport.file("Download/note.txt", "hi", null);
        Intent intent = new Intent(app, HomeActivity.class).putExtra("KEY_PATH_FILE", file.getPath());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        assertEquals(1, deliverScreensStarted(app));
        // recreate builds a new activity from the same intent, and the count of 0 shows the path
        // is not acted on twice.
        home.recreate();
        assertEquals(0, deliverScreensStarted(app));
    }

    /** How many screens for a notified file were started since the last call. */
    private static int deliverScreensStarted(Application app) {
        // Drains the application's queue of started activities, so each call counts only starts
        // since the previous call. Intents with no component are skipped.
        int count = 0;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(NotificationDeliverActivity.class.getName())) {
                count++;
            }
        }
        return count;
    }

    /** The visible texts of the activity once the text shows (the lists load on background threads), or after 10 s. */
    static List<String> waitForText(Activity activity, String text) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, idling the main looper each pass so results
        // posted from background threads are applied. It returns the last texts whether or not the
        // text appeared, leaving the check to the caller.
        List<String> texts = StartAppTest.visibleTexts(activity.getWindow().getDecorView());
        for (int i = 0; i < 200 && !texts.contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts = StartAppTest.visibleTexts(activity.getWindow().getDecorView());
        }
        return texts;
    }
}
