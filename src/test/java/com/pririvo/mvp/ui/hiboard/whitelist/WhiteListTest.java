/*
 * Checks, under Robolectric, that both whitelists are stored and change what later work sees. In
 * one test, the boost whitelist is toggled through BoostWhiteLIstActivity's presenter, and its
 * effect shows in TargetTaskFetcher's stoppable tasks. In the other, the clean whitelist is filled
 * from the junk-list dialog of CleanPresenter and emptied again from CleanWhiteListActivity. Each
 * result is read from a destroyed-and-rebuilt screen or a freshly built presenter, so it has to
 * come from stored state and not from one instance. Apps are installed with
 * HiboardUnifiedActivityTest.install before any screen is built.
 */
package com.pririvo.mvp.ui.hiboard.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.cleaner.TargetTaskFetcher;
import com.pririvo.mvp.model.entity.TaskInfo;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivityTest;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.AppCacheSizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanPresenter;
import com.pririvo.mvp.ui.hiboard.whitelist.boost.BoostWhiteLIstActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.clean.CleanWhiteListActivity;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;
import com.valrinor.filemanager.ui.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    /**
     * Collects the labels, not package names, of the tasks TargetTaskFetcher reports as stoppable.
     * It sorts them so assertions do not depend on the fetcher's order: with Notes and Chat
     * installed and nothing whitelisted, it yields [Chat, Notes].
     */
    private static List<String> stoppable(Application app) {
        List<String> names = new ArrayList<>();
        for (TaskInfo task : TargetTaskFetcher.getTaskCanbeStop(app)) {
            names.add(task.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void boostWhitelistIsKeptAndLeavesTheScan() {
        Application app = RuntimeEnvironment.getApplication();
        HiboardUnifiedActivityTest.install("com.example.notes", "Notes", 0);
        HiboardUnifiedActivityTest.install("com.example.chat", "Chat", 0);
        // setup() runs create, start and resume, so the presenter exists before the whitelist
        // change is sent to it.
        ActivityController<BoostWhiteLIstActivity> first = Robolectric.buildActivity(BoostWhiteLIstActivity.class).setup();
        // What the row's switch hands on when the user turns it on.
        first.get().mPresenter.onWhiteListChanged("com.example.notes", true);
        // The stoppable list is read only after the screen is destroyed, so the change must be
        // stored by then. Notes drops out and only Chat is left.
        first.pause().stop().destroy();
        assertEquals(Arrays.asList("Chat"), stoppable(app));

        // A second, fresh screen must load the stored package list, which shows the whitelist
        // outlived the first instance.
        ActivityController<BoostWhiteLIstActivity> second = Robolectric.buildActivity(BoostWhiteLIstActivity.class).setup();
        assertEquals(Arrays.asList("com.example.notes"), second.get().mPresenter.getWhiteListPkgs());
        second.get().mPresenter.onWhiteListChanged("com.example.notes", false);
        second.pause().stop().destroy();
        // Turning the switch off puts Notes back, leaving both labels in sorted order.
        assertEquals(Arrays.asList("Chat", "Notes"), stoppable(app));
    }

    @Test
    public void cleanWhitelistTakesAppsFromTheJunkListAndGivesThemBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HiboardUnifiedActivityTest.install("com.example.notes", "Notes", 0);
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = host.get();
        // The presenter is built on a live HomeActivity as its host, and the later checks build
        // new presenters on the same host.
        CleanPresenter presenter = new CleanPresenter(home);
        JunkGroup group = new JunkGroup("App cache");
        AppCacheSizeSelector notes = new AppCacheSizeSelector(app.getPackageManager(), "Notes");
        notes.setPkg("com.example.notes");
        group.addJunk(notes);
        // A long press on the app's row in the junk list.
        presenter.showWhiteLitsDialog(group, notes);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the positive button posted, so the group's children
        // are counted after it has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, group.getChildren().size());
        // The next scan's model skips it.
        assertEquals(Arrays.asList("com.example.notes"), new CleanPresenter(home).whitelistPkgs);

        ActivityController<CleanWhiteListActivity> list = Robolectric.buildActivity(CleanWhiteListActivity.class).setup();
        RecyclerView rows = list.get().findViewById(R.id.clean_whitelist_rv);
        // Rows arrive asynchronously. Each of at most 50 rounds sleeps 20 ms of real time for
        // off-thread work, then advances the main looper by 100 ms, and the loop stops as soon as
        // the RecyclerView has a child.
        for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View row = rows.getChildAt(0);
        assertTrue(StartAppTest.visibleTexts(row).contains("Notes"));
        // The removal need not show at once; the empty whitelist is checked only after this screen
        // is destroyed.
        row.findViewById(R.id.tv_item_whitelist_remove).performClick();
        // The info icon opens the guide, whose "don't show again" keeps Settings from opening it.
        list.get().findViewById(R.id.img_menu).performClick();
        // The guide is launched by intent, and building WhiteListGuideActivity from that same
        // intent is what lets the test press its button.
        Intent guide = shadowOf(list.get()).getNextStartedActivity();
        Robolectric.buildActivity(WhiteListGuideActivity.class, guide).setup().get().findViewById(R.id.tv_dont_show_again).performClick();
        assertFalse(Preferences.needShowWhiteListGuide(app));
        list.pause().stop().destroy();
        assertEquals(Collections.emptyList(), new CleanPresenter(home).whitelistPkgs);
        host.pause().stop().destroy();
    }
}
