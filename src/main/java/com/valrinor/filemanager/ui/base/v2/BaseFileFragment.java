/*
 * A fragment that lists files and folders through a RecyclerView and routes every user action on
 * them to helper objects. BaseFilePresenter holds the navigation stack and the current data and
 * calls back into the show*View and updateContentView methods. The fragment turns clicks, long
 * clicks, menu items and broadcasts into presenter calls or ActionWithFileHelper dialogs. The
 * adapter's selection state is shared with an ActionMode that the first long click starts and that
 * many actions finish. refreshData is the common end point: after most operations it clears the
 * selection and reloads the model after a short delay.
 */
package com.valrinor.filemanager.ui.base.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.utils.CommonUtils;
import androidx.appcompat.view.ActionMode;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.BaseFileAdapter;
import com.valrinor.filemanager.controller.ActionMenuFileCenter;
import com.valrinor.filemanager.controller.ActionWithFileHelper;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.filemanager.listener.OnItemLongClickListener;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.recyclebin.RecycleBinHelper;
import com.valrinor.filemanager.sendanywhere.SendAnyWhereHelper;
import com.valrinor.filemanager.sendanywhere.SendAnyWhereService;
import com.valrinor.filemanager.services.ActionWithFileStateHelper;
import com.valrinor.filemanager.ui.main.ActionFileListener;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.ui.main.favorites.FavoriteListener;
import com.valrinor.filemanager.ui.main.favorites.FavoritePickerModelNew;
import com.valrinor.filemanager.ui.main.home.HomeFragmentNew;
import com.valrinor.filemanager.ui.main.introduction.IntroductionSDCardView;
import com.valrinor.filemanager.ui.search.SearchActivity;
import com.valrinor.filemanager.ui.setting.SettingActivity;
import com.valrinor.filemanager.utils.ClipboardHelper;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.RingtoneUtils;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Acts as the view for BaseFilePresenter, the menu target for ActionMenuFileCenter, and the item
 * listener for BaseFileAdapter. It is also registered on HomeActivity as its action listener while
 * resumed.
 */
