/*
 * Builds the rating dialog in load, and its OK handler reads the star count, stores the disabled
 * flag in the rate_helper prefs, then starts either the store intent or the feedback mail intent.
 * load creates the dialog but does not show it; the dialog field holds it for whoever shows it.
 * Both intents carry FLAG_ACTIVITY_NEW_TASK because they are started from the stored Context,
 * which need not be an Activity.
 */
package lib.rating.dialog.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.valrinor.filemanager.R;

/**
 * The five-star rating dialog. load() builds it. A rating of 4 or 5 opens the app's store page, a
 * lower one opens a mail to the support address (the app's feedback address when it is empty);
 * either way the dialog is disabled ("disabled" in prefs) and is not offered again. Its callers
 * keep their own counter, "numOfAccess", in the same prefs.
 */
public class RateHelper {
    /**
     * Ratings of 4 and 5 reach the store; 1 to 3 reach the mail path.
     */
    private static final int UPPER_BOUND = 4;

    public SharedPreferences prefs;
    public Dialog dialog;
    private final Context mContext;
    private final String mSupportEmail;

    public RateHelper(Context context, String supportEmail) {
        mContext = context;
        mSupportEmail = supportEmail;
        // Private prefs file that also holds the callers' own counter.
        prefs = context.getSharedPreferences("rate_helper", Context.MODE_PRIVATE);
    }

    public void load() {
        final RatingBar ratingBar = new RatingBar(mContext);
        ratingBar.setNumStars(5);
        // A step of 1 keeps getRating at whole values from 0 to 5, so the int cast in the handler
        // loses nothing.
        ratingBar.setStepSize(1);
        FrameLayout container = new FrameLayout(mContext);
        container.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_us)
                .setView(container)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        int rating = (int) ratingBar.getRating();
                        // No stars chosen: the button still closes the dialog, but disabled stays
                        // unset, so the dialog can be offered again.
                        if (rating == 0) {
                            return;
                        }
                        // The flag is written before any intent starts, so the dialog is disabled
                        // even when no activity can take the intent.
                        prefs.edit().putBoolean("disabled", true).apply();
                        // For example 4 stars calls openStore, while 3 stars calls
                        // sendFeedback(3).
                        if (rating >= UPPER_BOUND) {
                            openStore();
                        } else {
                            sendFeedback(rating);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void openStore() {
        String packageName = mContext.getPackageName();
        try {
            // The market scheme is handled by an installed store app; when none is found the catch
            // opens the same details page in the browser.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void sendFeedback(int rating) {
        // Null and empty both fall back to the address in the feedback_email resource.
        String email = mSupportEmail == null || mSupportEmail.isEmpty()
                ? mContext.getString(R.string.feedback_email) : mSupportEmail;
        // SENDTO with a mailto address keeps the chooser to mail apps; the subject is the app name
        // and the rating, for example "(2/5)" for two stars.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name) + " (" + rating + "/5)")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no mail app the exception is swallowed and nothing opens, though the dialog
            // stays disabled.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
