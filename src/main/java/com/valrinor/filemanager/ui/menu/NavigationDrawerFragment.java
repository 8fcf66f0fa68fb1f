/*
 * Builds the contents of a side navigation drawer: it inflates the drawer layout, wires the menu
 * rows to itself as click listener, and forwards each click to the hosting MainActivity after
 * closing the drawer. The host must call setUpNavigationDrawer to hand over the DrawerLayout and
 * container view; until then clicks skip closing the drawer, and options-menu handling has no
 * toggle. While resumed it listens for a broadcast that reveals the gift row, and it restores the
 * password switch and recovery email text from stored preferences. A dialog lets the user store a
 * recovery email under the EMAIL_RESTORE key.
 */
package com.valrinor.filemanager.ui.menu;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.MainActivity;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned only in setUpNavigationDrawer; onOptionsItemSelected dereferences it, so that setup
     * must run before any options item reaches this fragment.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * The view found by the id passed to setUpNavigationDrawer; closeDrawer uses it to pick which
     * drawer to close.
     */
    public View mFragmentContainerView;
    public DrawerLayout mDrawerLayout;
    public SwitchCompat swActionPassword;
    /**
     * Mirrors the password switch: reloaded from ENABLE_PASSWORD in onResume and flipped by taps
     * on the set-password row.
     */
    public boolean isActionLock = false;
    public TextView textSetPassword;
    public TextView tvEmail;
    /**
     * Root of the inflated drawer layout, assigned in onCreateView before initDrawer reads it.
     */
    public View view;
    /**
     * Created on the first call to showDialogRecoverEmail and reused on later calls.
     */
    public Dialog dialogRecover;
    public LinearLayout llRecoverEmail;

    /**
     * Points at the gift row; cleared in onDestroyView so a broadcast arriving after the view is
     * gone falls through the null check in the receiver.
     */
    public View viewAds;
    /**
     * Reacts to the action_gift_ad_loaded broadcast by showing the gift row, which can undo the
     * offline hiding done in initDrawer. It is registered in onResume and unregistered in onPause,
     * so it only fires while the fragment is resumed.
     */
    public BroadcastReceiver adsLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewAds != null) {
                viewAds.setVisibility(View.VISIBLE);
            }
        }
    };

    public NavigationDrawerFragment() {
    }

    /**
     * Builds the dialog once, then on every call refills the input from the stored email and
     * attaches fresh button listeners before showing it.
     */
    private void showDialogRecoverEmail() {
        if (dialogRecover == null) {
            dialogRecover = new Dialog(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater.inflate(R.layout.dialog_recover_email, null);

            // The window background and no-title feature are set before setContentView, since
            // Android requires requestFeature to come before content is added.
            dialogRecover.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogRecover.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogRecover.setContentView(dialogView);
        }
        // These lookups work on reuse as well because the content view was set when the dialog was
        // first built.
        Button buttonRecover = dialogRecover.findViewById(R.id.btn_cancel_recover);
        Button buttonChange = dialogRecover.findViewById(R.id.btn_change_recover);
        EditText etInputEmail = dialogRecover.findViewById(R.id.et_content);
        String emailRestore = CommonUtils.AppUtils.get(getActivity(), "EMAIL_RESTORE", "");
        etInputEmail.setText(emailRestore);
        // Places the cursor after the prefilled address.
        etInputEmail.setSelection(emailRestore.length());
        buttonRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRecover.dismiss();
            }
        });
        buttonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etInputEmail.getText().toString().trim();
                if (email.isEmpty()) {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.msg_enter_email));

                    return;
                }
                if (!CommonUtils.AppUtils.isEmail(email)) {
                    CommonUtils.AppUtils.toast(getContext(), getString(R.string.msg_email_incorrect_format));
                    return;
                }
                // Saving and then updating the drawer text shows the new address at once, without
                // waiting for onResume or the drawer-open refresh.
                CommonUtils.AppUtils.put(getContext(), "EMAIL_RESTORE", email);
                dialogRecover.dismiss();
                tvEmail.setText(email);
                tvEmail.setVisibility(View.VISIBLE);
            }
        });

        dialogRecover.show();

    }

    /**
     * Expects view to be inflated; looks up every drawer row and routes their clicks to this
     * fragment.
     */
    public void initDrawer() {
        TextView tv_version = view.findViewById(R.id.tv_version_settings);
        // A failed version lookup is only logged, leaving the version text as the layout defines
        // it.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tv_version.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {
            AppLogger.log(Log.getStackTraceString(e));
        }
        llRecoverEmail = view.findViewById(R.id.ll_recover_email);
        tvEmail = view.findViewById(R.id.tv_email_settings);
        LinearLayout llHome = view.findViewById(R.id.ll_home_settings);
        LinearLayout llSettings = view.findViewById(R.id.ll_settings);
        LinearLayout llSetPassword = view.findViewById(R.id.ll_set_password);
        LinearLayout llImages = view.findViewById(R.id.ll_images_settings);
        LinearLayout llAudios = view.findViewById(R.id.ll_audios_settings);
        LinearLayout llVideos = view.findViewById(R.id.ll_videos_settings);
        LinearLayout llDocuments = view.findViewById(R.id.ll_documents_settings);
        LinearLayout llApps = view.findViewById(R.id.ll_apps_settings);
        LinearLayout llDownloads = view.findViewById(R.id.ll_downloads_settings);
        LinearLayout llInternal = view.findViewById(R.id.ll_internal_settings);
        LinearLayout llCompress = view.findViewById(R.id.ll_compress_settings);
        LinearLayout llFavorites = view.findViewById(R.id.ll_favorites_settings);
        LinearLayout llRecycleBin = view.findViewById(R.id.ll_recycle_bin_settings);
        LinearLayout llSdcard = view.findViewById(R.id.ll_sdcard_settings);
        LinearLayout llJunkClean = view.findViewById(R.id.ll_junk_clean_settings);
        LinearLayout llCloud = view.findViewById(R.id.ll_cloud_settings);
        LinearLayout llStore = view.findViewById(R.id.ll_store_settings);
        LinearLayout llPcFile = view.findViewById(R.id.ll_PcFile_Settings);
        LinearLayout llMoreApp = view.findViewById(R.id.ll_more_app_settings);
        LinearLayout llRateApp = view.findViewById(R.id.ll_rate_app_settings);
        LinearLayout llFeedback = view.findViewById(R.id.ll_feedback_settings);
        LinearLayout llShare = view.findViewById(R.id.ll_share_settings);
        LinearLayout llRemoveAds = view.findViewById(R.id.ll_remove_ads_settings);
        final LinearLayout llGift = view.findViewById(R.id.ll_gift_settings);
        swActionPassword = view.findViewById(R.id.sw_action_password);
        textSetPassword = view.findViewById(R.id.text_set_password);
        // Selection is the state a marquee-ellipsized TextView needs before it scrolls;
        // setAnimateTextPassword reapplies it.
        textSetPassword.setSelected(true);
        viewAds = llGift;

        llHome.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llSetPassword.setOnClickListener(this);
        llImages.setOnClickListener(this);
        llAudios.setOnClickListener(this);
        llVideos.setOnClickListener(this);
        llDocuments.setOnClickListener(this);
        llApps.setOnClickListener(this);
        llCompress.setOnClickListener(this);
        llFavorites.setOnClickListener(this);
        llRecycleBin.setOnClickListener(this);
        llDownloads.setOnClickListener(this);
        llInternal.setOnClickListener(this);
        llSdcard.setOnClickListener(this);
        llJunkClean.setOnClickListener(this);
        llCloud.setOnClickListener(this);
        llStore.setOnClickListener(this);
        llPcFile.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRateApp.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llGift.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llRecoverEmail.setOnClickListener(this);

        // The SD card row is visible only when Utils reports a card.
        if (Utils.isExistSDCard(getContext())) {
            llSdcard.setVisibility(View.VISIBLE);
        } else {
            llSdcard.setVisibility(View.GONE);
        }

        // Offline hides the gift row; the ad-loaded broadcast can make it visible again later.
        if (!Utils.isNetworkConnect(getContext())) {
            llGift.setVisibility(View.GONE);
        }

        // onCheckedChanged in this class is empty, so switch changes trigger nothing here.
        swActionPassword.setOnCheckedChangeListener(this);

        // Replaces the listener set to this above, so the set-password row toggles the switch
        // instead of being forwarded to the activity. The flipped value is not saved here;
        // onResume reloads it from ENABLE_PASSWORD.
        llSetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActionLock = !isActionLock;
                swActionPassword.setChecked(isActionLock);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onClick(final View v) {
        final MainActivity activity = ((MainActivity) getActivity());
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.onNavigationDrawerItemSelected(v);
            }
        }, 300);
        if (v.getId() == R.id.ll_recover_email) {
            showDialogRecoverEmail();
        }

    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initDrawer();
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewAds = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume its own toolbar clicks first; other items go to the
        // default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(adsLoadedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_gift_ad_loaded");
        getActivity().registerReceiver(adsLoadedReceiver, intentFilter);
        // The listener is detached while applying the stored value so restoring state does not
        // fire onCheckedChanged, then reattached.
        isActionLock = CommonUtils.AppUtils.get(getActivity(), "ENABLE_PASSWORD", Boolean.valueOf(false));
        swActionPassword.setOnCheckedChangeListener(null);
        swActionPassword.setChecked(isActionLock);
        swActionPassword.setOnCheckedChangeListener(this);

        String emailSaved = CommonUtils.AppUtils.get(getContext(), "EMAIL_RESTORE", "");
        // An empty stored email hides the text; the text is set in both cases.
        if (emailSaved.isEmpty()) {
            tvEmail.setVisibility(View.GONE);
        } else {
            tvEmail.setVisibility(View.VISIBLE);
        }
        tvEmail.setText(emailSaved);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Invalidates and reselects the set-password label so its selected-state display is applied
     * again.
     */
    public void setAnimateTextPassword() {
        textSetPassword.invalidate();
        textSetPassword.setSelected(true);
    }
    /**
     * Needs the fragment attached, since it searches the activity for fragmentId. onDrawerOpened
     * reads tvEmail, so onCreateView must have run before the drawer first opens.
     */
    public void setUpNavigationDrawer(int fragmentId, DrawerLayout drawerLayout,
                                      Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.title_file_manager, R.string.title_file_manager) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshes the email text on each open; visibility is left as onResume or the
                // dialog set it.
                String emailSaved = CommonUtils.AppUtils.get(getContext(), "EMAIL_RESTORE", "");
                tvEmail.setText(emailSaved);
                super.onDrawerOpened(drawerView);
            }
        };
        // Posted so it runs on a later pass of the UI thread; the toggle's own indicator is turned
        // off and its state synced with the drawer.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
            }
        });
    }
}
