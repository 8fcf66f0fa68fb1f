package com.valrinor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririvo.app.collector.ActivityCollector;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, and the README's start command:
 * {@code mvn -B -q test -Dtest=StartAppTest -Dstart=<activity class or intent action>} opens the launcher
 * activity (or the one named), follows the activities it starts, and prints the visible texts of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherRunsTheApplicationAndLeadsToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DocumentsApplication);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String start = System.getProperty("start", "");
        Intent intent = start.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : start.contains(".") && !start.startsWith("android.") && classExists(start)
                ? new Intent().setClassName(app, start) : new Intent(start).setPackage(app.getPackageName());
        Activity screen = open(intent);
        System.out.println("== " + screen.getClass().getName() + "\n" + String.join("\n", visibleTexts(screen.getWindow().getDecorView())));
        if (start.isEmpty()) {
            assertEquals(HomeActivity.class, screen.getClass());
        }
    }

    /** Earlier tests' activities stay in ActivityCollector's static map: forget them. */
    public static void forgetLivingActivities() throws Exception {
        Field living = ActivityCollector.class.getDeclaredField("sActivities");
        living.setAccessible(true);
        ((Map<?, ?>) living.get(null)).clear();
    }

    static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Starts the intent's activity and follows the activities it starts in turn, as the device would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        for (int hop = 0; hop < 5; hop++) {
            // Some screens load on real threads (the splash animation): give them real time too, until the
            // screen starts the next one or about 2 s have passed.
            for (int round = 0; round < 40 && shadowOf(activity).peekNextStartedActivity() == null; round++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        return activity;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
