/*
 * Exercises the cleaner's smaller screens and dialogs by clicking their real views and reading the
 * intents they start back from the Robolectric shadows. The old home opens the app manager,
 * settings and a feedback mail. The rating dialog and evaluation guide split five stars, which
 * open the store page, from lower ratings, which open a mail. The security guide starts the cloud
 * scan. The feedback screen stores the contact it was given, and the whitelist guide's "don't show
 * again" clears its preference.
 */
package com.pririvo.mvp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.ui.dialog.EvaluationGuideDialog;
import com.pririvo.mvp.ui.dialog.RatingDialog;
import com.pririvo.mvp.ui.dialog.SecurityDialog;
import com.pririvo.mvp.ui.hiboard.antivirus.SimpleCloudScanActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.WhiteListGuideActivity;
import com.pririvo.mvp.ui.toolkit.appmanager.AppManagerActivity;
import com.valrinor.filemanager.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The cleaner's smaller screens: the old home with its toolkit and mine pages, rating, guides, feedback. */
@RunWith(RobolectricTestRunner.class)
public class CleanerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oldHomePagesOpenTheAppManagerSettingsAndAFeedbackMail() {
        // a mail app, so the feedback mail has somewhere to go
        ResolveInfo mail = new ResolveInfo();
        // A resolvable mail handler is registered for SENDTO with a mailto: URI. Without it the
        // feedback click would have no activity to resolve to.
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.test.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.toolkit_appmanager_layout).performClick();
        assertEquals(AppManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.setting_layout).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.feedback_layout).performClick();
        // The mail start is read from the application's record. It is expected to carry a single
        // recipient in EXTRA_EMAIL.
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void fiveStarsOpenTheStorePageAndFewerAMail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingDialog.show(activity, RatingDialog.From.SETTINGS);
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        // The rating is set by calling the star view's listener directly, which skips touch
        // events.
        rating.mRatingStartView.listener.onRatingChanged(5);
        rating.findViewById(R.id.text_ask_dialog_pos).performClick();
        // Five stars lead to the store page for this package, with a referrer whose utm_source and
        // utm_campaign are both empty.
        assertEquals("market://details?id=" + app.getPackageName() + "&referrer=utm_source%3D%26utm_campaign%3D",
                shadowOf(activity).getNextStartedActivity().getDataString());

        EvaluationGuideDialog guide = new EvaluationGuideDialog(activity);
        guide.show();
        // The guide's own rating bar is set to five, so its action opens the store and then
        // dismisses the dialog.
        guide.ratingBar.setRating(5);
        guide.findViewById(R.id.tv_evaluation_action).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=" + app.getPackageName()));
        assertFalse(guide.isShowing());

        RatingDialog.show(activity, RatingDialog.From.SETTINGS);
        rating = (RatingDialog) ShadowDialog.getLatestDialog();
        // A fresh dialog is shown because the previous one was used up. Three stars send the same
        // button to a mailto: link instead of the store.
        rating.mRatingStartView.listener.onRatingChanged(3);
        rating.findViewById(R.id.text_ask_dialog_pos).performClick();
        assertEquals("mailto:feedback@mail.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void securityGuideStartsTheVirusScan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityDialog dialog = new SecurityDialog(activity, 0);
        dialog.show();
        dialog.findViewById(R.id.security_guide_scan).performClick();
        assertEquals(SimpleCloudScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the scan also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackKeepsTheContactAndGuidesClose() {
        // The login-step extra makes the screen prefill its text with the "didn't receive code"
        // tag.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app, FeedBackActivity.class).putExtra(FeedBackActivity.EXTRA_LOGIN_STEP, FeedBackActivity.LOG_IN_STEP_NOT_RECEIVE_CODE))
                .setup().get();
        // The prefill is the localized string wrapped in '#' and followed by one space.
        assertEquals("#" + app.getString(R.string.Didnt_receive_code) + "# ", feedback.mEditTextFeedback.getText().toString());
        ((EditText) feedback.findViewById(R.id.contact_info)).setText("me@mail.example");
        shadowOf(feedback).clickMenuItem(R.id.send);
        // The clock is advanced 200 ms so that work posted by the send action runs before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(feedback.isFinishing());
        // The contact typed into the form is saved in the default shared preferences under
        // FEEDBACK_EMAIL.
        assertEquals("me@mail.example", PreferenceManager.getDefaultSharedPreferences(app).getString(FeedBackActivity.FEEDBACK_EMAIL, ""));

        WhiteListGuideActivity guide = Robolectric.buildActivity(WhiteListGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_dont_show_again).performClick();
        assertTrue(guide.isFinishing());
        // After "don't show again" the guide is finished and needShowWhiteListGuide returns false.
        assertFalse(Preferences.needShowWhiteListGuide(app));
    }
}
