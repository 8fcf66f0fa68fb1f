/*
 * Shows the toolkit screen: it inflates the layout, forces a set of feature entries visible, fills
 * a billing card with fixed pre-payment texts and registers click listeners. Only the app-manager
 * and duplicate-photo entries lead anywhere from onClick, each launching its activity with the
 * context stored in mContext. Page-view and purchase-entry analytics are sent when the page is
 * reported visible, but only once onCreateView has set mContext.
 */
package com.pririvo.mvp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.toolkit.appmanager.AppManagerActivity;
import com.pririvo.mvp.ui.toolkit.similarpicture.SimiPictureActivity;
import com.valrinor.filemanager.R;

import org.greenrobot.eventbus.EventBus;

public class ToolKitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set to the host activity in onCreateView and null before that; the click launches and the
     * visibility check depend on it.
     */
    public Context mContext;

    public LinearLayout mAppLockerLayout;
    public LinearLayout mNotificationLayout;
    public LinearLayout mLargeFileLayout;
    public FrameLayout mPhotCleanerLayout;
    public LinearLayout mAppUninstallLayout;
    public LinearLayout mMoreFeatureLayout;

    public ImageView mBillingImg;
    public TextView mBillingTitleTv;
    public TextView mBillingDesTv;


    /**
     * Always shows the pre-payment icon and VIP texts; the three views must be looked up first, as
     * initView does.
     */
    private void initBilling() {
        mBillingImg.setImageResource(R.mipmap.ic_before_paying);
        mBillingTitleTv.setText(getString(R.string.toolkit_vip_title));
        mBillingDesTv.setText(getString(R.string.toolkit_vip_des));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_toolkit, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mAppLockerLayout = view.findViewById(R.id.applocker_layout);
        mNotificationLayout = view.findViewById(R.id.toolkit_clean_notification_layout);
        mLargeFileLayout = view.findViewById(R.id.toolkit_large_file_layout);
        mPhotCleanerLayout = view.findViewById(R.id.toolkit_duplicate_photo_layout);
        mAppUninstallLayout = view.findViewById(R.id.toolkit_appmanager_layout);

        mMoreFeatureLayout = view.findViewById(R.id.more_feature_layout);
        // Visibility is set here regardless of the layout's defaults: four entries are shown and
        // the more-features block is hidden.
        mNotificationLayout.setVisibility(View.VISIBLE);
        mLargeFileLayout.setVisibility(View.VISIBLE);
        mPhotCleanerLayout.setVisibility(View.VISIBLE);
        mAppUninstallLayout.setVisibility(View.VISIBLE);
        mMoreFeatureLayout.setVisibility(View.GONE);

        mBillingImg = view.findViewById(R.id.img_billing);
        mBillingTitleTv = view.findViewById(R.id.tv_billing_title);
        mBillingDesTv = view.findViewById(R.id.tv_billing_des);
        initBilling();

        mAppLockerLayout.setOnClickListener(this);
        view.findViewById(R.id.billing_layout).setOnClickListener(this);
        view.findViewById(R.id.toolkit_large_file_layout).setOnClickListener(this);
        view.findViewById(R.id.toolkit_duplicate_photo_layout).setOnClickListener(this);
        view.findViewById(R.id.toolkit_appmanager_layout).setOnClickListener(this);
        view.findViewById(R.id.toolkit_clean_notification_layout).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two ids are handled; clicks from the other registered views fall through with
        // no action.
        if (v.getId() == R.id.toolkit_appmanager_layout) {
            AppManagerActivity.launch(mContext);
        } else if (v.getId() == R.id.toolkit_duplicate_photo_layout) {
            // Passes the fixed source label toolkit to the photo screen.
            SimiPictureActivity.launch(mContext, "toolkit");
        }
    }

    @Override
    public String getCurrentFragmentName() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint that arrives before onCreateView finds mContext null and sends nothing.
        // Later hints send both events, the second tagged with the free-or-paid value from
        // CleanToolUtils.
        if (mContext != null && isVisibleToUser) {
            TrackEvent.sendSensitivityEvent(mContext, "toolkit_pv");
            TrackEvent.sendSensitivityEvent(mContext, "IAP_entry_toolkit_show", "free_or_paid", CleanToolUtils.getIapFreeOrPaied(mContext));
        }
    }
}
