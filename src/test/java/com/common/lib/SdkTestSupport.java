/*
 * Test helpers for the SDK. start resets static state and reinitialises GlobalConfig on the
 * current Robolectric application, setDomain points the recovery and push domain types at one URL,
 * and waitFor and drain block a test until work posted on the main looper or on a HandlerThread
 * has run. Tests call start from their @Before method before touching any manager.
 */
package com.common.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.common.lib.app.AppsManager;
import com.common.lib.applive.AppLiveManager;
import com.common.lib.appusage.AppUseInfo;
import com.common.lib.appusage.AppUseInfoImpl;
import com.common.lib.appusage.FunctionRecord;
import com.common.lib.config.DomainConfig;
import com.common.lib.config.GlobalConfig;
import com.common.lib.flow.channel.IFlowChannel;
import com.common.lib.protocol.impl.ImplUtil;
import com.common.lib.screen.ScreenReceiver;
import com.common.lib.screen.ScreenStatusManager;
import com.common.lib.statistical.firebase.FirebaseEvent;
import com.common.lib.systemcleaner.module.battery.BatteryManager;
import com.common.lib.systemcleaner.module.cache.JunkManager;
import com.common.lib.systemcleaner.module.cpu.CpuManager;
import com.common.lib.systemcleaner.module.memory.MemoryManager;
import com.common.lib.ticker.TimeTickerManager;
import com.common.lib.ticker.TimeTickerReceiver;
import com.common.lib.update.IUpdateChannel;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK keeps its singletons in static fields, which outlive Robolectric's per-test application:
 * each test starts them afresh on the new application, as the app's start would.
 */
public final class SdkTestSupport {

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalConfig config = GlobalConfig.getInstance();
        // The old application and domain config are cleared so that nothing from an earlier test's
        // application is left when init binds the new one.
        config.mApplication = null;
        config.mDomainConfig = null;
        config.init(app);
        // Emptying the static map keeps entries cached by an earlier test from carrying over.
        ImplUtil.sMap.clear();
        // Each cleared instance field makes that class build a fresh object on the new application
        // the next time it is asked for one.
        AppsManager.sInstance = null;
        AppUseInfo.sInstance = null;
        AppUseInfoImpl.HighLtv.sSharedPreferences = null;
        // FunctionRecord is given a new instance rather than null.
        FunctionRecord.sInstance = new FunctionRecord();
        FirebaseEvent.mFirebaseEvent = null;
        MemoryManager.mInstance = null;
        CpuManager.mInstance = null;
        BatteryManager.mInstance = null;
        JunkManager.mInstance = null;
        ScreenStatusManager.mInstance = null;
        // The sInit flags are reset so the screen and tick receivers register again, with the new
        // application.
        ScreenReceiver.sInit = false;
        TimeTickerManager.mInstance = null;
        TimeTickerReceiver.sInit = false;
        AppLiveManager.sInstance = null;
        // The cached prefs fields are cleared so they are reopened on the new application.
        IFlowChannel.sSp = null;
        IUpdateChannel.sSp = null;
        return app;
    }

    /**
     * Registers baseUrl as every domain type the SDK asks for.
     */
    public static void setDomain(String baseUrl) {
        DomainConfig domainConfig = new DomainConfig("test") {
        };
        // Both types get the same base URL, with null as the third argument.
        domainConfig.addDomain(DomainConfig.DomainType.DOMAIN_TYPE_RECOVERY, baseUrl, null);
        domainConfig.addDomain(DomainConfig.DomainType.DOMAIN_TYPE_PUSH, baseUrl, null);
        GlobalConfig.getInstance().setDomainConfig(domainConfig);
    }

    /**
     * Runs the main looper until condition holds, for work that other threads post to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs main-looper tasks that other threads posted; the short sleep gives those
            // threads time before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until thread has handled everything queued on it so far.
     */
    public static void drain(HandlerThread thread) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        // A looper handles its messages in order, so this post runs only after everything queued
        // on the thread before it.
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // await returns false on timeout, which fails the test instead of hanging.
        if (!latch.await(10, TimeUnit.SECONDS)) {
            fail("timed out");
        }
        // Runs main-looper work the thread posted while draining.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
