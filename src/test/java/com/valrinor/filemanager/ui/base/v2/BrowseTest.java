/*
 * Browses internal storage through HomeActivity and its BaseFileFragment. It also holds the static
 * helpers the other list tests import. The helpers find rows by their visible texts among the
 * RecyclerView's attached children, so only rows currently laid out can be clicked. Listing loads
 * asynchronously, so each step waits for the expected rows. The test walks one fragment through
 * opening a folder, sorting, the grid and list views, going up, hidden files and the home button.
 */
package com.valrinor.filemanager.ui.base.v2;

import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.FmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.SettingHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    static List<String> texts(HomeActivity home) {
        return StartAppTest.visibleTexts(home.getWindow().getDecorView());
    }

    public static BaseFileFragment files(HomeActivity home) {
        // Reads Home's listener field as the file list; it is null before a list opens, which is
        // why callers wait for it to be non-null.
        return (BaseFileFragment) home.baseFileFragmentActionListener;
    }

    /** Clicks the list row showing this name. */
    public static void click(BaseFileFragment fragment, String name, int viewId) {
        RecyclerView list = fragment.recyclerView;
        // Only attached child views are scanned, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (StartAppTest.visibleTexts(row).contains(name)) {
                (viewId == 0 ? row : row.findViewById(viewId)).performClick();
                return;
            }
        }
        // The failure message lists the texts that were visible.
        throw new AssertionError(name + " not in " + StartAppTest.visibleTexts(list));
    }

    /** Opens the row's popup ("more" icon), or with a null name the options' "more" popup, and taps a visible item. */
    public static void popup(BaseFileFragment fragment, String name, int itemId) {
        if (name == null) {
            // A null name opens the toolbar's more_selected popup instead of a row's.
            fragment.onOptionsItemSelected(new RoboMenuItem(R.id.more_selected));
        } else {
            click(fragment, name, R.id.item_more_option);
        }
        Menu menu = fragment.actionMenuFileCenter.popupMenu.getMenu();
        // Asserts the item is visible before acting, so an item hidden for this selection fails
        // the test.
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        // Lets the action's posted main-thread work run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(BaseFileFragment fragment) {
        return StartAppTest.visibleTexts(fragment.recyclerView);
    }

    /** Opens internal storage from Home, then its Docs folder, once a.txt is listed there: the file list. */
    static BaseFileFragment openDocs(HomeActivity home) throws Exception {
        home.findViewById(R.id.ll_internal_home).performClick();
        waitFor(() -> files(home) != null && rows(files(home)).contains("Docs"));
        BaseFileFragment fragment = files(home);
        click(fragment, "Docs", 0);
        waitFor(() -> rows(fragment).contains("a.txt"));
        return fragment;
    }

    @Test
    public void browseInternalStorage() throws Exception {
        // FmTestSupport.setUp runs before any file is created.
        FmTestSupport.setUp();
        file("Docs/big.txt", "hello world", null);
        file("Docs/a.txt", "hi", null);
        file("Docs/Inner/deep.txt", "deep", null);
        file(".hidden/x.txt", "x", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_internal_home).performClick();
        waitFor(() -> files(home) != null && texts(home).contains("Docs"));
        BaseFileFragment fragment = files(home);
        // By default the dot-folder is left out of the list.
        assertFalse(rows(fragment).contains(".hidden"));
        click(fragment, "Docs", 0);
        waitFor(() -> rows(fragment).contains("a.txt"));
        // breadcrumb, names first (folders, then files by name, ascending)
        assertEquals("[Internal storage, Docs]", StartAppTest.visibleTexts(fragment.currentPathView.stackPathsRecyclerView).toString());
        List<String> rows = rows(fragment);
        // Folders come first, so Inner is above a.txt, and a.txt is above big.txt by name.
        assertTrue(rows.indexOf("Inner") < rows.indexOf("a.txt") && rows.indexOf("a.txt") < rows.indexOf("big.txt"));

        // sort by size, descending
        popup(fragment, null, R.id.action_sort_file);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.rd_Size)).setChecked(true);
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FmTestSupport.settle();
        rows = rows(fragment);
        // big.txt holds 11 bytes and a.txt holds 2, so a descending size sort puts big.txt first.
        assertTrue(rows.toString(), rows.indexOf("big.txt") < rows.indexOf("a.txt"));

        // grid, then list again
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_grid));
        assertTrue(fragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_list));
        assertFalse(fragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        // up to the parent, hidden files shown after a pull to refresh
        fragment.currentPathView.buttonBack.performClick();
        waitFor(() -> rows(fragment).contains("Docs") && !rows(fragment).contains("a.txt"));
        SettingHelper.setHiddenFile(home, true);
        // Sets the refresh spinner by hand, as a pull would; once refreshData reloads the list,
        // the spinner must be off.
        fragment.refreshLayout.setRefreshing(true);
        fragment.refreshData();
        waitFor(() -> rows(fragment).contains(".hidden"));
        assertFalse(fragment.refreshLayout.isRefreshing());

        // home button
        fragment.currentPathView.buttonHome.performClick();
        FmTestSupport.settle();
        // Home's fragment is looked up by its tag as written, " FG_HOME" with a leading space.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(" FG_HOME"));
    }
}
