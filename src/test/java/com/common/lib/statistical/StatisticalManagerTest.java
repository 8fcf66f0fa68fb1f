/*
 * Robolectric tests of event dispatch. Back ends are registered with StatisticalManager, and each
 * send or hold is read from the event log tag through sends(). The first test checks which back
 * ends receive sendAllEvent and typed sendEvent calls. The second checks how FirebaseEvent's
 * controllers decide whether an event is sent or held.
 */
package com.common.lib.statistical;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.common.lib.SdkTestSupport;
import com.common.lib.statistical.facebook.FacebookEvent;
import com.common.lib.statistical.firebase.FirebaseEvent;
import com.common.lib.statistical.firebase.extra.DefaultEventController;
import com.common.lib.statistical.firebase.extra.EventControllerAlways;
import com.common.lib.statistical.firebase.extra.EventControllerInTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticalManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
        ShadowLog.clear();
    }

    /**
     * The lines a back end logged for its sends: "Send :: Firebase=Name:x" or "UnSend :: ...".
     */
    private static List<String> sends() {
        // Collapses whitespace and strips everything from " map:" on, so parameters don't affect
        // comparisons. Clearing the log afterwards means each call sees only the lines since the
        // previous one.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticalManager.EVENT_LOG_TAG)) {
            lines.add(item.msg.replaceAll("\\s+", " ").replaceAll(" map:.*", ""));
        }
        ShadowLog.clear();
        return lines;
    }

    @Test
    public void eventsReachTheRegisteredBackEndsOfTheirTypes() {
        StatisticalManager manager = StatisticalManager.getInstance();
        // EventControllerAlways lets clean_done and boost_done pass Firebase. Without a controller
        // an event is held, as the second test shows.
        manager.addEventAble(FirebaseEvent.getInstance().addEventController(
                new EventControllerAlways(Arrays.asList("clean_done", "boost_done"))));
        manager.addEventAble(FacebookEvent.getInstance());

        manager.sendAllEvent(app, false, "clean_done");
        // Compared as sets because the order in which the two back ends log is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("Send :: Firebase=Name:clean_done", "Send :: Facebook=Name:clean_done")),
                new HashSet<>(sends()));

        Map<String, String> params = new HashMap<>();
        params.put("from", "home");
        manager.sendEvent(app, StatisticalManager.TYPE_FIREBASE, "boost_done", params);
        assertEquals(Collections.singletonList("Send :: Firebase=Name:boost_done"), sends());
        // A Facebook-typed send reaches Facebook alone, with no controller involved.
        manager.sendEvent(app, StatisticalManager.TYPE_FACEBOOK, "other");
        assertEquals(Collections.singletonList("Send :: Facebook=Name:other"), sends());
    }

    @Test
    public void firebaseControllersDecideWhichEventsPass() {
        StatisticalManager manager = StatisticalManager.getInstance();
        FirebaseEvent firebase = FirebaseEvent.getInstance();
        manager.addEventAble(firebase);

        // No controller claims the event: held.
        manager.sendAllEvent(app, "scan");
        // The line is "UnSend", so a held event is still logged rather than dropped silently.
        assertEquals(Collections.singletonList("UnSend :: Firebase=Name:scan"), sends());

        // The default controller passes everything; a later window that has ended holds its event.
        firebase.setDefaultEventController(new DefaultEventController() {
            @Override
            public boolean needSend(Context context, String eventName) {
                return true;
            }
        });
        // The window starts on a fixed past day and lasts two weeks, so it has ended when the test
        // runs. Its event is held even though the default controller passes everything else.
        EventControllerInTime ended = new EventControllerInTime("20200101", EventControllerInTime.TWO_WEEKS,
                Collections.singletonList("promo"));
        firebase.addEventController(ended);
        manager.sendAllEvent(app, "scan");
        manager.sendAllEvent(app, "promo");
        assertEquals(Arrays.asList("Send :: Firebase=Name:scan", "UnSend :: Firebase=Name:promo"), sends());

        // A controller added later for the same event has the last word, until it is removed.
        EventControllerAlways always = new EventControllerAlways(Collections.singletonList("promo"));
        firebase.addEventController(always);
        manager.sendAllEvent(app, "promo");
        // Removing the later controller gives the decision for promo back to the ended window.
        firebase.removeEventController(always);
        manager.sendAllEvent(app, "promo");
        assertEquals(Arrays.asList("Send :: Firebase=Name:promo", "UnSend :: Firebase=Name:promo"), sends());
        // Removal affects only the given controller; the earlier one stays in the list.
        assertEquals(true, firebase.mList.contains(ended));
    }
}
