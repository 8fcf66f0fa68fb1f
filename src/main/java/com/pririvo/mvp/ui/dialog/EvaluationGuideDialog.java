/*
 * Rating prompt in which the emoji image and the action button's text follow the stars the user
 * picks. onCreate records in preferences that the prompt was shown and logs a show event. Tapping
 * the action with a rating of exactly 5 opens the Google Play store page, any other non-zero
 * rating opens an email composer with that rating, and both then close the dialog.
 */
package com.pririvo.mvp.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.valrinor.filemanager.R;

/**
* This is evaluation guide dialog
*/
public class EvaluationGuideDialog extends BaseDialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    public boolean isShow = false;
    public Context mContext;
    public AppCompatRatingBar ratingBar;
    public TextView mActionTv;
    public ImageView mEmojImg;

    public EvaluationGuideDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Resolves through getContext() rather than mContext, for use in onRatingChanged.
     */
    public String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluatoin_guide);

        ratingBar = findViewById(R.id.ratingBarView);
        mActionTv = findViewById(R.id.tv_evaluation_action);
        mEmojImg = findViewById(R.id.img_evaluation_emoj);

        // Recorded as shown as soon as the dialog is created, before the user does anything.
        Preferences.setHasShowEvaluationDialog(mContext);

        ratingBar.setOnRatingBarChangeListener(this);
        mActionTv.setOnClickListener(this);

        this.findViewById(R.id.dialog_close).setOnClickListener(this);

        setCanceledOnTouchOutside(false);

        TrackEvent.sendSensitivityEvent(mContext, "rate_guide_show");

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Full-width window combined with the inset background below gives equal side margins.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        // This later call overrides the false set above, so a tap outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);

        // Adding 0.5 before the int cast rounds the pixel margin, e.g. 15.6px becomes 16.
        int margin = (int) (getContext().getResources().getDimension(R.dimen.dialog_horizontal_margin) + 0.5f);
        getWindow().setBackgroundDrawable(new InsetDrawable(colorDrawable, margin, margin, margin,
                margin));
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // Sign of the rating: 1 for positive, 0 for zero, -1 for negative; the action is enabled
        // for any non-zero rating.
        int flag = rating > 0 ? 1 : (rating == 0 ? 0 : -1);
        mActionTv.setEnabled(flag != 0);

        // A zero rating only greys the button, leaving the text and emoji from the previous
        // rating.
        if (flag == 0) {
            mActionTv.setBackgroundResource(R.drawable.bg_txt_shape_unselected_with_radius);
        } else if (flag >= 0 && rating < 2) {
            mActionTv.setText(getString(R.string.title_feedback));
            mEmojImg.setImageResource(R.mipmap.ic_evlation_one_star);
            mActionTv.setBackgroundResource(R.drawable.bg_txt_shape_with_radius);
        } else if (rating >= 2 && rating < 3) {
            mActionTv.setText(getString(R.string.title_feedback));
            mEmojImg.setImageResource(R.mipmap.ic_evlation_two_star);
            mActionTv.setBackgroundResource(R.drawable.bg_txt_shape_with_radius);
        } else if (rating >= 3 && rating < 4) {
            mActionTv.setText(getString(R.string.title_feedback));
            mEmojImg.setImageResource(R.mipmap.ic_evlation_three_star);
            mActionTv.setBackgroundResource(R.drawable.bg_txt_shape_with_radius);
        } else if (!(rating < 4 || rating >= 5)) {
            mActionTv.setText(getString(R.string.title_feedback));
            mEmojImg.setImageResource(R.mipmap.ic_evlation_four_star);
            mActionTv.setBackgroundResource(R.drawable.bg_txt_shape_with_radius);
        } else {
            mActionTv.setText(getString(R.string.rate_us));
            mEmojImg.setImageResource(R.mipmap.ic_evlation_five_star);
            mActionTv.setBackgroundResource(R.drawable.bg_txt_shape_with_radius);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_evaluation_action) {
            float rating = ratingBar.getRating();
            int flag = rating > 0 ? 1 : (rating == 0 ? 0 : -1);
            // The confirm event carries the rating as its level, e.g. "3.5".
            if (flag > 0) {
                TrackEvent.sendSensitivityEvent(mContext, "rate_guide_confirm", "level", String.valueOf(rating));
            }
            // With a zero rating the tap does nothing and the dialog stays open.
            if (flag != 0) {
                // Only an exact 5 goes to the store; e.g. 4.5 goes to the email composer with that
                // rating.
                if (rating == 5) {
                    CleanToolUtils.goGooglePlayMarket(getContext());
                } else {
                    CleanToolUtils.composeEmail(getContext(), ratingBar.getRating(), true);
                }
                dismiss();
            }
        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    public boolean isShow() {
        return isShow;
    }
}
