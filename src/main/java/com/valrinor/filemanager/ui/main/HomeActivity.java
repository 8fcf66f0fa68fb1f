/*
 * Runs the app's main screen: the bottom tab layouts call onViewClicked, which adds the home,
 * recent-files or cleaner fragment to one container and marks the matching icon and label as
 * selected. Fragments are stacked with add rather than replace; pushFragment either records the
 * step on the back stack or empties it, and pushHomeFragment removes everything above the home
 * fragment. A fragment can register through setOnBaseFileFragmentActionListener, after which
 * updateContent and the back key go to it first. Back presses it doesn't consume pop the back
 * stack or lead to a counter-driven rate or exit dialog, while ad setup and a flexible in-app
 * update check start in onCreate.
 */
package com.valrinor.filemanager.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.ExitUtils;
import com.pririvo.mvp.ui.activity.SettingActivity;
import com.pririvo.mvp.ui.dialog.ExitDialog;
import com.pririvo.mvp.ui.fragment.HiboardFragment;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanContract;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.AppOpenManager;
import com.valrinor.filemanager.ads.InterstitialAdManager;
import com.valrinor.filemanager.database.PreferenceHelper;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragment;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragmentActionListener;
import com.valrinor.filemanager.ui.deliver.NotificationDeliverActivity;
import com.valrinor.filemanager.ui.main.favorites.FavoritePickerFragment;
import com.valrinor.filemanager.ui.main.home.HomeFragmentNew;
import com.valrinor.filemanager.ui.main.internals.InternalModelNew;
import com.valrinor.filemanager.ui.main.large.LargeModelNew;
import com.valrinor.filemanager.ui.main.recent.RecentModelNew;
import com.valrinor.filemanager.utils.Advertisements;
import com.valrinor.filemanager.utils.ConstAdsMob;
import com.valrinor.filemanager.utils.DialogUtils;
import com.valrinor.filemanager.utils.TrackingUtils;
import com.valrinor.filemanager.utils.ViewUtils;

import eu.dkaratzas.android.inapp.update.Constants;
import eu.dkaratzas.android.inapp.update.InAppUpdateManager;
import eu.dkaratzas.android.inapp.update.InAppUpdateStatus;

import java.util.Set;

/**
 * Hosts every main screen inside fr_container_home, and the three bottom layouts switch tabs. Of the
 * CleanContract.UI methods only onCompletedScanJunk acts: it hands the total to the hub's junk card.
 */
public class HomeActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, CleanContract.UI {
    /**
     * These view fields are filled by HomeActivity_ViewBinding when ButterKnife.bind runs and are
     * null before that call.
     */
    public FrameLayout frContainerHome;
    public LinearLayout llBannerHome;
    public ImageView homeIcon;
    public TextView homeIconView;
    public ImageView toolkitIcon;
    public TextView toolkitIconView;
    public ImageView mineIcon;
    public TextView mineIconView;
    public LinearLayout llBottom;
    public LinearLayout llHomeLayout;
    public LinearLayout llToolkitLayout;
    public LinearLayout llMineLayout;

