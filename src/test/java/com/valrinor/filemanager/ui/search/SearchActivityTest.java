/*
 * Checks the search screen started from a folder's menu. searchInDocs seeds a Docs folder, browses
 * into it from HomeActivity and returns the intent the search menu item starts, and each test
 * builds SearchActivity from that intent. Typed text filters the folder's entries. Hits open
 * either HomeActivity at the folder or the text editor, and searching still works after the screen
 * is recreated.
 */
package com.valrinor.filemanager.ui.search;

import static com.valrinor.filemanager.FmTestSupport.clickText;
import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.files;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Opens the search from the Docs folder's menu and hands back the intent that starts it. */
    private static Intent searchInDocs() throws Exception {
        FmTestSupport.setUp();
        file("Docs/report.txt", "r", null);
        file("Docs/Reports/old.txt", "o", null);
        file("Docs/other.txt", "x", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_internal_home).performClick();
        // The list loads on a background thread, so the test waits for Docs before clicking it,
        // then for other.txt so the search starts inside the loaded folder.
        waitFor(() -> files(home) != null && StartAppTest.visibleTexts(files(home).recyclerView).contains("Docs"));
        FmTestSupport.clickText(files(home).recyclerView, "Docs");
        waitFor(() -> StartAppTest.visibleTexts(files(home).recyclerView).contains("other.txt"));
        files(home).onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void searchByNameAndOpenHits() throws Exception {
        Intent start = searchInDocs();
        File folder = new File(Environment.getExternalStorageDirectory(), "Docs/Reports");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        ((EditText) search.findViewById(R.id.et_input_search)).setText("rep");
        // Waiting for other.txt to disappear shows the filter has run. Both report.txt and the
        // folder Reports must then be listed, and Reports matches rep only if case is ignored.
        waitFor(() -> !StartAppTest.visibleTexts(search.rvListSearch).contains("other.txt"));
        assertTrue(StartAppTest.visibleTexts(search.rvListSearch).contains("report.txt"));
        assertTrue(StartAppTest.visibleTexts(search.rvListSearch).contains("Reports"));

        // A folder hit starts HomeActivity with the folder's path in KEY_PATH_FILE, while a text
        // file hit starts the editor.
        clickText(search.rvListSearch, "Reports");
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(folder.getPath(), open.getStringExtra("KEY_PATH_FILE"));
        clickText(search.rvListSearch, "report.txt");
        assertEquals(TextEditorActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningThePhoneKeepsTheSearchWorking() throws Exception {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, searchInDocs()).setup();
        // recreate rebuilds the activity from the same intent, and the wait on the progress bar
        // lets the rebuilt screen finish loading before text is typed.
        screen.recreate();
        SearchActivity search = screen.get();
        waitFor(() -> search.progressBarSearch.getVisibility() != View.VISIBLE);
        ((EditText) search.findViewById(R.id.et_input_search)).setText("rep");
        waitFor(() -> StartAppTest.visibleTexts(search.rvListSearch).contains("report.txt"));
        assertTrue(StartAppTest.visibleTexts(search.rvListSearch).contains("Reports"));
    }
}
