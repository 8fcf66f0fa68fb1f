/*
 * Drives the junk clean screen end to end on Robolectric's external storage. Tests write files,
 * scan with a JunkCleanManager handed to the presenter's model, expand groups, change checks, tap
 * clean, follow the result and guide screens, and check which files are deleted. Other tests cover
 * back during a clean and during a scan, a licence refusal served by a local HTTP server, and the
 * size the exit dialog hands to the screen.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.activity.finishguide.FinishGuideActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.view.CleanView;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.ui.dialog.ExitDialog;
import com.pririvo.mvp.ui.dialog.ScanExitDialog;
import com.pririvo.mvp.ui.hiboard.base.ProgressState;
import com.soldedor.standin.LicenceServer;
import com.soldedor.task.JunkCleanManager;
import com.sun.net.httpserver.HttpServer;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A mounted state is needed for the scan to read external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * Writes size zero bytes at path under the storage root, creating parent folders.
     */
    private File write(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Polls for up to 20 s of wall time, idling the main looper and sleeping 10 ms between checks;
     * it returns quietly on timeout, so callers assert afterwards.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The row showing the text, with the list laid out tall enough to show every row. */
    private static View row(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartAppTest.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + StartAppTest.visibleTexts(list));
    }

    /** The screen with its presenter scanning on the client SoldeDor.init hands to CleanModel's onSuccess. */
    private CleanActivity scanningScreen() {
        CleanActivity screen = Robolectric.buildActivity(CleanActivity.class, new Intent(app, CleanActivity.class)).setup().get();
        // come_from is set after setup, before the presenter starts.
        screen.come_from = "notification";
        CleanPresenter presenter = new CleanPresenter(screen);
        JunkCleanManager clean = new JunkCleanManager(app);
        // 3 * 60 * 1000 = 180,000 ms.
        clean.timeout(3 * 60 * 1000);
        ((CleanModel) presenter.mModel).mClean = clean;
        presenter.start();
        return screen;
    }

    /** Installs com.whatsapp, an app whose cache the rule database knows. */
    private void installWhatsapp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
    }

    @Test
    public void scanListsTheJunkAndCleanRemovesTheCheckedItemsOnly() throws Exception {
        installWhatsapp();
        // The folder is kept, not the file, because deleting the whole cache folder is expected.
        File cache = write("Android/data/com.whatsapp/cache/c.bin", 300).getParentFile();
        // Sizes 10, 40 and 20 make each group show its own size in the list.
        File apk = write("Download/old.apk", 10);
        File log = write("Download/deep/run.log", 20);
        File tmp = write("x.tmp", 40);

        CleanActivity screen = scanningScreen();
        await(() -> screen.currentState == ProgressState.SCAN_RESULT);

        RecyclerView list = screen.findViewById(R.id.expandListView);
        for (String group : new String[]{"App cache", "Obsolete APK files", "Temporary files", "Log files", "Ad caches"}) {
            row(list, group).performClick(); // expands the group
        }
        // Laying the list out again after the expansions makes the rows below them visible.
        row(list, "App cache");
        // the first clean also shows the code's own "Temp Cache" entry, with no file behind it
        assertEquals("[App cache, 300.00B, com.whatsapp, 300.00B, Cache, 300.00B, Obsolete APK files, 10.00B, old.apk, 10.00B, "
                + "Temporary files, 40.00B, x.tmp, 40.00B, Log files, 20.00B, run.log, 20.00B, Ad caches, 2.10GB, Temp Cache, 2.10GB]",
                StartAppTest.visibleTexts(list).toString());
        // Unchecked here, x.tmp must survive the clean.
        row(list, "x.tmp").performClick(); // unchecks it
        row(list, "Cache").performClick(); // a deep cache folder starts unchecked
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.oneKeyButton).performClick();
        // Two seconds of looper time let the clean start the result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());

        CleanResultActivity resultScreen = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        // the size counts up (Robolectric's frame clock ends the animation at once, so its middle is set)
        long size = result.getLongExtra("size", 0);
        // At half the run the animated value is half the size; a delta of 1 allows rounding, e.g.
        // an odd size of 2,254,857,831 halves to 1,127,428,915 by integer division but may round
        // up in the animator.
        resultScreen.animator.setCurrentFraction(0.5f);
        assertEquals(size / 2, (long) resultScreen.animator.getAnimatedValue(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the balls, placed outside the view, have flown into it
        CleanView.Ball ball = resultScreen.mCleanView.mBalls.get(0);
        // Each offset from the center is smaller than the center coordinate itself, so the ball
        // lies inside the view's bounds.
        assertTrue(Math.abs(ball.centerX - resultScreen.mCleanView.mCenterPoint.x) < resultScreen.mCleanView.mCenterPoint.x);
        assertTrue(Math.abs(ball.centerY - resultScreen.mCleanView.mCenterPoint.y) < resultScreen.mCleanView.mCenterPoint.y);
        Intent guide = shadowOf(resultScreen).getNextStartedActivity();
        assertEquals(FinishGuideActivity.class.getName(), guide.getComponent().getClassName());
        // A clean finishes with type 0.
        assertEquals(0, guide.getIntExtra("type", -1));
        assertTrue(StartAppTest.visibleTexts(StartAppTest.open(guide).getWindow().getDecorView()).contains("2.10 GB of junk cleaned"));
        // Deletion runs in the background, so the files are awaited.
        await(() -> !apk.exists() && !log.exists() && !cache.exists());
        assertFalse(apk.exists());
        assertFalse(log.exists());
        assertFalse(cache.exists());
        assertTrue(tmp.exists());
    }

    @Test
    public void untickedGroupKeepsItsFilesAndTickedAppLosesItsCache() throws Exception {
        installWhatsapp();
        File cache = write("Android/data/com.whatsapp/cache/c.bin", 300).getParentFile();
        File tmp = write("x.tmp", 40);

        CleanActivity screen = scanningScreen();
        await(() -> screen.currentState == ProgressState.SCAN_RESULT);

        RecyclerView list = screen.findViewById(R.id.expandListView);
        row(list, "App cache").performClick(); // expands the group
        row(list, "com.whatsapp").performClick(); // ticks the app, and with it its (deep) cache folder
        // The group's own checkbox is clicked, since a click on the row only expands it.
        row(list, "Temporary files").findViewById(R.id.checkedBox).performClick(); // unticks the whole group
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.oneKeyButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(CleanResultActivity.class, result).setup();
        await(() -> !cache.exists());
        assertFalse(cache.exists());
        // Temporary files were unticked as a group, so x.tmp stays while the ticked app's cache
        // goes.
        assertTrue(tmp.exists());
    }

    @Test
    public void backDuringTheCleanAndStayingStillCleans() throws Exception {
        File apk = write("Download/stayed.apk", 10);
        CleanActivity screen = scanningScreen();
        await(() -> screen.currentState == ProgressState.SCAN_RESULT);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.oneKeyButton).performClick();
        screen.onBackPressed(); // asks while the clean runs
        // The left button keeps the clean going, so the result screen still starts and the file is
        // removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_left_actioin).performClick(); // stays
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(CleanResultActivity.class, result).setup();
        await(() -> !apk.exists());
        assertFalse(apk.exists());
    }

    @Test
    public void licenceRefusalEndsTheScanWithNothingFound() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported so the licence check is made over the network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Port 0 takes any free port; the system property points verification at this server,
        // which finally stops even if the wait times out.
        HttpServer server = LicenceServer.start(0);
        System.setProperty("soldedor.verifyUrl", LicenceServer.verifyUrl(server));
        CleanActivity screen;
        try {
            screen = Robolectric.buildActivity(CleanActivity.class,
                    new Intent(app, CleanActivity.class).putExtra("come_from", "home")).setup().get();
            await(() -> screen.mHadScanCompleted);
        } finally {
            server.stop(0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The scan ends without results: the state stays SCANING, but the button is enabled, the
        // progress bar hidden and the warning shown.
        assertEquals(ProgressState.SCANING, screen.currentState);
        assertTrue(screen.findViewById(R.id.oneKeyButton).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_warning).getVisibility());
    }

    @Test
    public void backDuringTheScanAsksBeforeLeaving() throws Exception {
        CleanActivity screen = scanningScreen();
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScanExitDialog);
        // The left button only closes the dialog; the screen stays.
        dialog.findViewById(R.id.tv_dialog_left_actioin).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // The right button leaves the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right_actioin).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitDialogHandsItsSizeUnderTheNameTheScreenReads() {
        Preferences.setCleanCounts(app); // after a first clean the exit offer shows a size of its own
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is opened with type 1 over a bare activity, which records the start.
        ExitDialog dialog = new ExitDialog(home, 1);
        dialog.show();
        dialog.findViewById(R.id.tv_dialog_exit_rightaction).performClick();
        Intent clean = shadowOf(home).getNextStartedActivity();
        assertEquals(CleanActivity.class.getName(), clean.getComponent().getClassName());
        assertTrue(dialog.totalRandomSize > 0);
        // The size the dialog shows is passed on to the clean screen under random_cleansize.
        assertEquals(dialog.totalRandomSize, clean.getLongExtra("random_cleansize", 0));
    }
}
