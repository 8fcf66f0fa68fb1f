/*
 * Hosts the file screens in a drawer layout and routes the launching intent, drawer taps and back
 * presses to them. onCreate wires the views, then initData reads the intent action and an optional
 * path extra. Depending on the action, it either shows the home fragment or passes a folder
 * FileInfo to updateContent. updateContent hands the folder to the registered
 * BaseFileFragmentActionListener when there is one; otherwise it adds a new fragment on the back
 * stack through pushFragment. The isStore, isLargeFile and isOpenFile flags mark a single-purpose
 * launch, in which back finishes the activity instead of returning home.
 */
package com.valrinor.filemanager.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatDelegate;
import app.core.utils.CommonUtils;
import debug.log.AppLogger;
import common.support.logging.util.LogMessageBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.api.CleanerObject;
import com.valrinor.filemanager.models.api.MoreObject;
import com.valrinor.filemanager.network.ApiHelper;
import com.valrinor.filemanager.network.RequestCallback;
import com.valrinor.filemanager.network.TaskType;
import com.valrinor.filemanager.recyclebin.RecycleBinModelNew;
import com.valrinor.filemanager.ui.base.AppComunicateUtils;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragment;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragmentActionListener;
import com.valrinor.filemanager.ui.cloud.CloudActivity;
import com.valrinor.filemanager.ui.main.apps.AppModelNew;
import com.valrinor.filemanager.ui.main.audios.AudioModelNew;
import com.valrinor.filemanager.ui.main.compress.CompressModelNew;
import com.valrinor.filemanager.ui.main.documents.DocumentModelNew;
import com.valrinor.filemanager.ui.main.favorites.FavoriteModelNew;
import com.valrinor.filemanager.ui.main.favorites.FavoritePickerFragment;
import com.valrinor.filemanager.ui.main.home.HomeFragmentNew;
import com.valrinor.filemanager.ui.main.images.ImageModelNew;
import com.valrinor.filemanager.ui.main.internals.InternalModelNew;
import com.valrinor.filemanager.ui.main.large.LargeModelNew;
import com.valrinor.filemanager.ui.main.recent.RecentModelNew;
import com.valrinor.filemanager.ui.main.videos.VideoModelNew;
import com.valrinor.filemanager.ui.menu.NavigationDrawerFragment;
import com.valrinor.filemanager.ui.setting.SettingActivity;
import com.valrinor.filemanager.ui.storage.StorageActivity;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.webserver.AndroidWebServiceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MainActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    /**
     * Set by initData for ACTION_OPEN_FILE, ACTION_LARGE and ACTION_STORE; onBackPressed resets
     * these three together just before it finishes the activity.
     */
    public boolean isOpenFile = false;
    public boolean isLargeFile = false;
    public boolean isStore = false;
    public boolean isUpdateCloud = false;
    public boolean isUpdateToolBar = false;
    /**
     * Written by selectedDelete; cleared again by every pushFragment and by each back press, since
     * onBackPressed calls selectedDelete(false).
     */
    public boolean isDeleteSelected = false;
    /**
     * While true, onBackPressed returns at once, so the back key does nothing and no flag or back
     * stack is touched.
     */
    public boolean isIntroductionShowing = false;

    /**
     * Receives onBack when back is pressed with entries on the back stack and no action listener
     * set; a later addFragmentListener call replaces the earlier listener.
     */
    public FragmentListener mFragmentListener;
    /**
     * The fragment now handling folder content; when set, updateContent reuses it instead of
     * adding a fragment, and onBackPressed asks it first.
     */
    public BaseFileFragmentActionListener baseFileFragmentActionListener;

    public NavigationDrawerFragment mNavigationDrawerFragment;

    public Toolbar mToolBar;
    public DrawerLayout mDrawerLayout;
    public LinearLayout llBannerMain;
    public View navigationDrawerFragment;
    public ProgressBar progressBarMain;

    public String contentType;
    /**
     * Kept as one list object that updateListDataSearch empties and refills.
     */
    public List<FileInfo> listFileInfo = new ArrayList<>();
    public Handler rateHandler = new Handler();
    public ApiHelper mApiHelper;
    public Context mContext;

    @Override
    public void onClick(View v) {

    }

    public void setIconChangeView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_home_main);
        mContext = this;
        mApiHelper = new ApiHelper(this);
        // initViews must run before initData, because initData reaches pushFragment, which sets
        // the icon on mToolBar and would fail while it is still null.
        initViews();
        initData();
    }

    public void addFragmentListener(FragmentListener fragmentListener) {
        this.mFragmentListener = fragmentListener;
    }

    /**
     * Pops the whole back stack in one call by popping inclusively up to its first entry; the
     * count check is needed because an empty stack has no entry 0 to read.
     */
    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Pop every entry up to and including the first one on the back stack
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void clearBaseFileFragmentActionListener() {
        baseFileFragmentActionListener = null;
    }

    private void closeNavigation() {
        mToolBar.setNavigationIcon(R.drawable.ic_menu);
    }

    /**
     * Locks the drawer shut and shows a back arrow; enableNavigation undoes both.
     */
    public void disableNavigation() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mToolBar.setNavigationIcon(R.drawable.ic_back);
    }

    public void enableNavigation() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mToolBar.setNavigationIcon(R.drawable.ic_menu);
    }

    /**
     * Returns null in every case, so callers get no view from it.
     */
    public ImageView getImageActionFile() {
        return null;
    }

    public ProgressBar getProgressBar() {
        return progressBarMain;
    }

    /**
     * Checks run in order: the introduction screen swallows back; then the action listener may
     * consume it; otherwise a single-purpose launch finishes the activity, and any other case pops
     * or delegates one step.
     */
    @Override
    public void onBackPressed() {
        if (isIntroductionShowing) return;
        // Clears delete selection on every path past the introduction check, even when back is
        // consumed below.
        selectedDelete(false);
        if (baseFileFragmentActionListener != null) {
            // A true result means the fragment handled back itself, and nothing else happens.
            if (baseFileFragmentActionListener.onBackPress()) {
                return;
            } else if (isLargeFile || isStore || isOpenFile) {
                isLargeFile = false;
                isStore = false;
                isOpenFile = false;
                finish();
                return;
            }
            // The pop is queued and runs asynchronously after this method returns.
            getSupportFragmentManager().popBackStack();
            return;
        } else if (isLargeFile || isStore || isOpenFile) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (mFragmentListener != null) {
                    mFragmentListener.onBack();
                }
                // Returns here even when mFragmentListener is null, so back then does nothing.
                return;
            }
            isLargeFile = false;
            isStore = false;
            isOpenFile = false;
            finish();
            return;
        }
        // In a normal launch with an empty back stack or no fragment listener, back does nothing
        // and the activity stays open.
        if (mFragmentListener != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mFragmentListener.onBack();
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(TaskType type, String error) {
        // Hides the progress bar shown by the junk-clean and more-apps rows before showing the
        // error text as a toast.
        progressBarMain.setVisibility(View.GONE);
        CommonUtils.AppUtils.toast(mContext, error);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down by calling onBackPressed directly, and super is skipped for
        // it; other keys get default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps each drawer row id to an action: category rows call updateContent with that category's
     * root FileInfo, home starts a fresh stack, some rows open other activities, and two rows send
     * network requests.
     */
    public void onNavigationDrawerItemSelected(View view) {
        AppLogger.log(LogMessageBuilder.begin("onNavigationDrawerItemSelected : ").append(String.valueOf(view == null)).toString());

        switch (view.getId()) {
            case R.id.ll_home_settings: {
                // Pushed without back stack, so all back-stack entries are popped first; the tag
                // is matched exactly, leading space included.
                pushFragment(new HomeFragmentNew(), false, " FG_HOME");
            }
            break;
            case R.id.ll_images_settings: {
                updateContent(ImageModelNew.rootFolder());
            }
            break;
            case R.id.ll_audios_settings: {
                updateContent(AudioModelNew.rootFolder());
            }
            break;
            case R.id.ll_videos_settings: {
                updateContent(VideoModelNew.rootFolder());
            }
            break;
            case R.id.ll_documents_settings: {
                updateContent(DocumentModelNew.rootFolder());
            }
            break;
            case R.id.ll_downloads_settings: {
                updateContent(InternalModelNew.folderDownload());
            }
            break;
            case R.id.ll_apps_settings: {
                updateContent(AppModelNew.rootFolder());
            }
            break;
            case R.id.ll_cloud_settings: {
                startActivity(CloudActivity.class);
            }
            break;
            case R.id.ll_internal_settings: {
                updateContent(InternalModelNew.rootFolder());
            }
            break;
            case R.id.ll_sdcard_settings: {
                updateContent(InternalModelNew.folderSDCard(this));
            }
            break;
            case R.id.ll_compress_settings: {
                updateContent(CompressModelNew.rootFolder());
            }
            break;

            case R.id.ll_favorites_settings: {
                updateContent(FavoriteModelNew.rootFolder());
            }
            break;
            case R.id.ll_junk_clean_settings: {
                // Without a connection only a toast is shown and no request is sent; with one, the
                // progress bar stays up until onSuccess or onFailure hides it.
                if (CommonUtils.AppUtils.isNetworkConnected(mContext)) {
                    progressBarMain.setVisibility(View.VISIBLE);
                    mApiHelper.callApiCleanerMaster();
                } else {
                    CommonUtils.AppUtils.toast(mContext, this.getString(R.string.pst_disconnected));
                }
            }
            break;
            case R.id.ll_recycle_bin_settings: {
                updateContent(RecycleBinModelNew.rootFolder());
            }
            break;
            case R.id.ll_settings: {
                startActivity(SettingActivity.class);
            }
            break;
            case R.id.ll_share_settings: {
                AppComunicateUtils.shareApps(this);
            }
            break;

            case R.id.ll_PcFile_Settings: {
                startActivity(AndroidWebServiceActivity.class);
            }
            break;

            case R.id.ll_feedback_settings: {
                AppComunicateUtils.feedbackEmail(this);
            }
            break;
            case R.id.ll_more_app_settings: {
                if (CommonUtils.AppUtils.isNetworkConnected(mContext)) {
                    progressBarMain.setVisibility(View.VISIBLE);
                    mApiHelper.callApiMoreApps();
                } else {
                    CommonUtils.AppUtils.toast(mContext, this.getString(R.string.pst_disconnected));
                }
            }
            break;
            case R.id.ll_store_settings: {
                startActivity(StorageActivity.class);
            }
            break;
            default:
                break;
        }
    }

    private void openNavigation() {
        mToolBar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns the same intent routing that onCreate ran.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each request type parses the response into its own object with Utils.parserObject; a null
     * result skips the open step, but the progress bar is still hidden in both branches.
     */
    @Override
    public void onSuccess(TaskType type, String response) {
        if (type.equals(TaskType.CLEAN_REQUEST)) {
            final CleanerObject object = Utils.parserObject(response, CleanerObject.class);
            if (object != null) {
                AppComunicateUtils.openJunkCleanerMaster(mContext, object.cleaner);
            }

            progressBarMain.setVisibility(View.GONE);
        }
        if (type.equals(TaskType.MORE_REQUEST)) {
            progressBarMain.setVisibility(View.GONE);
            final MoreObject object = Utils.parserObject(response, MoreObject.class);
            if (object != null) {
                AppComunicateUtils.moreApps(this, object.moreapp);
            }
        }
    }

    /**
     * Routes by intent action: ACTION_STORE opens recent files, ACTION_LARGE opens large files,
     * ACTION_NOTIFICATION with a path shows home and opens the file, ACTION_OPEN_FILE opens the
     * path's folder, and any other action shows home.
     */
    private void initData() {
        try {
            Intent intent = this.getIntent();
            // With no KEY_PATH_FILE extra, fileUri stays null, which rules out the notification
            // branch below.
            String path = "";
            File fileUri = null;
            if (intent != null) {
                if (intent.getExtras() != null) {
                    if (intent.getExtras().getString("KEY_PATH_FILE") != null) {
                        path = intent.getExtras().getString("KEY_PATH_FILE");
                        fileUri = new File(path);
                    }
                }
            }
            // Action names are compared ignoring case.
            if (intent.getAction().equalsIgnoreCase("ACTION_STORE")) {
                this.isStore = true;
                updateContent(RecentModelNew.rootFolder());
            } else if (intent.getAction().equalsIgnoreCase("ACTION_LARGE")) {
                this.isLargeFile = true;
                updateContent(LargeModelNew.rootFolder());
            } else if (intent.getAction().equalsIgnoreCase("ACTION_NOTIFICATION") && fileUri != null) {
                pushFragment(new HomeFragmentNew(), false, " FG_HOME");
                Utils.handleOpenFile(fileUri, this, false);
            } else {
                if (intent.getAction().equalsIgnoreCase("ACTION_OPEN_FILE")) {
                    this.isOpenFile = true;
                    updateContent(InternalModelNew.folder(this, path));
                } else {
                    pushFragment(new HomeFragmentNew(), false, " FG_HOME");
                }
            }
            if (intent.getAction() == null) {
                pushFragment(new HomeFragmentNew(), false, " FG_HOME");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setTitleToolBar(final String content) {

    }

    private void initViews() {
        progressBarMain = findViewById(R.id.progressbar_main);
        llBannerMain = findViewById(R.id.ll_banner_main);
        mToolBar = findViewById(R.id.toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationDrawerFragment = findViewById(R.id.navigation_drawer);

        // The drawer fragment is looked up in the inflated layout by id and set up with the drawer
        // and toolbar before the toolbar becomes the action bar.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUpNavigationDrawer(R.id.navigation_drawer, mDrawerLayout, mToolBar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Opening the drawer switches the icon to a back arrow and starts the drawer fragment's
        // text animation; closing switches back to the menu icon.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                openNavigation();
                AppLogger.error("");
                mNavigationDrawerFragment.setAnimateTextPassword();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                closeNavigation();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Toolbar navigation taps go to onNavigationDrawClick instead of the default up handling.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawClick();
            }
        });
    }

    /**
     * In the favorite picker the navigation icon acts as back and pops one entry; otherwise it
     * toggles the drawer, first popping one entry when a fragment tagged " FG_SEARCH" is present.
     */
    private void onNavigationDrawClick() {
        if (baseFileFragmentActionListener instanceof FavoritePickerFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                if (getSupportFragmentManager().findFragmentByTag(" FG_SEARCH") != null) {
                    getSupportFragmentManager().popBackStack();
                }
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    mToolBar.setNavigationIcon(R.drawable.ic_menu);
                }
                // Closing fires onDrawerClosed, which sets the menu icon again.
                mDrawerLayout.closeDrawer(navigationDrawerFragment);
            } else {
                mToolBar.setNavigationIcon(R.drawable.ic_menu);
                if (getSupportFragmentManager().findFragmentByTag(" FG_SEARCH") != null) {
                    getSupportFragmentManager().popBackStack();
                }
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    mToolBar.setNavigationIcon(R.drawable.ic_menu);
                }
                // Opening fires onDrawerOpened, which replaces the menu icon set above with the
                // back arrow.
                mDrawerLayout.openDrawer(navigationDrawerFragment);
            }
        }
    }

    /**
     * Adds rather than replaces, so earlier fragments stay beneath in fr_container_home. With
     * isBackStack true the add is recorded under tag and can be popped; with false the back stack
     * is cleared and the fragment sits outside it.
     */
    public void pushFragment(Fragment fragment, boolean isBackStack, String tag) {
        // Any push ends delete selection and resets the navigation icon to the menu icon.
        isDeleteSelected = false;
        mToolBar.setNavigationIcon(R.drawable.ic_menu);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fr_container_home, fragment, tag);
        if (isBackStack) {
            transaction.addToBackStack(tag);
        } else {
            // clearBackStack queues its pop before this commit, so the pop runs first and does not
            // remove the fragment added here.
            clearBackStack();
        }
        transaction.commit();
    }

    /**
     * Only turning selection on hides the keyboard and sets the menu icon; turning it off just
     * clears the flag.
     */
    public void selectedDelete(boolean isDelete) {
        isDeleteSelected = isDelete;
        if (isDeleteSelected) {
            Utils.showOrHideKeyboard(this, false);

            mToolBar.setNavigationIcon(R.drawable.ic_menu);
        }
    }

    public void setOnBaseFileFragmentActionListener(BaseFileFragmentActionListener baseFileFragmentActionListener) {
        this.baseFileFragmentActionListener = baseFileFragmentActionListener;
    }

    /**
     * A FileInfo of type "favorite_pick" always opens a new FavoritePickerFragment on the back
     * stack; other folders go to the current action listener if one is set, else into a new
     * BaseFileFragment pushed under the folder's name.
     */
    public void updateContent(FileInfo value) {
        if (value.getType().equals("favorite_pick")) {
            AppLogger.error("updateContent : " + "pickFavorite");
            pushFragment(new FavoritePickerFragment(), true, value.getName());
        } else {
            // When a fragment is registered, drawer category taps change its content in place,
            // without a new back-stack entry.
            if (baseFileFragmentActionListener != null) {
                AppLogger.error("updateContent : " + "updateContent");
                baseFileFragmentActionListener.updateContent(value);
            } else {
                AppLogger.error("updateContent : " + "new Fragment Content");
                BaseFileFragment baseFileFragment = new BaseFileFragment();
                // The fragment returned by updateContent is the one pushed, which need not be the
                // instance created on the line above.
                baseFileFragment = baseFileFragment.updateContent(value);
                pushFragment(baseFileFragment, true, value.getName());
            }
        }
    }

    /**
     * Copies the given results into the kept list, so later changes to the caller's list do not
     * affect it, and records the content type.
     */
    public void updateListDataSearch(List<FileInfo> listFileInfo, String type_model, String keyword) {
        this.listFileInfo.clear();
        this.listFileInfo.addAll(listFileInfo);
        this.contentType = type_model;
    }

    /**
     * Records the toolbar mode and hides the soft keyboard.
     */
    public void updateToolBar(boolean isUpdateToolBar) {
        this.isUpdateToolBar = isUpdateToolBar;
        Utils.showOrHideKeyboard(this, false);
    }

    public void updateToolBarCloud(boolean isUpdateToolBar) {
        this.isUpdateCloud = isUpdateToolBar;
    }
}
