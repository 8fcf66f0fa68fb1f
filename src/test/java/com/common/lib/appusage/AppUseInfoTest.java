/*
 * Robolectric tests of the usage counters. Each test starts the SDK and registers the Firebase
 * back end so its sends appear in the event log, then drives AppUseInfo or FunctionRecord and
 * compares stored counts, callbacks and logged sends. The first test calls SdkTestSupport.start
 * again to check that a second init reads back the stored values and sends no daily event twice on
 * one day. The other tests cover active reports tied to resumed activities, per-function use
 * counts with listeners, and a referrer arriving by broadcast.
 */
package com.common.lib.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.common.lib.SdkTestSupport;
import com.common.lib.statistical.StatisticalManager;
import com.common.lib.statistical.firebase.FirebaseEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUseInfoTest {

    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
        // Without a registered back end no send lines would be logged, and firebaseSends would
        // always come back empty.
        StatisticalManager.getInstance().addEventAble(FirebaseEvent.getInstance());
        ShadowLog.clear();
    }

    /**
     * Joins the event names of the "Send" log lines under the event tag, each followed by ';'. A
     * message ending "Name:universal_alive" yields "universal_alive;". Lines for held events start
     * with "UnSend" and are skipped.
     */
    private static String firebaseSends() {
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticalManager.EVENT_LOG_TAG)) {
            if (item.msg.startsWith("Send")) {
                sent.append(item.msg.replaceAll(".*Name:", "")).append(';');
            }
        }
        return sent.toString();
    }

    @Test
    public void countersAndDailyEventsSurviveARestart() {
        final List<String> changes = new ArrayList<>();
        AppUseInfo info = AppUseInfo.getInstance().setUseCallback(new com.common.lib.appusage.adapter.UseCallbackAdapter() {
            @Override
            public void onUseDayCountChange(android.content.Context context, long preValue, long currentValue) {
                changes.add(preValue + ">" + currentValue);
            }
        });
        info.init();
        assertTrue(firebaseSends(), firebaseSends().startsWith("universal_alive;"));
        assertEquals(1, info.getAliveDayCount());
        assertEquals(1, info.getInstallDayCount());

        info.addOpenCount();
        info.addOpenCount();
        // The argument goes to the lifetime value: the show count rises by one while getAdAllLtv
        // becomes 3.0.
        info.addAdShowCount(3);
        info.addAdClickCount();
        info.addUseDay();
        info.addUseDay();
        assertEquals(2, info.getOpenCount());
        assertEquals(1, info.getAdShowCount());
        assertEquals(1, info.getAdClickCount());
        assertEquals(3.0, info.getAdAllLtv(), 0);
        assertEquals(1, info.getUseDayCount());
        assertEquals(1, info.getNowMaxContinuousUseDayCount());
        // Two addUseDay calls on the same day count as one day, so the callback fires once, from 0
        // to 1.
        assertEquals("[0>1]", changes.toString());

        // The next start reads back what the first one stored, longs included.
        SdkTestSupport.start();
        ShadowLog.clear();
        info = AppUseInfo.getInstance();
        info.init();
        info.addUseDay();
        info.addAdShowCount();
        assertEquals(2, info.getOpenCount());
        assertEquals(2, info.getAdShowCount());
        assertEquals(1, info.getUseDayCount());
        assertEquals(1, info.getHistoryMaxContinuousUseDayCount());
        assertEquals(1, info.getAliveDayCount());
        // The stored alive day still holds on the second init, so universal_alive is not sent
        // again that day.
        assertEquals("", firebaseSends());
    }

    @Test
    public void activeReportFollowsResumedActivities() {
        AppUseInfo info = AppUseInfo.getInstance();
        info.init();
        // Started before the activities exist so that their resumes are counted; the log is
        // cleared afterwards so only activity-driven sends remain.
        info.startWork(AppUseInfo.COMMAND_DAILY_ACTIVE_REPORT);
        ShadowLog.clear();
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("universal_active map:{activedays=1};universal_active map:{activedays=1};", firebaseSends());
        assertEquals(1, info.getActiveDayCount());
        // Each of the two activities counts toward the today and lifetime totals, while the active
        // day count stays 1.
        assertEquals(2, info.getActiveTodayCount());
        assertEquals(2, info.getActiveLifeCount());
    }

    @Test
    public void functionUsesAreCountedAndReported() {
        final List<String> reports = new ArrayList<>();
        FunctionRecord record = FunctionRecord.getInstance();
        record.registerFunctionRecordChange("junk_clean", new FunctionRecord.OnFunctionRecordChange() {
            @Override
            public void onChange(String functionName, long useDayBefore, long useDayAfter, long todayUseCountBefore,
                                 long todayUseCountAfter, long liveUseCountBefore, long liveUseCountAfter) {
                reports.add(functionName + " day " + useDayAfter + " today " + todayUseCountAfter + " life " + liveUseCountAfter);
                if (todayUseCountAfter == 2) {
                    // a listener may unregister itself while it is being told
                    FunctionRecord.getInstance().unregisterFunctionRecordChange(functionName, this);
                }
            }
        });
        record.useFunction("junk_clean");
        record.useFunction("junk_clean");
        // Listener calls are delivered through the main looper, so the first two reports arrive
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        record.useFunction("junk_clean");
        record.useFunction("boost");
        shadowOf(Looper.getMainLooper()).idle();
        // The third junk_clean use is not reported because the listener removed itself at today
        // count 2. boost has no listener, yet its use day is still recorded.
        assertEquals("[junk_clean day 1 today 1 life 1, junk_clean day 1 today 2 life 2]", reports.toString());
        assertEquals(3, record.getLifeUseCount("junk_clean"));
        assertEquals(1, record.getUseDay("boost"));
    }

    @Test
    public void installReferrerIsStoredAndSentOnce() {
        AppUseInfo info = AppUseInfo.getInstance();
        info.init();
        app.sendBroadcast(new Intent(ReferrerReceiver.REFERRER_RECEIVER).putExtra("referrer", "utm_source=notes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=notes", info.getReferrer());
        ShadowLog.clear();
        info.sendReferrer();
        // The second call sends nothing, so the referrer event goes out only once.
        info.sendReferrer();
        assertEquals("analysis_referrer map:{referrer=utm_source=notes};", firebaseSends());
    }
}
