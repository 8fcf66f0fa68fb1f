/*
 * Shows the user's profile-style screen: it inflates the layout, binds the VIP header, the
 * cleaned-size line and several row views, and routes row clicks through one onClick that
 * dispatches on the clicked view's id. The cleaned size is read from Preferences and formatted by
 * SizeFormatter when the view is built and again on every resume, so a size saved while the user
 * was on another screen shows when they return. Analytics events are sent on resume and whenever
 * the page is reported as visible to the user.
 */
package com.pririvo.mvp.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.activity.SettingActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.valrinor.filemanager.R;

import org.greenrobot.eventbus.EventBus;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    public View settingLayout;
    public View feedbackLayout;
    public View aboutLayout;
    public View vipLayout;

    public TextView mine_textview_day_trip;
    public TextView mine_textview_size_trip;

    public ImageView mVipImg;
    public TextView mVipTitleTv;

    /**
     * Builds a three-part coloured line: prefix text in white, the day number in yellow and the
     * suffix in white. The spans are placed by cumulative lengths. For example, with a 6-character
     * prefix (including its trailing space) and day 12, yellow covers indices 6 to 8 and white
     * resumes at 8 through the end. Any exception is printed and null is returned, so a caller
     * must handle null.
     */
    private SpannableString createDayText() {
        try {
            // The stored day code is shown plus one, so a stored 0 displays 1; when the shown day
            // is 1 or less, the tip3 suffix replaces tip2.
            int day = Preferences.getDayCode(getContext()) + 1;
            String s = getString(R.string.mine_clean_day_tip1) + " ";
            String nun = String.valueOf(day);

            String after = " " + getString(R.string.mine_clean_day_tip2);
            if (day <= 1) {
                after = " " + getString(R.string.mine_clean_day_tip3);
            }

            SpannableString spanStr = new SpannableString(s + nun + after);
            int start = 0;
            int length = s.length();
            spanStr.setSpan(new ForegroundColorSpan(0xffffffff),
                    start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = s.length();
            length = s.length() + nun.length();
            spanStr.setSpan(new ForegroundColorSpan(Color.YELLOW),
                    start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = s.length() + nun.length();
            length = s.length() + nun.length() + after.length();
            spanStr.setSpan(new ForegroundColorSpan(0xffffffff),
                    start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats the stored clean size as a size and a unit joined by a space. If reading or
     * formatting throws, the fixed text 0 KB is returned instead, so the TextView never receives
     * null.
     */
    private String createSizeText() {
        try {
            long cleanSize = Preferences.getCleanSize(getContext());
            SizeFormatter.UnitSize unitSize = SizeFormatter.format(cleanSize);
            return unitSize.size + " " + unitSize.unit;
        } catch (Exception e) {
            e.printStackTrace();
            return "0 KB";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        vipLayout = view.findViewById(R.id.vip_layout);
        settingLayout = view.findViewById(R.id.setting_layout);
        feedbackLayout = view.findViewById(R.id.feedback_layout);
        aboutLayout = view.findViewById(R.id.about_layout);

        mine_textview_day_trip = view.findViewById(R.id.mine_textview_day_trip);
        mine_textview_size_trip = view.findViewById(R.id.mine_textview_size_trip);

        mVipImg = view.findViewById(R.id.img_mine_vip);
        mVipTitleTv = view.findViewById(R.id.tv_mine_vip_title);
        // The VIP header is always set to the title and no-VIP icon here; nothing in this class
        // changes it afterwards.
        mVipTitleTv.setText(getString(R.string.toolkit_vip_title));
        mVipImg.setImageResource(R.mipmap.ic_mine_no_vip);

        mine_textview_size_trip.setText(createSizeText());

        vipLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        view.findViewById(R.id.premium_layout).setOnClickListener(this);
    }

    private void openVipActivity() {
    }

    private void openAboutActivity() {
    }

    private void openSettingActivity() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    private void openFeedbackActivity() {
        CleanToolUtils.composeEmail(getContext(), 0.0f, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id without a branch is ignored.
        int i = v.getId();
        if (i == R.id.vip_layout) {
            openVipActivity();
        } else if (i == R.id.setting_layout) {
            openSettingActivity();
        } else if (i == R.id.feedback_layout) {
            openFeedbackActivity();
        } else if (i == R.id.about_layout) {
            openAboutActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after the first onCreateView, so the size text is set twice on first
        // display; every later resume picks up a newly stored size.
        mine_textview_size_trip.setText(createSizeText());
        TrackEvent.sendSensitivityEvent(getContext(), "me_resume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the fragment has a context, so the event is sent only
        // when mContext exists and the page is becoming visible.
        if (mContext != null && isVisibleToUser) {
            TrackEvent.sendSensitivityEvent(mContext, "IAP_entry_mine_show", "free_or_paid", CleanToolUtils.getIapFreeOrPaied(mContext));
        }
    }

    @Override
    public String getCurrentFragmentName() {
        return MineFragment.class.getSimpleName();
    }
}
