/*
 * Checks the exit dialogs under Robolectric. The first test primes the clean, battery and security
 * times so that pressing back on the home screen opens an ExitDialog of the security type, then
 * follows its action button to the virus scan screen. The second checks the day code right after
 * the application starts. The third drives a ScanExitDialog's two buttons and its cancel, and
 * checks the order in which the listeners hear them.
 */
package com.pririvo.mvp.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.ui.hiboard.antivirus.SimpleCloudScanActivity;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.database.PreferenceHelper;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void backOffersTheToolExitUtilsChooses() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleaned and saved just now, last virus scan three days ago: the security offer.
        Preferences.setCleanTime(app);
        Preferences.setBatteryTime(app);
        // SECURITY_TIME is stored in seconds (current millis divided by 1000); 3 * 86400 + 60
        // seconds back, e.g. 1,000,000 - 259,200 - 60 = 740,740, puts the last scan just over
        // three whole days ago, so the text reads 3 even if a second passes.
        app.getSharedPreferences(Preferences.SP_NAME, 0).edit()
                .putLong(Preferences.SECURITY_TIME, System.currentTimeMillis() / 1000 - 3 * 86400 - 60).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The back-press count under KEY_COUNT_BACK is preset to 1 before the press that is
        // expected to open the exit dialog.
        PreferenceHelper.setIntSPR("KEY_COUNT_BACK", 1, app);
        home.onBackPressed();

        // getLatestDialog returns the dialog shown most recently; the cast fails if back opened
        // any other kind of dialog.
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertEquals(ExitDialog.EXIT_TYPE_SECURITY, dialog.exitType);
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog_exit_des)).getText().toString();
        // The actual text is the assertion message, so a failure shows what the dialog said
        // instead of the expected day count.
        assertTrue(text, text.contains("3 " + app.getString(R.string.mine_clean_day_tip2)));
        // The right action of the security offer must start the cloud scan screen, which is read
        // from the starts recorded on the home activity.
        dialog.findViewById(R.id.tv_dialog_exit_rightaction).performClick();
        assertEquals(SimpleCloudScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installDaysCountFromTheFirstStart() {
        Application app = RuntimeEnvironment.getApplication();
        // A later start of the app counts whole days since the first one.
        new CleanApplication().onCreate(app);
        // No whole day has passed since the start just made, so the day code is 0.
        assertEquals(0, Preferences.getDayCode(app));
    }

    @Test
    public void scanExitDialogAsksForTheRunningJobAndReports() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // The dialog sits over a bare activity, so nothing but the dialog reacts to its buttons.
        ScanExitDialog dialog = new ScanExitDialog(Robolectric.buildActivity(Activity.class).setup().get(),
                "clean", true, ScanExitDialog.STYLE_TWO, ScanExitDialog.EXIT_TYPE_CLEAN);
        dialog.setActionListener(new OnActionListener() {
            @Override
            public void onNegativeClick() {
                calls.add("stop");
            }

            @Override
            public void onPostiveClick() {
                calls.add("go on");
            }
        });
        dialog.setCancleListener(() -> calls.add("back"));
        dialog.show();
        // The description is the exit_cleaning_des format string filled with the clean string, so
        // it tracks both resources.
        assertEquals(String.format(app.getString(R.string.exit_cleaning_des), app.getString(R.string.clean)),
                ((TextView) dialog.findViewById(R.id.tv_dialog_exit_des)).getText().toString());
        assertEquals(app.getString(R.string.dialog_exit_clean_action),
                ((TextView) dialog.findViewById(R.id.tv_dialog_right_actioin)).getText().toString());
        // Right, left, then cancel are expected to reach onPostiveClick, onNegativeClick and the
        // cancel listener, in that order.
        dialog.findViewById(R.id.tv_dialog_right_actioin).performClick();
        dialog.findViewById(R.id.tv_dialog_left_actioin).performClick();
        dialog.cancel();
        // Any callback the cancel posted to the main looper runs here, before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[go on, stop, back]", calls.toString());
    }
}
