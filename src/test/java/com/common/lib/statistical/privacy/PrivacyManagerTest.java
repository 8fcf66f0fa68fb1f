/*
 * Robolectric tests of the privacy consent manager. startIn sets the default locale, restarts the
 * SDK, clears the statistics preferences and returns a freshly initialised manager, so each case
 * behaves like a first start in that locale. The tests cover how the locale picks the privacy
 * level and how stored choices depend on the privacy version. They also cover the dialog, whose
 * Agree and Refuse buttons are found by walking its view tree.
 */
package com.common.lib.statistical.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.lib.SdkTestSupport;
import com.common.lib.statistical.StatisticalLibPreference;
import com.common.lib.statistical.privacy.PrivacyManager.Level;
import com.common.lib.statistical.privacy.PrivacyManager.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    /**
     * Captured at construction so tearDown can undo the Locale.setDefault calls, which would
     * otherwise carry into later tests in the same JVM.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * A fresh manager for a first start in the given locale.
     */
    private PrivacyManager startIn(Locale startLocale) {
        Locale.setDefault(startLocale);
        SdkTestSupport.start();
        // Earlier choices are wiped so init sees no stored consent.
        app.getSharedPreferences(StatisticalLibPreference.SP_NAME, 0).edit().clear().commit();
        return PrivacyManager.getInstance().init(app);
    }

    @Test
    public void eeaUsersMustAgreeOthersSendUntilTheyRefuse() {
        // Germany counts as EEA: consent is required, events are blocked and the dialog is due.
        PrivacyManager manager = startIn(Locale.GERMANY);
        assertEquals(Level.AGREE_OR_REFUSED, manager.getPrivacyLevel(app));
        assertFalse(manager.canSendEvent(app, true));
        assertTrue(manager.needShowPrivacyDialog(app));

        manager = startIn(Locale.US);
        // Outside the EEA, consent is assumed until refused; a refusal blocks events and makes the
        // dialog unnecessary.
        assertEquals(Level.DEFAULT_AGREE, manager.getPrivacyLevel(app));
        assertTrue(manager.canSendEvent(app, true));
        manager.setUserRefusedAuthorizeDataCollection(app, true);
        assertFalse(manager.canSendEvent(app, true));
        assertFalse(manager.needShowPrivacyDialog(app));

        // A locale without a country is not counted as EEA.
        manager = startIn(new Locale("en"));
        assertEquals(Level.DEFAULT_AGREE, manager.getPrivacyLevel(app));
    }

    @Test
    public void choicesAreKeptPerPrivacyVersion() {
        // setPrivacyVersion returns the manager, so the version is in place before any choice is
        // stored.
        PrivacyManager manager = startIn(Locale.FRANCE).setPrivacyVersion(2);
        manager.setUserAgreeAuthorizeDataCollection(app, true);
        assertTrue(manager.canSendEvent(app, true));
        manager.setUserRefusedAuthorizeDataCollection(app, true);
        // A refusal clears an earlier agreement rather than sitting beside it.
        assertFalse(manager.isUserAgreeAuthorizeDataCollection(app));
        manager.setUserAgreeAuthorizeDataCollection(app, true);

        manager.setPrivacyVersion(3);
        // Moving to version 3 hides the agreement stored under version 2, so the user must be
        // asked again.
        assertFalse(manager.isUserAgreeAuthorizeDataCollection(app));
        assertTrue(manager.needShowPrivacyDialog(app));
    }

    @Test
    public void privacyDialogRecordsTheChoiceAndReportsIt() {
        // Both links are set, and the dialog text is expected to refer to them as "Privacy Policy
        // and Terms of Use".
        PrivacyManager manager = startIn(Locale.ITALY).setPrivacyUrl("https://example.com/privacy")
                .setTermsOfUse("https://example.com/terms");
        final List<String> reports = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyManager.IPrivacyDialogListener listener = new PrivacyManager.IPrivacyDialogListener() {
            @Override
            public void onShow() {
                reports.add("show");
            }

            @Override
            public void onDismissed(int level, int status) {
                reports.add(level + "/" + status);
            }
        };
        manager.showPrivacyDialog(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<View> views = new ArrayList<>();
        // The buttons are located by their text, so the whole decor view is walked to reach them.
        collect(dialog.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        Button agree = null;
        for (View view : views) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
                if ("Agree".equals(((TextView) view).getText().toString())) {
                    // The cast relies on the view labelled Agree being a Button.
                    agree = (Button) view;
                }
            }
        }
        assertTrue(texts.toString(), texts.contains("Refuse"));
        assertTrue(texts.toString(), texts.toString().contains("Privacy Policy and Terms of Use"));

        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // onShow is reported first, then onDismissed with AGREE_OR_REFUSED and AGREE_PRIVACY.
        assertEquals("[show, " + Level.AGREE_OR_REFUSED + "/" + Status.AGREE_PRIVACY + "]", reports.toString());
        assertTrue(manager.canSendEvent(app, true));

        // a refusal is reported too
        manager.showPrivacyDialog(activity, listener);
        // The list still holds the first dialog's views, so it is emptied before the new dialog is
        // collected.
        views.clear();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof Button && "Refuse".equals(((Button) view).getText().toString())) {
                view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last report is checked, since the second dialog's show report comes before it.
        assertEquals(Level.AGREE_OR_REFUSED + "/" + Status.REFUSED_PRIVACY, reports.get(reports.size() - 1));
        assertFalse(manager.canSendEvent(app, true));
    }

    /**
     * Depth-first, parent before children, adding the given view and every view below it.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
