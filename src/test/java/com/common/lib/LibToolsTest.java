/*
 * Robolectric tests of the common library: global config values and their change listeners, the
 * log switch broadcast, the device id, screen state listeners, the time ticker and the thread
 * dispatcher. Each test first resets the SDK's static singletons through SdkTestSupport.start.
 * Callbacks record themselves as strings in events, and each test compares the list's printed
 * form; where callbacks come from other threads, SdkTestSupport.waitFor polls an eventCount
 * condition while running the main looper.
 */
package com.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.common.lib.config.GlobalConfig;
import com.common.lib.config.GlobalLog;
import com.common.lib.config.GlobalLogReceiver;
import com.common.lib.device.DeviceId;
import com.common.lib.screen.OnScreenStatusListener;
import com.common.lib.screen.ScreenStatusManager;
import com.common.lib.thread.ThreadDispatcher;
import com.common.lib.ticker.TimeTickerManager;
import com.common.lib.tools.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LibToolsTest {

    private Application app;
    /**
     * Copy-on-write because the dispatcher test adds from a worker thread while the test thread
     * reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
    }

    private Callable<Boolean> eventCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least, not exactly, so an extra event ends the wait instead of letting it
                // time out.
                return events.size() >= count;
            }
        };
    }

    @Test
    public void globalConfigSharesValuesAndTheLogSwitchFollowsItsBroadcast() {
        assertSame(app, GlobalConfig.getInstance().getGlobalContext());
        GlobalConfig.getInstance().registerGlobalConfigChangeListener(GlobalConfig.KEY_REFERRER,
                new GlobalConfig.OnGlobalConfigChangeListener<String>() {
                    @Override
                    public void onChange(String key, String oldValue, String newValue) {
                        events.add(oldValue + ">" + newValue);
                    }
                });
        // Each set returns the config, so calls chain; the listener sees null as the old value on
        // the first set, giving "null>a", then "a>b".
        GlobalConfig.getInstance().setGlobalConfig(GlobalConfig.KEY_REFERRER, "a").setGlobalConfig(GlobalConfig.KEY_REFERRER, "b");
        assertEquals("[null>a, a>b]", events.toString());
        assertEquals("b", GlobalConfig.getInstance().<String>getGlobalConfig(GlobalConfig.KEY_REFERRER));

        // Idling the main looper delivers the broadcast; the debug value turns mOpenLog on and any
        // other value, here "release", turns it off.
        app.sendBroadcast(new Intent(GlobalLogReceiver.ACTION).putExtra(GlobalLogReceiver.KEY, GlobalLogReceiver.VALUE_DEBUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalLog.log().mOpenLog);
        app.sendBroadcast(new Intent(GlobalLogReceiver.ACTION).putExtra(GlobalLogReceiver.KEY, "release"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalLog.log().mOpenLog);
    }

    @Test
    public void deviceIdComesFromTheAndroidIdAndIsKept() {
        // Clearing both static caches makes getDeviceId compute the id from the ANDROID_ID set
        // below.
        DeviceId.DEVICE_ID = null;
        DeviceId.DEVICE_ANDROIDID = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String id = DeviceId.getDeviceId(app);
        // The id is "Z", then the MD5 of the android id, then "11".
        assertEquals("Z" + MD5Util.MD5("a1b2c3") + "11", id);

        // Only DEVICE_ID is cleared, so the recomputed id still uses the cached android id and
        // ignores the new setting "other".
        DeviceId.DEVICE_ID = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals(id, DeviceId.getDeviceId(app));
    }

    @Test
    public void screenListenersHearScreenOffAndUnlock() throws Exception {
        ScreenStatusManager.getInstance().addScreenStatusListener(new OnScreenStatusListener() {
            @Override
            public void onScreenOn(Context context) {
                events.add("on");
            }

            @Override
            public void onScreenOff(Context context) {
                events.add("off");
            }
        });
        // Screen off then user present must reach the listener as off then on, so unlocking counts
        // as screen on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        SdkTestSupport.waitFor(eventCount(2));
        assertEquals("[off, on]", events.toString());
    }

    @Test
    public void tickerRunsEachTaskOncePerInterval() throws Exception {
        // The first check for a key in a day is true and marks it, so the second is false.
        assertTrue(TimeTickerManager.isNewDay(app, "report"));
        assertFalse(TimeTickerManager.isNewDay(app, "report"));

        TimeTickerManager ticker = TimeTickerManager.getInstance();
        // Both tasks run once on registration with a count of -1; the tick broadcast then runs
        // only the task with interval 0, with count 1, because an hour has not passed for the
        // hourly one.
        ticker.registerTimeTicker(app, new TimeTickerManager.AbsTimeTickerRunnable(app, "hourly", false, true, TimeTickerManager.ONE_HOUR) {
            @Override
            public boolean onPerform(Context context, int updateCountInDay) {
                events.add("hourly " + updateCountInDay);
                return true;
            }
        });
        ticker.registerTimeTicker(app, new TimeTickerManager.AbsTimeTickerRunnable(app, "always", false, true, 0) {
            @Override
            public boolean onPerform(Context context, int updateCountInDay) {
                events.add("always " + updateCountInDay);
                return true;
            }
        });
        SdkTestSupport.waitFor(eventCount(2));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        SdkTestSupport.waitFor(eventCount(3));
        assertEquals("[hourly -1, always -1, always 1]", events.toString());
    }

    @Test
    public void dispatcherMovesWorkOffAndBackOnTheMainThread() throws Exception {
        // postWork runs off the UI thread and postMain hops back, so the two entries must read
        // false then true, in that order.
        ThreadDispatcher.postWork(new Runnable() {
            @Override
            public void run() {
                events.add("work main=" + ThreadDispatcher.isUiThread());
                ThreadDispatcher.postMain(new Runnable() {
                    @Override
                    public void run() {
                        events.add("main=" + ThreadDispatcher.isUiThread());
                    }
                });
            }
        });
        SdkTestSupport.waitFor(eventCount(2));
        assertEquals("[work main=false, main=true]", events.toString());
    }
}
