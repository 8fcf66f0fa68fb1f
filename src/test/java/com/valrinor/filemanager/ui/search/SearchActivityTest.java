package com.valrinor.filemanager.ui.search;

import static com.valrinor.filemanager.FmTestSupport.clickText;
import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.files;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchByNameAndOpenHits() throws Exception {
        FmTestSupport.setUp();
        file("Docs/report.txt", "r", null);
        File folder = file("Docs/Reports/old.txt", "o", null).getParentFile();
        file("Docs/other.txt", "x", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_internal_home).performClick();
        waitFor(() -> files(home) != null && StartAppTest.visibleTexts(files(home).recyclerView).contains("Docs"));
        FmTestSupport.clickText(files(home).recyclerView, "Docs");
        waitFor(() -> StartAppTest.visibleTexts(files(home).recyclerView).contains("other.txt"));
        files(home).onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        Intent start = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        ((EditText) search.findViewById(R.id.et_input_search)).setText("rep");
        waitFor(() -> !StartAppTest.visibleTexts(search.rvListSearch).contains("other.txt"));
        assertTrue(StartAppTest.visibleTexts(search.rvListSearch).contains("report.txt"));
        assertTrue(StartAppTest.visibleTexts(search.rvListSearch).contains("Reports"));

        clickText(search.rvListSearch, "Reports");
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(folder.getPath(), open.getStringExtra("KEY_PATH_FILE"));
        clickText(search.rvListSearch, "report.txt");
        assertEquals(TextEditorActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
