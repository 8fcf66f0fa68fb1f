/*
 * Shows a rating prompt with a row of five tappable stars, a face image and one action button,
 * then sends the chosen rating either to an email feedback draft or to DownloadAppManager. The
 * static show methods build and display the dialog and record the show time. onCreate inflates the
 * layout, counts this use and logs a SHOW event. Touching the nested RatingStarView sets its
 * rating, which calls back into refreshData to swap the face, title and button state and to store
 * mCurrentRating. Pressing the button dismisses the dialog, logs SUBMIT with that rating and then
 * runs submit.
 */
package com.pririvo.mvp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.Utilities;
import com.pririvo.mvp.ui.hiboard.usestate.Features;
import com.pririvo.mvp.ui.rating.RatingUtils;
import com.common.lib.gpmanager.DownloadAppManager;
import com.common.lib.statistical.StatisticalManager;
import com.common.lib.tools.ToolUtils;
import com.valrinor.filemanager.R;

import java.util.HashMap;
import java.util.Locale;

public class RatingDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Last rating passed through refreshData, kept between 0 and 5; 0 means no star is picked yet,
     * which also disables the action button.
     */
    public int mCurrentRating = 0;
    public Context context;
    /**
     * Source tag taken from From and sent as FROM with every event.
     */
    public String from;
    public TextView posText;
    public ImageView mFaceImg;
    public RatingStarView mRatingStartView;
    /**
     * Use count read in onCreate and sent as TIMES with each event.
     */
    public int shownTimes = 0;

    /**
     * Builds the event parameters: FROM and TIMES always, RATING only for SUBMIT. An action value
     * outside the three cases leaves eventName null, so nothing is sent.
     */
    private void sendEvent(@Action int action) {
        HashMap<String, String> hashMap = new HashMap<>();
        String eventName = null;
        switch (action) {
            case Action.SHOW:
                eventName = "rating_guide_show";
                break;
            case Action.SUBMIT:
                eventName = "rating_guide_submit";
                hashMap.put("RATING", String.valueOf(mCurrentRating));
                break;
            case Action.NEGATIVE:
                eventName = "rating_guide_negative";
                break;
        }
        hashMap.put("FROM", from);
        hashMap.put("TIMES", String.valueOf(shownTimes));
        if (eventName != null && !eventName.isEmpty()) {
            StatisticalManager.getInstance().sendAllEvent(context, eventName, hashMap);
        }

    }

    private boolean shouldShowNever() {
        return shownTimes > 1 && from.equals(From.GUIDE);
    }


    public static void show(Context context, @From String from) {
        show(context, from, null);
    }

    /**
     * Ratings 0 to 4 open an email draft describing the device; only a rating of 5 goes to
     * DownloadAppManager with this app's own package name.
     */
    private void submit() {
        if (mCurrentRating < 5) {
            try {

                Locale curLocale = context.getResources().getConfiguration().locale;
                String lang = curLocale.getDisplayLanguage();//语言

                // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the subject
                // carries the app name and version, and the body carries the device model, OS
                // release and display language.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:feedback@mail.example"));
                i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - \t" + Utilities.getCurrentVersionName(context) + " Rating");
                String text = "Device:" + Build.MODEL +
                        "\nAndroid OS:" + Build.VERSION.RELEASE +
                        "\nLanguage:" + lang +
                        "\n\n";
                i.putExtra(Intent.EXTRA_TEXT, text);

                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DownloadAppManager.getInstance().downloadApp(context, context.getPackageName(), null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_ask_dialog_pos) {
            // The preference is written before submit runs, so it is stored even if submit then
            // fails.
            Preferences.saveShouldShowGuideRating(this.context, false);
            this.dismiss();
            // dismiss does not touch mCurrentRating, so the SUBMIT event still reports the rating
            // the user picked.
            sendEvent(Action.SUBMIT);
            submit();

        } else if (id == R.id.img_guide_rating_dialog_close) {
            // Closing through the image logs no event and leaves the preference as it was.
            this.dismiss();

        }


    }

    /**
     * Constant holders for the from argument and for the sendEvent actions; the annotation types
     * add no checking of their own.
     */
    public @interface From {
        String GUIDE = "guide";
        String SETTINGS = "settings";
    }

    public @interface Action {

        int SHOW = 0;
        int SUBMIT = 1;
        int NEGATIVE = 2;
    }

    public interface OnRatingChanedListener {
        void onRatingChanged(int rating);
    }

    /**
     * Draws five stars in one row and maps touches to a rating counted from 1; each change of
     * rating is reported to the listener.
     */
    public static class RatingStarView extends View {
        public Context context;
        public Drawable starOnD;
        public Drawable starOffD;
        public int width;
        public int height;
        public int starSize;
        public int currentRating;
        public int topBottomPadding;
        public final int STAR_COUNT = 5;
        /**
         * Gap between stars, computed in onMeasure so that six equal gaps and five stars fill the
         * width.
         */
        public int spaceDiff;
        public OnRatingChanedListener listener;
        public Rect starDrawingRect = new Rect();

        public RatingStarView(Context context) {
            this(context, null);
        }

        public RatingStarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Star size is fixed at 30dp; the two drawables are loaded once and reused for every star.
         */
        private void init() {
            context = this.getContext();
            starOnD = getResources().getDrawable(R.drawable.ic_star_on);
            starOffD = getResources().getDrawable(R.drawable.ic_star_off);
            starSize = ToolUtils.dp2px(context, 30);
        }

        @Override
        public void onDraw(Canvas canvas) {

            for (int i = 0; i < STAR_COUNT; i++) {
                // For width 600 and starSize 90, spaceDiff is 25: star 0 spans 25 to 115 and star
                // 4 spans 485 to 575, leaving a final 25 pixel gap.
                int left = (i + 1) * spaceDiff + i * starSize;
                starDrawingRect.set(left, topBottomPadding, left + starSize, topBottomPadding + starSize);
                // Stars with an index below currentRating are drawn lit, so a rating of 3 lights
                // stars 0 to 2.
                if (i < currentRating) {
                    starOnD.setBounds(starDrawingRect);
                    starOnD.draw(canvas);
                } else {
                    starOffD.setBounds(starDrawingRect);
                    starOffD.draw(canvas);
                }

            }
        }

        @Override
        public void onMeasure(int w, int h) {
            // Only the width from the spec is used; the height is one star plus 8dp above and
            // below, e.g. 90 plus 2 times 24 gives 138 at 3x density.
            width = MeasureSpec.getSize(w);
            topBottomPadding = ToolUtils.dp2px(context, 8);
            height = starSize + topBottomPadding * 2;
            spaceDiff = (width - starSize * 5) / 6;
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning true on ACTION_DOWN claims the gesture, which lets the view receive
                // the later ACTION_MOVE events, so dragging across the stars updates the rating.
                case MotionEvent.ACTION_DOWN:
                    checkTouchingRating(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    checkTouchingRating(event);
                    break;
            }
            return true;
        }

        private void checkTouchingRating(MotionEvent event) {
            // Touches count within a band reaching half the padding into the top and bottom
            // margins; outside it the rating stays unchanged.
            int top = topBottomPadding / 2;
            int bottom = height - top;
            // Hit zones are equal fifths of the whole width, not the drawn star bounds: with width
            // 600 each zone is 120, so x = 250 gives 2.08, truncated to 2, for a rating of 3.
            float aFifthWidth = width / (float) STAR_COUNT;

            float x = event.getX();
            float y = event.getY();
            int newRating = -1;
            if (y < top || y > bottom) {
                newRating = -1;
            } else {
                float guess = x / aFifthWidth;
                newRating = (int) guess + 1;

            }
//      starting 1
            if (newRating >= 0 && newRating != currentRating) {
                currentRating = newRating;
                invalidate();
                if (listener != null) {
                    listener.onRatingChanged(currentRating);
                }
            }
        }

        public void setOnRatingChanedListener(OnRatingChanedListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Clamps the rating to 0..5 and picks the face drawable; ratings 0 and 4 share the normal
     * face, and only 5 switches the button title from feedback to rate-us.
     */
    public void refreshData(int currentRating) {

        if (currentRating < 0) {
            currentRating = 0;
        }
        if (currentRating > 5) {
            currentRating = 5;
        }
        mCurrentRating = currentRating;
        int src = 0;
        int title = R.string.title_feedback;
        switch (currentRating) {
            case 0:
                src = R.drawable.bg_rating_normal;
                break;
            case 1:
                src = R.drawable.bg_rating_1;
                break;
            case 2:
                src = R.drawable.bg_rating_2;
                break;
            case 3:
                src = R.drawable.bg_rating_3;
                break;
            case 4:
                src = R.drawable.bg_rating_normal;
                break;
            case 5:
                src = R.drawable.bg_rating_love;
                title = R.string.rate_us;
                break;
        }
        mFaceImg.setImageResource(src);
        posText.setText(title);
        posText.setEnabled(currentRating == 0 ? false : true);
    }

    public RatingDialog(Context context, String from) {
        super(context);
        this.context = context;
        this.from = from;
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Back presses and outside touches cannot close the dialog; only the close image or the
        // action button do.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
        mFaceImg = rootView.findViewById(R.id.img_rating_face);
        posText = rootView.findViewById(R.id.text_ask_dialog_pos);
        posText.setOnClickListener(this);
        rootView.findViewById(R.id.img_guide_rating_dialog_close).setOnClickListener(this);
        // The use is recorded before the count is read and before the SHOW event, which sends that
        // count as TIMES.
        Features.FUNCTION_RATING_DIALOG.onUsed(context);
        shownTimes = Features.FUNCTION_RATING_DIALOG.getUseCount(context);
        sendEvent(Action.SHOW);
        posText.setText(R.string.title_feedback);
        mRatingStartView = new RatingStarView(context);
        mRatingStartView.setOnRatingChanedListener(new OnRatingChanedListener() {
            @Override
            public void onRatingChanged(int rating) {
                refreshData(rating);
            }
        });
        ViewGroup ratingParent = (ViewGroup) rootView.findViewById(R.id.rating_parent);
        // The star row is inserted directly after the face image inside the rating parent.
        ratingParent.addView(mRatingStartView,ratingParent.indexOfChild(mFaceImg)+1);
        // Must run after mFaceImg and posText are looked up, since refreshData writes to both.
        refreshData(0);
        Resources res = context.getResources();
        DisplayMetrics dm = null;
        dm = res.getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        this.setContentView(rootView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // The window is set to 82 percent of the screen width, e.g. 885 pixels on a 1080 pixel
            // wide screen, with height wrapping the content.
            attributes.width = (int) (widthPixels * 0.82);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(attributes);
        }
    }

    public static void show(Context context, @From String from, DialogInterface.OnDismissListener onDismissListener) {
        // A context rejected by Utilities.isValidateContext gets no dialog and no recorded show
        // time.
        if (!Utilities.isValidateContext(context)) {
            return;
        }

        Dialog dialog = new RatingDialog(context, from);
        dialog.show();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        } else {
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        // The show time and the RatingUtils flag are stored only after the dialog has been shown.
        Preferences.saveGuideRatingLastShowTime(context, System.currentTimeMillis());
        RatingUtils.getInstance().setHasShowRating(context);
    }
}
