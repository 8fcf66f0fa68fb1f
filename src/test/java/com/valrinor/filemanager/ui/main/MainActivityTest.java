/*
 * Covers MainActivity's drawer items and the InternalFragment browser it can host, plus the
 * favorites screen inside HomeActivity. Each test grants storage permissions, opens its activity
 * through StartAppTest.open and drives it through clicks or direct calls. It then checks the
 * started activity, dialog, toast or shown texts. Lists are awaited with
 * HomeActivityIntentTest.waitForText or a polling loop because they load on background threads.
 */
package com.valrinor.filemanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragment;
import com.valrinor.filemanager.ui.main.favorites.FavoriteModelNew;
import com.valrinor.filemanager.ui.main.favorites.FavoritePickerFragment;
import com.valrinor.filemanager.ui.main.internals.InternalFragment;
import com.valrinor.filemanager.ui.storage.StorageActivity;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old shell (drawer, recovery e-mail, the old internal browser) and the favorites screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerOpensTheAnalyzerAndStoresTheRecoveryEmail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) StartAppTest.open(new Intent(app, MainActivity.class));

        main.findViewById(R.id.ll_store_settings).performClick();
        // Lets main-thread work posted with up to a second's delay run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(StorageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ll_recover_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A press with the field empty only shows the enter-email toast. The second press, with an
        // address typed in, stores it and shows it in the drawer's settings text.
        dialog.findViewById(R.id.btn_change_recover).performClick();
        assertEquals(app.getString(R.string.msg_enter_email), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("anna@mail.example");
        dialog.findViewById(R.id.btn_change_recover).performClick();
        assertEquals("anna@mail.example", ((TextView) main.findViewById(R.id.tv_email_settings)).getText().toString());
    }

    @Test
    public void oldInternalBrowserListsTheFolderItIsGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The folder gets one known file name that the listing can be waited on for.
        assertTrue(folder.mkdirs() && new File(folder, "beach.jpg").createNewFile());
        MainActivity main = (MainActivity) StartAppTest.open(new Intent(app, MainActivity.class));
        // As BaseFragment.pushCurrentPathInternalOrSdcard hands a folder on.
        InternalFragment browser = new InternalFragment();
        Bundle bundle = new Bundle();
        bundle.putString(" KEY_PATH_FOLDER", folder.getPath());
        browser.setArguments(bundle);
        // The folder reaches the browser only through its arguments, and success shows up as the
        // file name appearing in the activity.
        main.pushFragment(browser, true, null);
        assertTrue(HomeActivityIntentTest.waitForText(main, "beach.jpg").contains("beach.jpg"));
    }

    @Test
    public void favoritesAreEmptyAndTheirNewButtonOpensThePickerAtTheStorageRoots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = (HomeActivity) StartAppTest.open(new Intent(app, HomeActivity.class));
        // Showing the favorites root with no favorites stored brings up the empty-list text.
        home.updateContent(FavoriteModelNew.rootFolder());
        assertTrue(HomeActivityIntentTest.waitForText(home, app.getString(R.string.txt_no_files)).contains(app.getString(R.string.txt_no_files)));

        // The favorites fragment and the picker are looked up by tags equal to their label
        // strings.
        BaseFileFragment favorites = (BaseFileFragment) home.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.lbl_favorites));
        favorites.buttonNew.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FavoritePickerFragment picker = (FavoritePickerFragment) home.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.lbl_add_file_to_favorite));
        // Polls up to 200 x 50 ms = 10 s until the picker's list is visible, idling the main
        // looper each pass so the background load can post its result.
        for (int i = 0; i < 200 && picker.recyclerView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The picker starts at the storage roots, with the internal path as the first entry.
        assertEquals(Utils.getInternalPath(), picker.presenter.getCurrentData().get(0).getPath());
    }
}