    public InAppUpdateManager inAppUpdateManager;
    /**
     * This request code is handed to the update manager and checked in onActivityResult to spot a
     * declined update.
     */
    public static final int REQ_CODE_VERSION_UPDATE = 1978;
    public InterstitialAdManager interstitialAdManager;
    /**
     * While this is null, updateContent pushes a new BaseFileFragment and back presses skip
     * straight to the rate or exit flow without popping the back stack.
     */
    public BaseFileFragmentActionListener baseFileFragmentActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.valrinor.filemanager.R.layout.activity_home_files);
        AppOpenManager.isMainActivity = true;
        // The layout must be set before binding, and binding must precede initAds, because initAds
        // ends in pushHomeFragment, which sets the selected state of the bound tab icons.
        ButterKnife.bind(this);
        initAds();
        ViewUtils.setGridView(this,false);
        initAppUpdate();
        // Only a fresh start reads the launch intent, so recreating the activity does not open the
        // same target a second time.
        if (savedInstanceState == null) openIntentContent(getIntent());
    }

    /**
     * Opens what the app's own intents ask for: a folder (ACTION_OPEN_FILE from search and the
     * clouds), the large or recent files (ACTION_LARGE / ACTION_STORE from the storage analyzer),
     * or the file of a new-file notification (KEY_PATH_FILE), handed to NotificationDeliverActivity.
     */
    private void openIntentContent(Intent intent) {
        // A missing action becomes the empty string, so the equals checks never meet null.
        // ACTION_OPEN_FILE without a path matches no branch, since the last branch also needs a
        // path, so nothing opens; any other action with a path takes the notification route.
        String action = intent.getAction() == null ? "" : intent.getAction();
        String path = intent.getStringExtra("KEY_PATH_FILE");
        if (action.equals("ACTION_OPEN_FILE") && path != null) {
            updateContent(InternalModelNew.folder(this, path));
        } else if (action.equals("ACTION_LARGE")) {
            updateContent(LargeModelNew.rootFolder());
        } else if (action.equals("ACTION_STORE")) {
            updateContent(RecentModelNew.rootFolder());
        } else if (path != null) {
            startActivity(new Intent(this, NotificationDeliverActivity.class).putExtra("FILE_PATH", path));
        }
    }

    private void initAppUpdate() {
        // Builder creates the manager only once, so later onCreate calls reuse the manager built
        // with the first HomeActivity.
        // Update errors and status changes are deliberately ignored.
        inAppUpdateManager = InAppUpdateManager.Builder(this, REQ_CODE_VERSION_UPDATE).resumeUpdates(true).handler(new InAppUpdateManager.InAppUpdateHandler() {
            @Override
            public void onInAppUpdateError(int code, Throwable throwable) {

            }

            @Override
            public void onInAppUpdateStatus(InAppUpdateStatus updateStatus) {

            }
        });
        // Flexible mode lets the update download while the app stays usable; the
        // custom-notification flag is set before the check starts.
        inAppUpdateManager.mode(Constants.UpdateMode.FLEXIBLE).useCustomNotification(true);
        inAppUpdateManager.checkForAppUpdate();
    }

    private void initAds() {
        // A shared instance is reused when one is returned; only a null result calls the overload
        // that takes this activity.
        interstitialAdManager = InterstitialAdManager.getInstance();
        if (interstitialAdManager == null)
            interstitialAdManager = InterstitialAdManager.getInstance(HomeActivity.this);
        interstitialAdManager.initAd();

        Advertisements.loadNativeAdapter(HomeActivity.this, R.layout.ad_native_adapter);
        Advertisements.initAdViewBanner(this, llBannerHome);

        // The first screen depends on this call at the end of ad setup, since onCreate pushes no
        // fragment itself.
        pushHomeFragment();
    }

    @Override
    public void onDestroy() {
        // Ads are released before super.onDestroy tears down the activity.
        ConstAdsMob.destroyAds();
        super.onDestroy();
    }

    public InterstitialAdManager getInterstitialAd() {
        return interstitialAdManager;
    }

    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Popping to the oldest entry inclusively empties the whole stack in one call; an empty
        // stack is skipped because getBackStackEntryAt(0) has no entry to return. The pop is
        // asynchronous and takes effect when the fragment manager runs its pending operations.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void clearBaseFileFragmentActionListener() {
        this.baseFileFragmentActionListener = null;
    }

    public void setOnBaseFileFragmentActionListener(BaseFileFragmentActionListener baseFileFragmentActionListener) {
        this.baseFileFragmentActionListener = baseFileFragmentActionListener;
    }

    public void updateContent(FileInfo file) {
        // The type must not be null, since equals is called on it. A favorite_pick entry opens the
        // picker and empties the back stack; any other entry goes to the registered fragment to be
        // shown in place, or, with none registered, into a new BaseFileFragment that Back can
        // remove.
        if (file.getType().equals("favorite_pick")) {
            pushFragment(new FavoritePickerFragment(), false, file.getName());
        } else if (baseFileFragmentActionListener != null) {
            baseFileFragmentActionListener.updateContent(file);
        } else {
            pushFragment(new BaseFileFragment().updateContent(file), true, file.getName());
        }
    }

    /*
     * push next fragment; adds it to the back stack or clears the back stack
     * */
    public void pushFragment(Fragment fragment, boolean showAnimation, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.valrinor.filemanager.R.id.fr_container_home, fragment, tag);
        // Despite its name, showAnimation only decides back-stack handling: true records this add
        // under the tag so Back pops it, while false empties the stack first, leaving this
        // fragment above any earlier fragments that were not on the back stack.
        if (showAnimation) {
            transaction.addToBackStack(tag);

        } else {
            clearBackStack();
        }

        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        // The registered fragment gets the first chance and returns true when it consumed the
        // press; otherwise one back-stack entry is popped, and only an empty stack leads to the
        // rate or exit flow.
        if (baseFileFragmentActionListener != null) {
            if (baseFileFragmentActionListener.onBackPress()) return;
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                handleShowDialog();
            }
        } else {
            handleShowDialog();
        }
    }

    private void handleShowDialog() {
        // The counter is read before it is incremented, so the stored value counts earlier
        // attempts: at 0, 3 or 6 the rate dialog shows unless rating is disabled, while 1, 2, 4 or
        // 5 go to the exit path. The very first attempt therefore offers rating whenever it is
        // enabled.
        int countBackPress = PreferenceHelper.getInt("KEY_COUNT_BACK", getAppContext(), 0);
        PreferenceHelper.setIntSPR("KEY_COUNT_BACK", countBackPress + 1, getAppContext());
        if (!DialogUtils.hasDisableRate(getAppContext()) && countBackPress % 3 == 0) {
            DialogUtils.showDialogRateApp(this, 0);
        } else {
            // The exit count is bumped before the dialog type is requested; a type of -1 means no
            // dialog, and the default back handling runs instead.
            Preferences.setExitCounts(this);
            int exitType = ExitUtils.getExitDialogType(this);
            if (exitType == -1) {
                super.onBackPressed();
            } else {
                new ExitDialog(this, exitType).show();
            }
        }
    }

    public void startSettingsActivity() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void onViewClicked(View view) {
        // Each of the three tab layouts maps to one screen: the mine layout opens recent files and
        // the toolkit layout opens the cleaner hub.
        switch (view.getId()) {
            case com.valrinor.filemanager.R.id.ll_home_layout:
                pushHomeFragment();
                break;
            case R.id.ll_mine_layout:
                pushRecentFragment();
                break;
            case R.id.ll_toolkit_layout:
                pushCleanFragment();
                break;
            default:
                break;
        }
    }

    private void pushCleanFragment() {
        TrackingUtils.subscribeEvent(getAppContext(), "ACTION_BOTTOM_SETTINGS");
        // This tag is the one onCompletedScanJunk looks up to pass scan results on, and the back
        // stack is emptied before this fragment is added.
        pushFragment(new HiboardFragment(), false, "FRAGMENT_TAG_SETTINGS");
        homeIconView.setSelected(false);
        homeIcon.setSelected(false);
        mineIcon.setSelected(false);
        mineIconView.setSelected(false);
        toolkitIconView.setSelected(true);
        toolkitIcon.setSelected(true);
    }

    private void pushHomeFragment() {
        HomeFragmentNew homeFragmentNew = (HomeFragmentNew) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_HOME");
        // Added only when no fragment with this tag exists, so repeated taps don't stack copies;
        // otherwise the screens added above it go, so Home shows again.
        if (homeFragmentNew == null)
            pushFragment(new HomeFragmentNew(), false, "FRAGMENT_TAG_HOME");
        else {
            clearBackStack();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only fragments in the home container are removed, so fragments in other containers
            // are left untouched.
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                if (fragment != homeFragmentNew && fragment.getId() == com.valrinor.filemanager.R.id.fr_container_home)
                    transaction.remove(fragment);
            transaction.commit();
        }
        // Each tab method sets all six icon and label states, so exactly one tab shows as selected
        // whatever was selected before.
        toolkitIconView.setSelected(false);
        toolkitIcon.setSelected(false);
        mineIcon.setSelected(false);
        mineIconView.setSelected(false);
        homeIconView.setSelected(true);
        homeIcon.setSelected(true);
    }

    private void pushRecentFragment() {
        TrackingUtils.subscribeEvent(getAppContext(), "ACTION_BOTTOM_RECENT");
        // Unlike the home tab, this creates a new fragment on every tap, tagged with the recent
        // root folder's name.
        pushFragment(new BaseFileFragment().updateContent(RecentModelNew.rootFolder()), false, RecentModelNew.rootFolder().getName());
        homeIconView.setSelected(false);
        homeIcon.setSelected(false);
        mineIcon.setSelected(true);
        mineIconView.setSelected(true);
        toolkitIconView.setSelected(false);
        toolkitIcon.setSelected(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The home fragment asks for storage through this activity (request 1003) and handles the answer.
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_HOME");
        if (homeFragment != null)
            homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result for the update request means the flexible update was declined, and
        // checking again offers it once more.
        if(requestCode == REQ_CODE_VERSION_UPDATE && resultCode == RESULT_CANCELED){
            inAppUpdateManager.checkForAppUpdate();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // This returns true without acting, because the tabs are driven by onViewClicked instead.
        return true;
    }

    @Override
    public void refreshDisplay(long cacheSize, boolean refreshing, long rubbishSize, String sysCacheSize) {
    }

    @Override
    public void attachPresenter(CleanContract.Presenter presenter) {
    }

    @Override
    public void onErrorHappenedWhenScan() {

    }

    @Override
    public void setSupportActionBar() {

    }

    @Override
    public void onCompletedScanJunk(long size) {
        Fragment hiboard = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_SETTINGS");
        // The instanceof test also covers a null lookup, so the size is dropped when no
        // HiboardFragment carries that tag.
        if (hiboard instanceof HiboardFragment) {
            ((HiboardFragment) hiboard).endScan(size);
        }
    }

    @Override
    public void setUpComponents(RecyclerView.Adapter adapter) {

    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void startCleanDelay(Set<String> paths, long size) {

    }

    @Override
    public void disableAnimation() {

    }

    @Override
    public void terminate() {

    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
