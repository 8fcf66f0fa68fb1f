/*
 * Robolectric test of the keep-alive manager on this SDK level. getInstance must return the
 * AppLiveManagerO variant. After checkService and one main-looper idle, a registered checker must
 * have run and the registered LiveAlarmService must have been started. openFrontNotification must
 * start LiveServiceO, which shows a foreground notification once its start command runs.
 */
package com.common.lib.applive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.common.lib.SdkTestSupport;
import com.common.lib.applive.assist.LiveAlarmService;
import com.common.lib.applive.core.p009o.AppLiveManagerO;
import com.common.lib.applive.core.p009o.LiveServiceO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLiveManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
        shadowOf(app).clearStartedServices(); // the Application's own start-up services
    }

    @Test
    public void registeredServicesAreRestartedAndCheckersRun() {
        final List<String> checks = new ArrayList<>();
        AppLiveManager manager = AppLiveManager.getInstance();
        assertTrue(manager instanceof AppLiveManagerO);
        manager.addCheckRunnable(new AppLiveManager.Checker() {
            @Override
            public void run() {
                checks.add("check");
            }
        });
        manager.addService(LiveAlarmService.class);
        manager.checkService();
        // Idling runs whatever main-looper work checkService queued, so the checker list is read
        // only after that work has had its chance.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checks.size() > 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LiveAlarmService.class.getName(), started.getComponent().getClassName());
        // Cleared so the next getNextStartedService call returns the intent sent by
        // openFrontNotification rather than the alarm service's.
        shadowOf(app).clearStartedServices();

        manager.openFrontNotification();
        assertEquals(LiveServiceO.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The shadow only records start intents and never runs the service, so LiveServiceO is
        // created and given a start command here to reach its foreground notification.
        LiveServiceO service = Robolectric.buildService(LiveServiceO.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
