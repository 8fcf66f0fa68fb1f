/*
 * Opens the settings screen from the home screen and checks what each control changes. The tools
 * notification switch stops NotificationUiService and keeps update() empty until it is switched on
 * again. The temperature unit button changes the unit shown in the notification. The one-tap
 * buttons pin shortcuts, other rows open screens read in order through next, and the about text
 * carries two clickable links.
 */
package com.pririvo.mvp.ui.activity;

import static com.pririvo.mvp.ui.notification.NotificationUiServiceTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.WhiteListGuideActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.boost.BoostWhiteLIstActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.clean.CleanWhiteListActivity;
import com.pririvo.mvp.ui.notification.NotificationUiService;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reading the next started activity consumes it, so successive calls return launches in the
     * order they happened.
     */
    private String next(ShadowActivity shown) {
        return shown.getNextStartedActivity().getComponent().getClassName();
    }

    private String cpuTempInNotification() {
        // update() from the notification UI test supplies the current tools notification. Its
        // RemoteViews are inflated to read the CPU temperature text.
        return ((TextView) update().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_cpu_temp)).getText().toString();
    }

    @Test
    public void eachSettingChangesWhatItGoverns() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.startSettingsActivity();
        // The settings screen is built from the intent the home screen actually started, so it
        // receives whatever that launch carries.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowActivity shown = shadowOf(settings);

        // The tools notification stays off after later updates, and comes back when switched on.
        settings.findViewById(R.id.switchcompat_setting_notification_toggle).performClick();
        // Switching the notification off stops NotificationUiService, and update() then returns
        // null until it is switched back on.
        assertEquals(NotificationUiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(update());
        settings.findViewById(R.id.switchcompat_setting_notification_toggle).performClick();
        assertNotNull(update());

        // Saving 40 in Celsius gives "40℃". After the unit toggle, 40 × 9/5 + 32 = 104 gives
        // "104℉".
        Preferences.saveCurrentCpuTemp(app, 40f);
        Preferences.setTempUnitIsC(app, true);
        assertEquals("40℃", cpuTempInNotification());
        settings.findViewById(R.id.img_temp_unit).performClick();
        assertEquals("104℉", cpuTempInNotification());

        ShortcutManager shortcuts = (ShortcutManager) app.getSystemService(Context.SHORTCUT_SERVICE);
        settings.findViewById(R.id.setting_one_tap_clean).performClick();
        settings.findViewById(R.id.setting_one_tap_boost).performClick();
        // Pinned shortcuts are read in the order they were clicked: index 0 is the clean shortcut
        // and index 1 is the boost shortcut.
        assertEquals(CleanActivity.class.getName(), shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
        Intent boost = shortcuts.getPinnedShortcuts().get(1).getIntent();
        assertEquals(HiboardUnifiedActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("phone_boost", boost.getStringExtra("FROM"));

        settings.findViewById(R.id.setting_boost_whitelist).performClick();
        assertEquals(BoostWhiteLIstActivity.class.getName(), next(shown));
        settings.findViewById(R.id.setting_clean_whitelist).performClick();
        // The clean whitelist row starts two screens, the guide and then the list, so two next
        // calls are checked in that order.
        assertEquals(WhiteListGuideActivity.class.getName(), next(shown));
        assertEquals(CleanWhiteListActivity.class.getName(), next(shown));
        settings.findViewById(R.id.setting_notification_reminder_layout).performClick();
        assertEquals(NotificationSettingActivity.class.getName(), next(shown));
        settings.findViewById(R.id.setting_charging_improver_layout).performClick();
        assertEquals(ChargingImproverSettingActivity.class.getName(), next(shown));

        TextView rights = settings.findViewById(R.id.tv_about_version);
        // The spans come back in text order, so the first link opens the privacy policy and the
        // second the terms.
        ClickableSpan[] links = ((Spanned) rights.getText()).getSpans(0, rights.getText().length(), ClickableSpan.class);
        links[0].onClick(rights);
        assertEquals("https://privacy.example/policy", shown.getNextStartedActivity().getDataString());
        links[1].onClick(rights);
        assertEquals("https://privacy.example/terms", shown.getNextStartedActivity().getDataString());
    }
}