public class BaseFileFragment extends Fragment implements OnDataViewListener, OnMenuClickListener,
        BaseFileFragmentActionListener, OnItemLongClickListener, ActionFileListener {

    public RecyclerView recyclerView;
    public ProgressBar loadingBar;
    public LinearLayout emptyView;
    public TextView emptyTitle;
    public RelativeLayout emptyAds;
    public FloatingActionButton buttonNew;
    public FrameLayout btnBackFragment;
    public ViewGroup viewStackPath;
    /**
     * The hosting activity, cast in onCreateView. Lifecycle and menu code assumes the fragment
     * sits in a HomeActivity.
     */
    public HomeActivity home;
    public BaseFileAdapter adapter;
    /**
     * Created only when still null in onCreateView, so a presenter set earlier, and its stack,
     * survive view recreation.
     */
    public BaseFilePresenter presenter;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Non-null only while a selection action mode is shown. onDestroyActionMode resets it to null,
     * and many methods test it before calling finish().
     */
    public ActionMode actionMode;
    public ActionWithFileHelper mActionWithFileHelper;
    // objects
    public ActionMenuFileCenter actionMenuFileCenter;
    public RecycleBinHelper recycleBinHelper;
    public SendAnyWhereHelper sendAnyWhereHelper;
    /**
     * Holds content requested through updateContent before a presenter existed. onResume replays
     * it once and then clears it. updateContentView also reads it to decide whether to show the
     * back button.
     */
    public FileInfo tempFileInfo;
    public ActionWithFileStateHelper actionWithFileStateHelper;
    public IntroductionSDCardView introductionSDCardView;
    public CurrentPathView currentPathView;
    /**
     * The single scroll listener currently attached. updateContentView removes it before adding a
     * new one, so listeners do not pile up across folder changes.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Drives the contextual bar shown while items are selected. Its menu comes from
     * menu_select_item, and item visibility is set per content type by ActionMenuFileCenter.
     */
    public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            AppLogger.log("");
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_select_item, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            AppLogger.log("");
            // Shows or hides the selection actions according to the current content type and the
            // adapter's selection.
            ActionMenuFileCenter.toggleInActionMode(presenter.getCurrentContentType(), menu, adapter);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete and more return without ending the mode. Select all keeps the mode and
            // refreshes its title and menu. Deselect all, and select all with no adapter, break
            // out and reach the finish call below, which ends the mode.
            switch (item.getItemId()) {
                case R.id.delete_selected:
                    onDeleteFiles(adapter.getListFilesSelected());
                    return true;
                case R.id.more_selected:
                    if (actionMenuFileCenter != null && presenter != null && adapter != null && getActivity() != null) {
                        actionMenuFileCenter.showMenu(getActivity().findViewById(R.id.more_selected)
                                , presenter.getCurrentContentType(), adapter.getListFilesSelected());
                    }
                    return true;
                case R.id.select_all:
                    if (adapter != null) {
                        adapter.selectAll();
                        updateTitleInSelectionMode();
                        // invalidate makes onPrepareActionMode run again, so the menu reflects the
                        // new selection.
                        mode.invalidate();
                        return true;
                    }
                    break;
                case R.id.deselect_all:
                    break;
                default:
                    return false;
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Any way the mode ends (back key, done button, finish()) clears the selection here.
            // Nulling actionMode lets the next first long click start a fresh mode.
            adapter.clearSelected();
            home.invalidateOptionsMenu();
            actionMode = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The helper is created in onCreate, before any view exists, because updateContent,
        // requestPermission and onActivityResult may use it.
        mActionWithFileHelper = new ActionWithFileHelper(BaseFileFragment.this);
    }

    /**
     * Shows only the list, hiding the spinner and the empty view. The list version of
     * showDataLoadedView calls this before it binds new data.
     */
    private void showDataLoadedView() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Lays the SD card introduction over the whole activity as an extra content view. The view is
     * first detached from any old parent, because a View can have only one parent. A newly created
     * view is added as is, while a reused one is re-added and restarted with start().
     */
    private void showIntroductionSDCard() {
        if (introductionSDCardView != null) {
            if (introductionSDCardView.getParent() != null) {
                ((ViewGroup) introductionSDCardView.getParent()).removeView(introductionSDCardView);
            }
        }
        // set layout params
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (introductionSDCardView == null) {
            introductionSDCardView = new IntroductionSDCardView(getContext());
            // add to activity
            ((Activity) getContext()).addContentView(introductionSDCardView, layoutParams);
        } else {
            ((Activity) getContext()).addContentView(introductionSDCardView, layoutParams);
            introductionSDCardView.start();
        }
        // When the introduction finishes, the overlay is removed and dropped, and the system
        // folder picker opens. Its result comes back to onActivityResult under
        // REQUEST_CODE_GRANT_URI_PERMISSION.
        IntroductionSDCardView.IntroductionListener introductionListener = new IntroductionSDCardView.IntroductionListener() {
            @Override
            public void done() {
                // remove content view
                ((ViewGroup) introductionSDCardView.getParent()).removeView(introductionSDCardView);
                introductionSDCardView = null;
                // Any failure while launching the picker is ignored, so the user simply stays on
                // the list.
                try {
                    if (getContext() instanceof Activity) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, Constants.REQUEST_CODE_GRANT_URI_PERMISSION);
                    }
                } catch (Exception e) {
                }
            }
        };
        introductionSDCardView.setIntroductionListener(introductionListener);
    }

    /**
     * The ad area inside the empty view shows only in portrait. In landscape, or with no activity
     * attached, it is GONE.
     */
    private void handleEmptyView() {
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            emptyAds.setVisibility(View.VISIBLE);
        } else {
            emptyAds.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base_file, container, false);
        home = (HomeActivity) getActivity();
        // khởi tạo objects
        actionWithFileStateHelper = new ActionWithFileStateHelper(home);
        sendAnyWhereHelper = new SendAnyWhereHelper(home, this);

        // The presenter must exist before CurrentPathView and the adapter are built, because both
        // read from it below.
        if (presenter == null) {
            presenter = new BaseFilePresenter(home, this);
        }
        currentPathView = new CurrentPathView(home, this, rootView, presenter);

        recycleBinHelper = new RecycleBinHelper(getContext());

        // khởi tạo views
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_item);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        emptyTitle = (TextView) rootView.findViewById(R.id.empty_title_view);
        emptyAds = (RelativeLayout) rootView.findViewById(R.id.empty_ad_view);
        buttonNew = (FloatingActionButton) rootView.findViewById(R.id.button_new);
        btnBackFragment = (FrameLayout) rootView.findViewById(R.id.btn_back_layout);
        viewStackPath = (ViewGroup) rootView.findViewById(R.id.current_path);
        // khởi tạo controller
        actionMenuFileCenter = new ActionMenuFileCenter(getActivity(), this);
        // lắng nghe sự kiện
        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the favourites view the floating button picks a local location to add instead
                // of opening the create dialog. Any active selection is cleared first.
                if (presenter.getCurrentContentType().equals("favorite")) {
                    clearSelectionMode();
                    home.updateContent(FavoritePickerModelNew.rootLocal(home));
                } else {
                    CreaterHelper.showCreate(home, presenter.getCurrentInfo(), mActionWithFileHelper);
                }
            }
        });
        btnBackFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                home.onBackPressed();
            }
        });

        boolean isGridView = ViewUtils.isGridView(getContext());
        String contentType = presenter.getCurrentContentType();
        // The adapter starts with the presenter's current data. Grid or list mode comes from the
        // stored preference, and selection toggling is on by default until updateContentView
        // narrows it.
        adapter = new BaseFileAdapter(getContext(), presenter.getCurrentData(), this, this)
                .isGridView(isGridView)
                .contentType(contentType)
                .hasToggleSelect(true);
        // A list preference gives a LinearLayoutManager. A grid preference gives a
        // GridLayoutManager whose column count ViewUtils chooses for the content type.
        RecyclerView.LayoutManager layoutManager = !isGridView ?
                new LinearLayoutManager(getContext()) :
                new GridLayoutManager(getContext(), ViewUtils.columnGrid(getContext(), contentType));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_list);
        // A swipe-to-refresh runs the same delayed reload as every other refresh.
        // showDataLoadedView or showDataFailedView later turns the spinner off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        return rootView;
    }

    /**
     * Rebuilds the layout manager from the current preference and content type, then sets the
     * adapter again so every row is rebound with the new item layout. It is called after a
     * grid/list switch, after each data load and on configuration change. It returns early when
     * detached, since every step needs a Context.
     */
    private void updateRecycleLayoutManager() {
        if (getContext() == null) {
            return;
        }
        boolean isGridView = ViewUtils.isGridView(getContext());
        String contentType = presenter.getCurrentContentType();
        RecyclerView.LayoutManager layoutManager = !isGridView ?
                new LinearLayoutManager(getContext()) :
                new GridLayoutManager(getContext(), ViewUtils.columnGrid(getContext(), contentType));
        recyclerView.setLayoutManager(layoutManager);
        adapter.isGridView(isGridView);
        recyclerView.setAdapter(adapter);
        // cập nhật cuộn của thanh đường dẫn sau khi bố cục xong
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                handleScrollCurrentPath();
            }
        });
        // Also re-checks orientation for the empty view's ad area.
        handleEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If content was requested while the presenter was null, it is opened now. Otherwise the
        // current folder is reloaded, which picks up changes made while the fragment was paused.
        if (tempFileInfo != null) {
            updateContent(tempFileInfo);
            tempFileInfo = null;
        } else {
            refreshData();
        }
        // mở đăng ký lắng nghe sự kiện
        home.setOnBaseFileFragmentActionListener(this);
        // mở đống ký receiver sendanywhere và actionwithfile
        try {
            actionWithFileStateHelper.register();
            sendAnyWhereHelper.register();
            // This receiver is unregistered in onPause, and onDestroyView also unregisters it.
            home.registerReceiver(receiverRefresh, new IntentFilter("REFRESH_DATA_FRAGMENT"));
        } catch (Exception e) {
            // Registration failures are logged and do not stop the resume.
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // xoá sự kiện
        home.clearBaseFileFragmentActionListener();
        // đóng receiver sendanywhere và actionwithfile
        try {
            // The popup menu is closed before the receivers are detached. A failure in any of
            // these steps skips the rest of them and is logged.
            actionMenuFileCenter.dismissPopupMenu();
            actionWithFileStateHelper.unregister();
            sendAnyWhereHelper.unregister();
            home.unregisterReceiver(receiverRefresh);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as it is not after onPause. The catch absorbs this.
            home.unregisterReceiver(receiverRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu, so menu_main is not merged with entries added
        // earlier by other fragments.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Which options show (grid/list toggle, empty trash, paste and so on) depends on the
        // content type and the adapter state.
        ActionMenuFileCenter.toggleInOptionMenu(home, presenter.getCurrentContentType(), menu, adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_view_grid:
                // The grid/list choice is saved first, because updateRecycleLayoutManager reads it
                // back through ViewUtils.isGridView. Invalidating the menu then swaps which toggle
                // is offered.
                ViewUtils.setGridView(home, true);
                updateRecycleLayoutManager();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_view_list:
                ViewUtils.setGridView(home, false);
                updateRecycleLayoutManager();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_empty_trash:
                mActionWithFileHelper.showDialogEmptyRecycleBin(home, recycleBinHelper.getListRecycleBinLocation());
                break;
            case R.id.menu_search:
                // Search receives the current path, the content type, the model's full file list
                // ("allfile") and the currently shown data.
                SearchActivity.startActivity(
                        home,
                        presenter.getCurrentInfo().getPath(),
                        presenter.getCurrentContentType(),
                        presenter.getCurrentModel().getListFiles("allfile"),
                        presenter.getCurrentData(),
                        true);
                break;
            case R.id.more_selected:
                actionMenuFileCenter.showMenu(getActivity().findViewById(R.id.more_selected)
                        , presenter.getCurrentContentType(), adapter.getListFilesSelected());
                break;
            default:
                break;
        }
        // Every item falls through to the superclass result, so the activity and other fragments
        // can still see the selection.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only folder and favourite views offer the floating "new" button. Every other content type
     * returns false.
     */
    private boolean hasButtonNew() {
        String contentType = presenter.getCurrentContentType();
        if (contentType.equals("folder") || contentType.equals("favorite")) {
            return true;
        }
        return false;
    }

    @Override
    public void showDataFailedView(String content) {
        AppLogger.log("");
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // update UI
        handleScrollCurrentPath();
        // The adapter is emptied so stale rows cannot be clicked behind the empty view, whose
        // title is set to the failure text.
        adapter.setNewData(new ArrayList<FileInfo>());
        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyTitle.setText(content);

        handleEmptyView();

        // Rebuilds the options menu, because items such as search and sort depend on what is
        // loaded.
        home.invalidateOptionsMenu();
    }

    @Override
    public void showDataLoadedView(List<FileInfo> data) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // update UI
        showDataLoadedView();
        // The layout manager is rebuilt before the data is set, so a content type that needs a
        // different column count is laid out correctly on the first pass.
        updateRecycleLayoutManager();
        adapter.setNewData(data, presenter.getCurrentContentType());
        home.invalidateOptionsMenu();
    }

    @Override
    public void showMoreDataLoadedView(List<FileInfo> data) {
        AppLogger.log("showMoreDataLoadedView");
        // update UI
        adapter.addMoreData(data);
    }


    @Override
    public void showDataLoadingView() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }


    @Override
    public BaseFileFragment updateContent(FileInfo fileInfo) {
        if (presenter != null) {
            // The recent-files view hides the path bar. This method never makes it visible again.
            if ("file_recent".equals(fileInfo.getType())) {
                if (viewStackPath != null) {
                    viewStackPath.setVisibility(View.GONE);
                }
            }
            // Any open selection mode is finished after the model switch, so the selection does
            // not carry over into the new folder.
            presenter.updateModel(fileInfo, true);
            if (actionMode != null) {
                actionMode.finish();
            }
            home.invalidateOptionsMenu();
        } else {
            this.tempFileInfo = fileInfo;
        }
        return this;
    }

    /**
     * Kept only to satisfy the interface. It ignores its argument.
     */
    @Override
    @Deprecated
    public void selectItem(boolean isSelectedItem) {

    }

    @Override
    public void updateTypeView() {
        updateRecycleLayoutManager();
    }

    @Override
    public void updateSelectionView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSortView() {
        // The true flag is passed straight to the adapter's sort.
        adapter.sortData(true);
    }

    @Override
    public void updateListOrGirdView() {
        // không sửa gì ở đây
    }

    /**
     * A stored "TREE_URI" value means SD card access was granted before, so the pending action is
     * retried at once. An empty value shows the introduction, which ends in the folder picker.
     */
    @Override
    public void requestPermission() {
        String treeUri = CommonUtils.AppUtils.get(getContext(), "TREE_URI", "");
        if (!treeUri.isEmpty()) {
            if (mActionWithFileHelper != null) {
                mActionWithFileHelper.actionWithTreeUri(getContext());
            }
        } else {
            showIntroductionSDCard();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        Log.d("devlog", "onActivityResult");
        // The three request codes are checked separately, so only the block matching this result
        // runs.
        if (requestCode == Constants.REQUEST_ACTION_WITH_TEXT_FILE && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
        if (requestCode == Constants.REQUEST_CODE_GRANT_URI_PERMISSION &&
                resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            AppLogger.log("Handle treeUri : " + treeUri.toString());
            // Only a tree URI that Utils accepts as an SD card root is kept. Any other choice
            // shows a toast asking for the SD card root.
            if (FileUtils.isTreeUri(treeUri.toString()) && Utils.checkPermissionSDCard(getActivity(), treeUri)) {
                getContext().grantUriPermission(getContext().getPackageName(), treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ContentResolver resolver = getContext().getContentResolver();
                // takePersistableUriPermission keeps read and write access to the tree after the
                // app restarts, so the picker is not needed again.
                resolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // save uri
                if (mActionWithFileHelper != null) {
                    mActionWithFileHelper.actionWithTreeUri(getContext());
                }
            } else {
                CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_alert_choose_root_sdcard));
            }
            // Selection mode is switched off whether or not the chosen folder was accepted.
            if (adapter != null) {
                adapter.setInSelectionMode(false);
            }
        }
        // Coming back from the write-settings screen only shows a hint toast on API 23 and above.
        // The ringtone is not set again here.
        if (requestCode == Constants.REQUEST_CODE_GRANT_WRITE_SETTINGS_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CommonUtils.AppUtils.toast(home, getString(R.string.msg_set_permission_ring_tone));
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // True means the presenter went back one level inside this fragment and the menu is
        // rebuilt. False lets the caller handle back itself.
        if (presenter.backStack()) {
            home.invalidateOptionsMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onHome() {
        // Any selection mode is ended before the home fragment replaces this one.
        if (actionMode != null) {
            actionMode.finish();
        }
        home.pushFragment(new HomeFragmentNew(), false, " FG_HOME");
    }


    /**
     * Listens for "REFRESH_DATA_FRAGMENT" broadcasts while the fragment is resumed. A broadcast
     * carrying a "FILE_EXTRACT" path opens that folder instead of reloading the current one.
     */
    public BroadcastReceiver receiverRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getStringExtra("FILE_EXTRACT") != null) {
                    String path = intent.getStringExtra("FILE_EXTRACT");
                    pushNewFolderExtract(path);
                    return;
                }
            }
            refreshData();
        }
    };


    /**
     * Created with the looper of the thread that builds the fragment. The delayed model reload
     * runs on that thread.
     */
    public Handler handler = new Handler();

    @Override
    public void refreshData() {
        AppLogger.log("");
        // The model reload waits 200 ms, while the selection cleanup below runs at once. Selection
        // and action mode are therefore gone before the new data arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.refreshModel();
            }
        }, 200);

        // Selected flags are cleared even when no action mode is open, so the reloaded rows start
        // unselected.
        if (adapter != null && adapter.isInSelectionMode()) {
            adapter.clearSelected();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    // mở thư mục vừa được giải nén
    private void pushNewFolderExtract(String path) {
        File file = new File(path);
        // A path that no longer exists is ignored, and the current view stays as it is.
        if (!file.exists()) {
            return;
        }
        FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), file.getName());
        // The entry is marked as a folder so the presenter treats it as a directory to browse.
        fileInfo.setType("folder");
        updateContent(fileInfo);
    }

    @Override
    public void onSelectFile(FileInfo info) {
        if (adapter != null) {
            // A position of -1 means the item is not in the list, so the adapter updates the
            // selection title menu instead of clicking a row.
            int position = adapter.getAdapterPositionClick(info);
            if (position != -1) {
                position = adapter.getAdapterPositionClick(info);
                adapter.handleClickAtAnItem(position);
            } else {
                adapter.handleSelectTitleMenu();
            }
        }
        home.invalidateOptionsMenu();
    }

    @Override
    public void onSetting() {
        home.startActivity(new Intent(home, SettingActivity.class));
    }

    @Override
    public void onUnSelectFile() {
        adapter.clearSelected();
        if (actionMode != null) {
            actionMode.finish();
        }
        home.invalidateOptionsMenu();
    }

    /*
     * event from base file fragment
     * */
    @Override
    public void onOpenFile(View view, FileInfo fileInfo) {
        String path = fileInfo.getPath();
        // A null or empty path does nothing.
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        Stack<FileInfo> fileInfos = presenter.getCurrentStack();
        // Before going deeper, the clicked row's adapter index and its view's top offset are
        // stored on the current top stack entry. Example: tapping the row at index 12 whose view
        // top is 340 px stores 12 and 340. With an empty stack the item is always handed to
        // handleOpenFile.
        if (!fileInfos.empty()) {
            // get position of item
            int currentPositionIndex = adapter.getAdapterPositionClick(fileInfo);
            fileInfos.lastElement().currentPosition = currentPositionIndex;
            fileInfos.lastElement().offsetPosition = view.getTop();

            if (file.isDirectory()) {
                // Folders opened from favourites browse as plain "folder" content. From any other
                // view they keep the current content type.
                String type = presenter.getCurrentContentType().equals("favorite") ? "folder" :
                        presenter.getCurrentContentType();
                fileInfo.setType(type);
                updateContent(fileInfo);
            } else {
                handleOpenFile(fileInfo);
            }
        } else {
            handleOpenFile(fileInfo);
        }
    }

    private void handleOpenFile(FileInfo fileInfo) {
        // Zip files ask to extract rather than open. Other files open with the whole current list
        // and their own index, so neighbouring files can be browsed. indexOf returns -1 when the
        // item is not in that list.
        if (Utils.isZipFile(fileInfo.getName())) {
            mActionWithFileHelper.showDialogExtractConfirm(getContext(), fileInfo.getPath());
        } else {
            List<FileInfo> files = presenter.getCurrentData();
            Utils.handleOpenMultiFiles(home, presenter.getCurrentContentType(), files, files.indexOf(fileInfo), false);
        }
    }

    @Override
    public boolean isSelectable() {
        // Precedence groups this as (not image and not audio and not video) or (path is not
        // "root"). It is false only for the root of image, audio or video views. Example: type
        // "image" with path "root" gives false, while type "image" with any other path gives true.
        return !"image".equals(presenter.getCurrentContentType()) && !"audio".equals(presenter.getCurrentContentType())
                && !"video".equals(presenter.getCurrentContentType()) || !presenter.getCurrentInfo().getPath().equals("root");
    }

    @Override
    public void sortFile(View anchorView) {
        ViewUtils.showDialogSort(home, this);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void updateContentView(String title) {
        // The back button is hidden only when the parked request was a recent-files entry. Every
        // other case shows it.
        if (tempFileInfo != null && tempFileInfo.getType().equalsIgnoreCase("file_recent")) {
            if (btnBackFragment != null) {
                btnBackFragment.setVisibility(View.GONE);
            }
        } else {
            if (btnBackFragment != null) {
                btnBackFragment.setVisibility(View.VISIBLE);
            }
        }

        if (home.getSupportActionBar() != null) {
            home.getSupportActionBar().setTitle(title);
        }
        // cập nhật text view current folder
        currentPathView.updateStackPaths();
        // hiển thị hay bỏ hiển thị button new
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (hasButtonNew()) {
            buttonNew.setVisibility(View.VISIBLE);
            // When the floating button is offered, scrolling down (dy > 0) hides it and scrolling
            // up (dy < 0) shows it again.
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && buttonNew.isShown()) {
                        buttonNew.setVisibility(View.GONE);
                    } else if (dy < 0 && !buttonNew.isShown()) {
                        buttonNew.setVisibility(View.VISIBLE);
                    }
                    super.onScrolled(recyclerView, dx, dy);
                    // Both listener variants forward to onScrolled, so loading more works whether
                    // or not the button exists.
                    BaseFileFragment.this.onScrolled(recyclerView, dy);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            buttonNew.setVisibility(View.GONE);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    BaseFileFragment.this.onScrolled(recyclerView, dy);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
        // Selection toggling follows isSelectable, so the root media views switch it off.
        adapter.hasToggleSelect(isSelectable());
    }


    /* -------------------SortFileListener------------------------*/
    @Override
    public void sortByTag(final String tag, boolean status) {
        // The tag and status arguments are ignored, and the adapter re-sorts with its own
        // settings.
        adapter.sortData(true);
    }

    /**
     * Loads the next page when the model allows it and the last row is visible. Example: with 20
     * items and last visible index 19, 19 + 1 >= 20 triggers loadMoreData. With no items the
     * position is -1, so -1 + 1 >= 0 also triggers it.
     */
    public void onScrolled(RecyclerView recyclerView, int dy) {
        if (presenter.getCurrentModel() != null && presenter.getCurrentModel().shouldLoadMore()) {
            // load more when the last item is visible
            LinearLayoutManager layoutManager;
            // GridLayoutManager extends LinearLayoutManager, so both branches give a manager that
            // supports findLastVisibleItemPosition.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            } else {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            }
            int totalItemCount = layoutManager.getItemCount();
            int pastVisiblesItems = layoutManager.findLastVisibleItemPosition();
            if (pastVisiblesItems + 1 >= totalItemCount) {
                presenter.getCurrentModel().loadMoreData();
            }
        }
    }

    /* ------------caction menu listener---------------------*/
    @Override
    public void onBookMark(FileInfo info) {
    }

    @Override
    public boolean isInBookMark(FileInfo info) {
        return false;
    }

    @Override
    public void onUpdateMark(FileInfo info) {
        refreshData();
    }

    @Override
    public void onUnMark(List<FileInfo> datas) {
        // Only the favourites view reloads, since only it lists marks. The success toast is shown
        // in every case.
        if (presenter.getCurrentContentType().equalsIgnoreCase("favorite")) {
            refreshData();
        }
        CommonUtils.AppUtils.toast(getContext(), getString(R.string.msg_remove_favorite_success));
    }

    @Override
    public void sendAnywhere(List<FileInfo> listFiles) {
        // Directories are skipped, and only plain file paths are sent. If nothing is left, the
        // method returns before starting the service and without refreshing.
        ArrayList<String> paths = new ArrayList<>();
        for (FileInfo fileInfo : listFiles) {
            if (!new File(fileInfo.getPath()).isDirectory()) {
                paths.add(fileInfo.getPath());
            }
        }
        if (paths.size() == 0) {
            return;
        }
        Intent intent = new Intent(home, SendAnyWhereService.class);
        intent.setAction("send_start");
        intent.putStringArrayListExtra("send_paths", paths);
        home.startService(intent);

        refreshData();
    }

    @Override
    public void receiveAnywhere(View view, FileInfo fileInfo) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(R.string.message_sendanywhere_key);
        builder.inputType(InputType.TYPE_CLASS_TEXT);
        // The input callback does nothing. The key is read from the dialog's text field when the
        // positive button is pressed.
        builder.input(getString(R.string.hint_input_sendanywhere_key), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {

            }
        });
        builder.positiveText(getString(R.string.txt_download));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                EditText editText = dialog.getInputEditText();
                String key = "";
                if (editText != null) {
                    // Leading and trailing spaces are trimmed, so a key made only of blanks counts
                    // as empty and gets the "input" toast.
                    key = editText.getText().toString().trim();
                }
                if (!key.isEmpty()) {
                    String keyPath = presenter.getCurrentInfo().getPath();
                    // Receiving into an SD card folder needs a stored tree URI permission. Without
                    // it the download is not started.
                    if (Utils.isSDCardPath(getActivity(), keyPath) && !FileUtils.isHavePermissionWithTreeUri(getActivity())) {
                        CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_need_sdcard_access_permission));
                        return;
                    }

                    Intent intent = new Intent(getActivity(), SendAnyWhereService.class);
                    intent.setAction("receive_start");
                    intent.putExtra("receive_key", key);
                    // Received files go to the folder currently shown.
                    intent.putExtra("receive_path", keyPath);
                    getActivity().startService(intent);
                } else {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_input_receive));
                }
            }
        });
        MaterialDialog dialog = builder.build();
        Window window = dialog.getWindow();
        // The window is sized to its content before show, so the dialog does not stretch to the
        // screen width.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onOpenWith(FileInfo fileInfo) {
        // The true flag is passed to Utils.handleOpenFile, as the "open with" choice.
        Utils.handleOpenFile(new File(fileInfo.getPath()), home, true);
    }

    /*----------------------------------------------------------------------*/

    @Override
    public void onOpenContainerFolder(FileInfo fileInfo) {
        try {
            File file = new File(fileInfo.getPath());
            FileInfo fileInfoNew = new FileInfo();
            // For a path with no parent, getParentFile returns null and the resulting exception is
            // caught and logged, leaving the view unchanged.
            fileInfoNew.setName(file.getParentFile().getName());
            fileInfoNew.setPath(file.getParentFile().getAbsolutePath());
            // The parent is built as a folder entry so updateContent browses it like any
            // directory.
            fileInfoNew.isDirectory = true;
            fileInfoNew.setType("folder");

            updateContent(fileInfoNew);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        FileInfo item = adapter.getItemAtPosition(position);
        // The row's overflow button opens the action menu for just that item. Any other click
        // opens or browses the item.
        if (view.getId() == R.id.item_more_option) {
            actionMenuFileCenter.showMenu(view, presenter.getCurrentContentType(), Collections.singletonList(item));
        } else {
            if (item.isDirectory) {
                String type = presenter.getCurrentContentType().equals("favorite") ? "folder" :
                        presenter.getCurrentContentType();
                // In the recycle bin, clicking a folder shows its properties instead of entering
                // it.
                if ("recycler_bin".equals(presenter.getCurrentContentType())) {
                    mActionWithFileHelper.showDialogPropertiesRecycleBin(item, home);
                    return;
                }
                item.setType(type);
                updateContent(item);
            }else {

                if ("recycler_bin".equals(presenter.getCurrentContentType())) {
                    mActionWithFileHelper.showDialogPropertiesRecycleBin(item, home);
                } else {
                    // Files open with the adapter's full list and the clicked position, so a
                    // viewer can move between neighbours.
                    Utils.handleOpenMultiFiles(getContext(), presenter.getCurrentContentType(), adapter.getData(), position, false);
                }
            }
        }
    }

    /**
     * The item's flag is flipped before counting, so the count already includes this click. The
     * first selected item (count 1 with no action mode) starts the action mode, and either
     * switches the adapter into selection mode or redraws the item if the adapter is already in
     * it. Going from 2 selected to 1 only redraws the item. A count of 0 with an action mode open
     * calls actionMode.finish(). The title is updated in every case.
     */
    @Override
    public void onLongClick(View view, int position) {
        FileInfo info = adapter.getItemAtPosition(position);
        info.isSelectItem = !info.isSelectItem;
        int count = adapter.getCountItemSelected();

        if (count == 1) {
            if (actionMode == null) {
                // startSupportActionMode runs mActionModeCallback.onCreateActionMode, which
                // inflates the selection menu.
                actionMode = home.startSupportActionMode(mActionModeCallback);
                // có thể hiển thị hai trường hợp
                if (adapter.isInSelectionMode()) {
                    adapter.notifyItemChanged(position);
                } else {
                    adapter.setInSelectionMode(true);
                }
            } else {
                adapter.notifyItemChanged(position);
            }
        } else if (count == 0) {
            if (actionMode != null) {
                actionMode.finish();
            } else {
                adapter.notifyItemChanged(position);
            }
        } else {
            adapter.notifyItemChanged(position);
        }
        updateTitleInSelectionMode();
    }

    @Override
    public void copyToClipBoard(List<FileInfo> datas) {
        if (adapter != null) {
            ArrayList<String> fileNeedCopies = adapter.getAllFileSelected();
            if (adapter.getAllFileSelected().isEmpty()) {
                fileNeedCopies.add(datas.get(0).getPath());
            }
            // The paths copied are those of datas. The refresh that follows clears the selection.
            ClipboardHelper.copyPathToClipboard(getContext(),datas,null);
            refreshData();
        }
    }

    @Override
    public void onZipFile(List<FileInfo> datas) {
        if (datas != null) {
            // datas must hold at least one item, because the first item's name seeds the archive
            // name. The archive goes into the folder currently shown.
            mActionWithFileHelper.showDialogNameCompress(getContext(), datas, datas.get(0).getName(), presenter.getCurrentInfo().getPath());
        }
    }

    @Override
    public void onRenameFileSelected(FileInfo info) {
        if (info != null) {
            mActionWithFileHelper.showDialogRename(getContext(), info.getPath());
        }
    }

    /**
     * Pastes into desPath. The content type is passed on to the helper unchanged.
     */
    public void pasteHere(List<FileInfo> clipboardFiles, String desPath, String contentType) {
        mActionWithFileHelper.pasteFileOrFolder(getContext(), clipboardFiles, desPath, contentType);
    }

    @Override
    public void onPasteHere(List<FileInfo> files) {
        // The files argument is ignored, and the sources come from the clipboard helper. The
        // clipboard is cleared once the paste has been handed to the helper.
        List<FileInfo> pathSources = ClipboardHelper.getListPathsCopyFromClipboard(getContext());
        pasteHere(pathSources, presenter.getCurrentInfo().getPath(), presenter.getCurrentContentType());
        ClipboardHelper.clearClipBoard(home);
    }

    @Override
    public void onExtractFile(FileInfo fileInfo) {
        mActionWithFileHelper.showDialogExtractConfirm(getContext(), fileInfo.getPath());
    }

    @Override
    public void onSetRingtone(FileInfo fileInfo) {
        // The ringtone is set, and the selection cleared, only when the write-permission check
        // passes.
        if (RingtoneUtils.checkSystemWritePermission(home, fileInfo.getPath())) {
            RingtoneUtils.setRingtone(home, fileInfo.getPath(), mActionWithFileHelper);
            onUnSelectFile();
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onSetWallPaper(FileInfo fileInfo) {
        // Setting the wallpaper runs on the thread pool. The loading bar and toast are handled on
        // the main thread before and after it.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                loadingBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                mActionWithFileHelper.setWallPaperAtFile(home, fileInfo);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onUnSelectFile();
                loadingBar.setVisibility(View.GONE);
                // The success toast appears once doInBackground returns, whatever the helper did.
                CommonUtils.AppUtils.toast(home, home.getString(R.string.lbl_set_wallpaper_successfully));
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onShareFile(List<FileInfo> files) {
        ArrayList<String> data = new ArrayList<>();
        for (FileInfo fileInfo : files) {
            data.add(fileInfo.getPath());
        }
        // An empty list shares nothing, but the refresh below still runs and clears the selection.
        if (!data.isEmpty()) {
            Utils.shareMultiFile(getContext(), data);
        }
        refreshData();
    }

    @Override
    public void onMoveFileSelected(List<FileInfo> datas) {
        // The true flag makes the picker move the files, and copyFileSelected passes false to copy
        // them.
        mActionWithFileHelper.showDialogPickerCopy(getContext(), datas, true, presenter.getCurrentContentType());
    }

    @Override
    public void copyFileSelected(List<FileInfo> datas) {
        mActionWithFileHelper.showDialogPickerCopy(getContext(), datas, false, presenter.getCurrentContentType());
    }

    @Override
    public void showProperties(FileInfo fileInfo) {
        // Recycle bin entries use their own properties dialog. Every other view passes its content
        // type to the general one.
        if ("recycler_bin".equals(presenter.getCurrentContentType())) {
            mActionWithFileHelper.showDialogPropertiesRecycleBin(fileInfo, home);
        } else {
            mActionWithFileHelper.showDialogProperties(fileInfo, presenter.getCurrentContentType(), home);
        }
    }

    @Override
    public void renameBookmark(FileInfo fileInfo) {
        mActionWithFileHelper.showDialogRenameFavorite(getContext(), fileInfo, new FavoriteListener() {
            @Override
            public void onUpdateBookmark(FileInfo info) {
                // Renaming a favourite ends in onUpdateMark, which reloads the list.
                onUpdateMark(info);
            }
        });
    }

    @Override
    public void onRestoreRecycleBin(List<FileInfo> files) {
        // Files are restored first, then the list reloads so the restored entries disappear from
        // the bin view.
        recycleBinHelper.restoreFileToLocal(files);
        refreshData();
    }

    @Override
    public void onDeleteFiles(List<FileInfo> datas) {
        AppLogger.log("onDeleteFiles : " + datas.size());
        showDialogDelete(datas, presenter.getCurrentContentType());
    }

    public void showDialogDelete(List<FileInfo> datas, String contentType) {
        // With no content type, the helper's overload that takes none is used.
        if (contentType != null) {
            mActionWithFileHelper.showDialogConfirmDelete(getContext(), datas, contentType);
        } else {
            mActionWithFileHelper.showDialogConfirmDelete(getContext(), datas);
        }
    }

    /**
     * Returns true only if the adapter was in selection mode. Finishing the action mode rebuilds
     * the menu through onDestroyActionMode. Without a mode the menu is rebuilt directly.
     */
    private boolean clearSelectionMode() {
        if (adapter != null && adapter.isInSelectionMode()) {
            adapter.setInSelectionMode(false);
            if (actionMode != null) {
                actionMode.finish();
            } else {
                home.invalidateOptionsMenu();
            }
            return true;
        } else {
            return false;
        }
    }

    // cập nhật tiêu đề theo số mục đang chọn
    private void updateTitleInSelectionMode() {
        if (actionMode != null && adapter != null) {
            int count = adapter.getCountItemSelected();
            // One item reads "1" plus lbl_item, and more read the count plus lbl_items. At zero
            // the title stays as it was but the menu is still refreshed.
            if (count >= 1) {
                if (count == 1) {
                    actionMode.setTitle("1 " + getString(R.string.lbl_item));
                } else {
                    actionMode.setTitle(count + " " + getString(R.string.lbl_items));
                }
            }
            actionMode.invalidate();
        }
    }

    /**
     * Decides whether the path bar scrolls with the list. A model that can load more always
     * enables it. With no more to load, it is enabled only when some rows lie off screen. Example:
     * 8 rows with row 7 fully visible turns it off, while 30 rows with row 11 the last fully
     * visible turns it on. With no model, no data or empty data it is off.
     */
    private void handleScrollCurrentPath() {
        if (presenter.getCurrentModel() != null && presenter.getCurrentData() != null) {
            if (presenter.getCurrentModel().hasLoadMore) {
                currentPathView.turnOnScrolling();
            } else {
                if (!presenter.getCurrentData().isEmpty()) {
                    if (isShowAllItemsInRecycleView()) {
                        currentPathView.turnOffScrolling();
                    } else {
                        currentPathView.turnOnScrolling();
                    }
                } else {
                    currentPathView.turnOffScrolling();
                }
            }
        } else {
            currentPathView.turnOffScrolling();
        }
    }

    private boolean isShowAllItemsInRecycleView() {
        // Works for grid mode too, since GridLayoutManager is a LinearLayoutManager.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        return lastVisibleItemPosition == presenter.getCurrentData().size() - 1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // update lại layout manager
        updateRecycleLayoutManager();
    }
}
