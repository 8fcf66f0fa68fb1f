/*
 * Decides whether a rating prompt should be shown. An in-memory flag, set for the current run
 * through setCurrentShouldShowRating, must be true first. A flag stored in the rating_sp
 * SharedPreferences file must not yet be recorded. setHasShowRating clears the in-memory flag and
 * stores the persisted flag, so later checks return false. The single instance is created lazily
 * through the Holder class.
 */
package com.pririvo.mvp.ui.rating;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingUtils {
    public static final String SP_NAME = "rating_sp";
    public static final String KEY_HAS_SHOW_RATING = "key_show_rating";

    public boolean currentShouldShowRating = false;

    public static RatingUtils getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final RatingUtils INSTANCE = new RatingUtils();
    }

    private RatingUtils() {

    }

    public boolean getShouldShowRating(Context context) {
        if (!currentShouldShowRating) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so a fresh install shows the prompt once the in-memory
        // flag is set.
        return !sp.getBoolean(KEY_HAS_SHOW_RATING, false);
    }

    public void resetCurrentStatus() {
        this.currentShouldShowRating = false;
    }

    public void setCurrentShouldShowRating(boolean currentShouldShowRating) {
        this.currentShouldShowRating = currentShouldShowRating;
    }

    public void setHasShowRating(Context context) {
        resetCurrentStatus();
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously, while the in-memory flag is already cleared, so the next
        // check in this run returns false anyway.
        sp.edit().putBoolean(KEY_HAS_SHOW_RATING, true).apply();
    }
}
