/*
 * Runs CloudScanManager quick scans against a server started by CloudScanTestSupport, with two
 * extra apps installed, and records each listener callback in order. The first test checks the
 * event sequence and the result for each app; the second covers a timeout, a cancel, a missing key
 * and a stopped server. Resetting sInstance in setUp gives each test a new manager tied to that
 * test's server and settings.
 */
package com.pririvo.mvp.ui.hiboard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrovex.CloudScanTestSupport;
import com.zalrovex.cloudscan.CloudScanListener;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.DataUtils;
import com.zalrovex.data.Error;
import com.zalrovex.data.PkgInfo;
import com.zalrovex.database.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloudscan.CloudScanServer;

@RunWith(RobolectricTestRunner.class)
public class CloudScanManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudScanServer server;

    /** Records the callbacks, which must all come on the main thread. */
    static class Recorder extends CloudScanListener {
        final List<String> events = new ArrayList<>();
        final Map<String, AppInfo> progress = new HashMap<>();
        List<AppInfo> finished;
        /**
         * -1 means no error was reported.
         */
        int error = -1;

        private void add(String event) {
            // A callback off the main thread fails this assertion on the thread that delivered it.
            assertTrue(android.os.Looper.getMainLooper().isCurrentThread());
            events.add(event);
        }

        boolean ended() {
            return finished != null || error != -1 || events.contains("canceled");
        }

        @Override public void onScanStarted() { add("started"); }
        @Override public void onScanReady(int total, List<PkgInfo> pkgInfos) { add("ready " + total); }
        @Override public void onScanProgress(int current, int total, AppInfo appInfo) {
            add("progress " + current + "/" + total);
            progress.put(appInfo.getPackageName(), appInfo);
        }
        @Override public void onScanFinished(List<AppInfo> appInfos) { add("finished"); finished = appInfos; }
        @Override public void onScanCanceled() { add("canceled"); }
        @Override public void onScanInterrupt() { add("interrupt"); }
        @Override public void onScanError(int errorCode) { add("error"); error = errorCode; }
    }

    @Before
    public void setUp() throws Exception {
        server = CloudScanTestSupport.startServer(context);
        // Without this reset the singleton from an earlier test would keep its old state.
        CloudScanManager.sInstance = null;
        CloudScanTestSupport.installApp(context, "com.test.flagged", "flagged app");
        CloudScanTestSupport.installApp(context, "com.test.clean", "clean app");
    }

    @After
    public void tearDown() {
        CloudScanTestSupport.stopServer(server);
    }

    private Recorder scan() throws InterruptedException {
        final Recorder recorder = new Recorder();
        CloudScanManager.getInstance(context).runQuickScan(recorder);
        // Blocks until the scan finishes, fails or is canceled.
        CloudScanTestSupport.await(recorder::ended);
        return recorder;
    }

    @Test
    public void quickScanFindsTheFlaggedAppAndTheCleanOne() throws Exception {
        Recorder recorder = scan();

        // the app itself is installed too, and unknown to the server
        assertEquals("[started, ready 3, progress 1/3, progress 2/3, progress 3/3, finished]", recorder.events.toString());
        // The app under test is the third installed package and gets the name "Unknown".
        assertEquals("Unknown", recorder.progress.get(context.getPackageName()).getVirusName());
        AppInfo flagged = recorder.progress.get("com.test.flagged");
        // Scores and names come from the server's answers: 9 for the flagged app, 1 for the clean
        // one.
        assertEquals(9, flagged.getScore());
        assertEquals("Android.Trojan.FakeBank", flagged.getVirusName());
        assertEquals("Poses as a bank app to steal logins.", flagged.getSummary()[1]);
        AppInfo clean = recorder.progress.get("com.test.clean");
        assertEquals(1, clean.getScore());
        assertEquals("Android.Benign", clean.getVirusName());
        // The stored size of the clean app equals the length of the string installApp was given,
        // 9.
        assertEquals("clean app".length(), DBManager.getInstance(context).getDataSource().getPkgInfoByPkgName("com.test.clean").getPkgSize());
        // An AppResultInfo built from a package and score gives the package name back as its app
        // name.
        assertEquals("com.test.flagged", new AppResultInfo("com.test.flagged", 9).getAppName());
    }

    @Test
    public void errorsEndTheScan() throws Exception {
        // A socket timeout of 300 against a reply delayed 1000 ms makes the scan fail as
        // SERVER_NOT_AVAILABLE.
        DataUtils.saveIntValue(context, "client_socket_timeout", 300);
        server.delayMillis = 1000;
        assertEquals(Error.SERVER_NOT_AVAILABLE, scan().error);

        server.delayMillis = 0;
        Recorder canceled = new Recorder();
        CloudScanManager.getInstance(context).runQuickScan(canceled);
        // Cancel follows the start at once; "ready 3" may or may not arrive before it, so it is
        // removed before comparing.
        CloudScanManager.getInstance(context).cancelScan();
        CloudScanTestSupport.await(canceled::ended);
        assertEquals("[started, canceled]", canceled.events.toString().replace(", ready 3", ""));

        // With no API key the scan ends with INVALID_KEY before any server failure can occur.
        CloudScanTestSupport.setApiKey(context, null);
        assertEquals(Error.INVALID_KEY, scan().error);

        // The key is set again so the next failure can only come from the stopped server.
        CloudScanTestSupport.setApiKey(context, "placeholder-key");
        server.stop();
        assertEquals(Error.SERVER_NOT_AVAILABLE, scan().error);
    }
}
