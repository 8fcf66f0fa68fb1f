/*
 * A settings row inflated from a layout, with a category label, an optional icon, title,
 * description, right-hand text, switch, right image and bottom divider. Each setter stores its
 * value in a field and calls setDatas, which reapplies every field to the child views, so any
 * change redraws the whole row. Click listeners are attached to the inner click layout, not to the
 * container. While the row is disabled, it intercepts every touch so its children get none.
 */
package com.pririvo.mvp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pririvo.app.utils.Utilities;
import com.constomview.SwitchButton;
import com.valrinor.filemanager.R;

public class SettingsItemView extends LinearLayout {
    /**
     * Values for bgColorIndex read by setDatas; any other value falls back to the same background
     * as ITEM_BG_NONE.
     */
    public static final int ITEM_BG_NONE = 0;
    public static final int ITEM_BG_WHITE = 1;
    public static final int ITEM_BG_GRAY = 2;
    public TextView categoryText, titleText, descText, rightDescText;
    public AppCompatImageView iconImg;
    public SwitchButton mRightSwitch;
    public ImageView mRightImg;
    public LinearLayout clickLayout;
    public View bottomDivider;
    public Context context;
    public CharSequence title;
    public Drawable rightImgDrawable;
    public CharSequence desc;
    public Drawable iconDrawable;
    public int iconTintColor;
    public int titleColor;
    public int bgColorIndex;
    public boolean showSwitch;
    public boolean showRightImg;
    public String category;
    public CharSequence rightDesc;
    public int rightDescColor;
    /**
     * When false, onInterceptTouchEvent claims every touch, so the children, including the switch,
     * receive none.
     */
    public boolean mRightSwitchEnabled = true;
    public boolean showBottomLine;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflating must come first, because initViews looks up the children with findViewById;
     * initAttrs reads nothing, so every field keeps its default here.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.view_settings_item, this);
        initAttrs(attrs);

        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        categoryText = findViewById(R.id.text_setting_item_category);
        iconImg = findViewById(R.id.img_setting_item);
        clickLayout = findViewById(R.id.ll_setting_item_click);
        titleText = findViewById(R.id.text_setting_item_title);
        descText = findViewById(R.id.text_setting_item_desc);
        rightDescText = findViewById(R.id.text_setting_item_right_desc);
        mRightSwitch = findViewById(R.id.switch_setting_item_right);
        mRightImg = findViewById(R.id.img_settings_item_right);
        // These are read before setDatas first runs, because setDatas writes these fields back
        // onto the views every time.
        titleColor = titleText.getCurrentTextColor();
        rightDescColor = rightDescText.getCurrentTextColor();

        bottomDivider = findViewById(R.id.setting_item_bottom_divider);
        // showBottomLine is still false here, so the divider starts hidden until
        // showBottomLine(true) is called.
        bottomDivider.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
        setDatas();
    }

    private void initAttrs(AttributeSet attrs) {
    }

    /**
     * Rebuilds the whole row from the fields and runs after every setter, so each branch sets
     * visibility both ways. Empty or null text hides its view instead of leaving a blank line.
     */
    private void setDatas() {
        if (bgColorIndex == ITEM_BG_WHITE) {
            clickLayout.setBackgroundResource(R.drawable.setting_item_bg_white);
        } else if (bgColorIndex == ITEM_BG_GRAY) {
            clickLayout.setBackgroundResource(R.drawable.setting_item_bg_gray);
        } else {
            clickLayout.setBackgroundResource(R.drawable.setting_item_bg_none);
        }

        // Without an icon the divider spans the full width; with one it is indented by 66dp so it
        // starts past the icon column.
        if (iconDrawable == null) {
            iconImg.setVisibility(GONE);
            MarginLayoutParams layoutParams = (MarginLayoutParams) bottomDivider.getLayoutParams();
            layoutParams.leftMargin = 0;
            bottomDivider.setLayoutParams(layoutParams);
        } else {
            iconImg.setVisibility(VISIBLE);
            MarginLayoutParams layoutParams = (MarginLayoutParams) bottomDivider.getLayoutParams();
            layoutParams.leftMargin = Utilities.pxFromDp(66, this.getResources().getDisplayMetrics());
            bottomDivider.setLayoutParams(layoutParams);

            iconImg.setImageDrawable(iconDrawable);
            // A tint of 0 counts as no tint, so in that case no color filter is applied.
            if (iconTintColor != 0) {
                iconImg.setColorFilter(iconTintColor);
            }
        }

        if (TextUtils.isEmpty(category)) {
            categoryText.setVisibility(GONE);
        } else {
            categoryText.setVisibility(VISIBLE);
            categoryText.setText(category);
        }

        if (TextUtils.isEmpty(desc)) {
            descText.setVisibility(GONE);
        } else {
            descText.setVisibility(VISIBLE);
            descText.setText(desc);
        }

        if (TextUtils.isEmpty(rightDesc)) {
            rightDescText.setVisibility(GONE);
        } else {
            rightDescText.setVisibility(VISIBLE);
            rightDescText.setText(rightDesc);
        }

        if (showSwitch) {
            mRightSwitch.setVisibility(VISIBLE);
        } else {
            mRightSwitch.setVisibility(GONE);
        }


        // The drawable is set even while hidden, so a later setShowRightImg(true) shows it without
        // another setRightImg call.
        mRightImg.setImageDrawable(rightImgDrawable);
        if (showRightImg) {
            mRightImg.setVisibility(VISIBLE);
        } else {
            mRightImg.setVisibility(GONE);
        }

        // Both colors start as the text colors from the layout until they are set.
        titleText.setTextColor(titleColor);
        // A null title is shown as empty text, so a title set earlier does not stay on screen.
        titleText.setText(title == null ? "" : title);
        rightDescText.setTextColor(rightDescColor);
    }

    /**
     * Sets the state without animation and also makes the switch non-clickable, so it stops
     * handling taps itself.
     */
    public void checkSwitch(boolean check) {
        mRightSwitch.setClickable(false);
        checkSwitch(check, false);
    }

    public View getClickContent() {
        return clickLayout;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isSwitchChecked() {
        return mRightSwitch.isChecked();
    }

    /**
     * Returning true sends the whole gesture to this view's own onTouchEvent instead of to the
     * children, which blocks both the click layout and the switch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRightSwitchEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setCategoryText(String s) {
        this.category = s;
        setDatas();
    }

    public void setDescText(CharSequence s) {
        this.desc = s;
        setDatas();
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        setDatas();
    }

    /**
     * Expects one of the ITEM_BG_* constants.
     */
    public void setItemBg(int bigValue) {
        this.bgColorIndex = bigValue;
        setDatas();
    }

    /**
     * Besides enabling, this fades the row to half opacity when it is disabled and blocks child
     * touches through mRightSwitchEnabled. The switch is made non-clickable in both cases.
     */
    public void setItemEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mRightSwitchEnabled = enabled;
        if (enabled) {
            setAlpha(1);
        } else {
            setAlpha(0.5f);
        }
        mRightSwitch.setClickable(false);
    }

    /**
     * The listener is attached only if showSwitch is already true, so setShowSwitch(true) has to
     * be called first. A null listener or a hidden switch leaves any earlier listener in place.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (listener != null && showSwitch) {
            mRightSwitch.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Row clicks are sent to the inner click layout, so the container itself never gets this
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickLayout.setOnClickListener(listener);
    }

    public void setRightDescText(CharSequence s) {
        this.rightDesc = s;
        setDatas();
    }

    public void setRightImg(Drawable d) {
        this.rightImgDrawable = d;
        setDatas();
    }

    public void setShowRightImg(boolean showRightImg) {
        this.showRightImg = showRightImg;
        setDatas();
    }

    public void setShowSwitch(boolean switchVisiable) {
        this.showSwitch = switchVisiable;
        setDatas();
    }

    /**
     * Same order rule as setOnCheckedChangeListener: the switch must already be shown or the
     * listener is ignored.
     */
    public void setSwitchButtonOnClickListener(OnClickListener listener) {
        if (listener != null && showSwitch) {
            mRightSwitch.setOnClickListener(listener);
        }
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        setDatas();
    }

    public void setTitleText(CharSequence s) {
        this.title = s;
        setDatas();
    }

    /**
     * Unlike the other setters, this updates only the divider and does not call setDatas.
     */
    public void showBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
        bottomDivider.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    /**
     * The one-argument checkSwitch calls this with anim false after turning off the switch's
     * clickability.
     */
    public void checkSwitch(boolean check, boolean anim) {
        if (anim) {
            mRightSwitch.setChecked(check);
        } else {
            mRightSwitch.setCheckedImmediately(check);
        }
    }
}
