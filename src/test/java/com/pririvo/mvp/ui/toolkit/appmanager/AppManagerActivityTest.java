/*
 * Checks that AppManagerActivity lists installed packages sorted by label with their install days.
 * Selecting a row and pressing uninstall must start the system delete intent for that package.
 * After an AppUninstallEvent is posted on the default EventBus, the adapter drops the row.
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.app.event.AppUninstallEvent;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    /**
     * Registers a package with the shadow PackageManager, giving it a non-localized label and a
     * first-install time in epoch milliseconds. The list shows that time as a day string.
     */
    private static void install(String packageName, String label, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsInstalledAppsByNameAndUninstallsTheSelectedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install("com.test.zebra", "Zebra", 1599998400000L);
        install("com.test.apple", "apple", 1500033600000L);
        AppManagerActivity screen = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // The adapter appears only after an asynchronous load, so the loop runs the main looper
        // and sleeps until it is set, giving up after 10 s of real time.
        while (screen.mAdapter == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        RecyclerView list = screen.findViewById(R.id.appmanager_rv);
        // An explicit measure and layout at 1080 by 2000 px makes the RecyclerView create its row
        // views, so visibleTexts has children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Rows are sorted by label ignoring case. Plain String order would put "Zebra" before
        // "apple", and so would newest-first install order, so apple coming first shows the name
        // sort.
        List<String> texts = StartAppTest.visibleTexts(list);
        // Robolectric has no storage stats for a uid, so the sizes stay empty
        assertEquals(Arrays.asList("apple", "2017-07-14", "Zebra", "2020-09-13"), texts);

        // Child 1 is the Zebra row after that sort, so the delete intent must name com.test.zebra.
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.tv_uninstall_action).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.test.zebra", uninstall.getDataString());

        // The count is checked without idling the looper, so the row must already be gone when
        // post returns.
        EventBus.getDefault().post(new AppUninstallEvent("com.test.zebra"));
        assertEquals(1, screen.mAdapter.getItemCount());
    }
}
