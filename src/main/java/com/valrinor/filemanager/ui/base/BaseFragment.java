/*
 * Base fragment for the file manager's browsing screens. It turns adapter and menu callbacks
 * (open, select, share, rename, extract, properties, wallpaper, ringtone, send and receive) into
 * dialogs, helper calls and service intents. It also keeps a stack of visited folders. onCreate
 * captures the context and host activity, registers as a view-change observer and listens for
 * refresh broadcasts; onDestroy undoes both. onResume and onPause add and remove the receiver for
 * send/receive progress. SD card writes depend on a stored tree URI: requestPermission either
 * reuses it or shows an introduction view that opens the system folder picker, and
 * onActivityResult keeps the granted URI. Hooks such as refreshData and pushPathFolder are empty
 * here, so listing and navigation change only where a subclass overrides them.
 */
package com.valrinor.filemanager.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.BaseFileAdapter;
import com.valrinor.filemanager.controller.ActionMenuFileCenter;
import com.valrinor.filemanager.controller.ActionWithFileHelper;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.filemanager.Const;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.api.CleanerObject;
import com.valrinor.filemanager.sendanywhere.SendAnyWhereHelper;
import com.valrinor.filemanager.sendanywhere.SendAnyWhereService;
import com.valrinor.filemanager.ui.main.FragmentListener;
import com.valrinor.filemanager.ui.main.MainActivity;
import com.valrinor.filemanager.ui.main.MainMvp;
import com.valrinor.filemanager.ui.main.home.HomePresenter;
import com.valrinor.filemanager.ui.main.internals.InternalFragment;
import com.valrinor.filemanager.ui.main.internals.SdcardFragment;
import com.valrinor.filemanager.ui.main.introduction.IntroductionSDCardDialog;
import com.valrinor.filemanager.ui.main.introduction.IntroductionSDCardView;
import com.valrinor.filemanager.ui.setting.SettingActivity;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public abstract class BaseFragment extends Fragment implements MainMvp, FragmentListener {
    public BaseFileAdapter mAdapterFileManager;
    public Context mContext;
    public ProgressBar progressBar;
    /**
     * Folder navigation stack whose top entry is the folder on screen. openChildFile stores the
     * clicked row's position and view offset on the top entry before pushing a child folder.
     * receiveAnywhere uses the top entry as the download target.
     */
    public Stack<FileInfo> mStackPaths = new Stack<>();
    public ImageView ivActionFile;
    public MainActivity home;
    /**
     * Progress dialog shown from "send_start" until "send_key" or "send_cancel" arrives. Each of
     * those handlers dismisses it only while it is still showing.
     */
    public AlertDialog generateKeyDialog;
    public ActionMenuFileCenter actionMenuFileCenter;
    public IntroductionSDCardView introductionSDCardView;
    public IntroductionSDCardDialog introductionSDCardDialog;

    public abstract String contentType();

    public void addAdapterFileManager(BaseFileAdapter mAdapterFileManager) {
        this.mAdapterFileManager = mAdapterFileManager;
    }

    /**
     * Listens for the send service's status actions. It is registered only between onResume and
     * onPause, so broadcasts sent while the fragment is paused are not seen.
     */
    public BroadcastReceiver broadcastSendAnyWhere = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "receive_success":
                        refreshData();
                        break;
                    case "send_key":
                        // The key result replaces the "generating key" dialog, so that dialog is
                        // dismissed first and its reference dropped.
                        if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                            generateKeyDialog.dismiss();
                            generateKeyDialog = null;
                        }
                        String key = intent.getStringExtra("send_key");
                        // The key dialog cannot be cancelled by tapping outside; it closes only
                        // through share, copy or cancel.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.message_sendanywhere_key) + key)
                                .setCancelable(false)
                                .setPositiveButton(R.string.button_share_key, (dialog, which) -> {
                                    // Share key.
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_sendanywhere_key) + key);
                                    // A chooser lets the user pick which app receives the same
                                    // text the dialog shows.
                                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.button_share_key)));
                                })
                                .setNeutralButton(R.string.button_copy_key, (dialog, which) -> {
                                    // Handle copy key.
                                    String key_copy = key;
                                    CommonUtils.AppUtils.copyToClipboard(mContext, key_copy);
                                    CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.msg_clipboard));
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        break;
                    case "send_start":
                        // A stale progress dialog from an earlier send is closed before the new
                        // one replaces the field, so only one is tracked.
                        if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                            generateKeyDialog.dismiss();
                        }
                        generateKeyDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.message_generating_key)
                                .setPositiveButton(R.string.button_background, (dialog, which) -> generateKeyDialog.dismiss())
                                .create();
                        generateKeyDialog.show();
                        break;
                    case "send_cancel":
                        if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                            generateKeyDialog.dismiss();
                            generateKeyDialog = null;
                        }
                        break;
                }
            }
        }
    };

    /**
     * Registered in onCreate for "REFRESH_DATA_FRAGMENT". A "FILE_EXTRACT" extra names a folder to
     * navigate to, for example after extracting an archive; without it the current listing is only
     * reloaded.
     */
    public BroadcastReceiver receiverRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (intent != null && intent.getStringExtra("FILE_EXTRACT") != null) {
                String path = intent.getStringExtra("FILE_EXTRACT");
                pushCurrentPathInternalOrSdcard(path);
            } else {
                refreshData();
            }
        }
    };
    public ActionWithFileHelper mActionWithFileHelper;
    public SendAnyWhereHelper sendAnywhereHelper;

    /**
     * Reads the stored sort key with "NAME" as the default. Any exception from the read is logged
     * and also yields "NAME".
     */
    public String getSortType() {
        try {
            return CommonUtils.AppUtils.get(getContext(), "KEY_SORT_TYPE", "NAME");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return "NAME";
    }

    /**
     * Uses mContext, which is set in onCreate, so it must not be called earlier; the stored flag
     * defaults to false.
     */
    public boolean isAscending() {
        return CommonUtils.AppUtils.get(mContext, "KEY_ASCENDING", false);
    }

    /**
     * Grid layout is the default, both when nothing is stored and when the read throws.
     */
    public boolean isGridView() {
        try {
            return CommonUtils.AppUtils.get(getContext(), "GRID_VIEW", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Called by pushCurrentPathInternalOrSdcard when this fragment already shows the right
     * storage; empty here.
     */
    public void pushPathFolder(String path) {
    }

    /**
     * Reloads the listing only once the file-action helper exists, that is, after some file action
     * has created it.
     */
    public void unMarkMultiFiles() {
        if (mActionWithFileHelper != null) {
            refreshData();
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Builds the list of files to send. When the adapter has a selection, every selected path that
     * is a directory is dropped: selecting [a.txt, Music/] sends only [a.txt], and selecting only
     * [Music/] leaves the list empty, so nothing starts. With no selection, the given file's path
     * is used unchecked. The service is started with "send_start"; progress and the key come back
     * through broadcastSendAnyWhere.
     */
    private void sendAnywhere(FileInfo fileInfo) {
        ArrayList<String> paths = new ArrayList<>();
        if (mAdapterFileManager != null) {
            paths = mAdapterFileManager.getAllFileSelected();
        }
        ArrayList<String> validPaths = new ArrayList<>();
        if (paths != null && paths.size() != 0) {
            for (String path : paths) {
                File file = new File(path);
                if (!file.isDirectory())
                    validPaths.add(path);
            }
        } else {
            validPaths.add(fileInfo.getPath());
        }
        if (validPaths.size() == 0) return;
        Intent intent = new Intent(getActivity(), SendAnyWhereService.class);
        intent.setAction("send_start");
        intent.putStringArrayListExtra("send_paths", validPaths);
        getActivity().startService(intent);
    }

    /**
     * On API 23 and later, changing the ringtone needs the special write-settings permission. If
     * Settings.System.canWrite is false, the system settings page for this package is opened and
     * false is returned, so the caller does nothing and the user has to repeat the action after
     * granting. Below API 23 the result is always true. The path argument is not read.
     */
    private boolean checkSystemWritePermission(String path) {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(mContext);
            if (!retVal) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, Constants.REQUEST_CODE_GRANT_WRITE_SETTINGS_PERMISSION);
            }
        }
        return retVal;
    }

    /**
     * Like the dialog entry points below, this creates the shared helper on first use and binds it
     * to this fragment; the later null check then always passes.
     */
    private void setRingtone(String path) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        if (mActionWithFileHelper != null) {
            mActionWithFileHelper.setRingtoneAtFile(mContext, path);
        }
    }

    public void showDialogCreateFolder(String pth) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        if (mActionWithFileHelper != null) {
            mActionWithFileHelper.showDialogCreateFolder(getContext(), pth);
        }
    }

    public void showDialogCreateFile(String path) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        if (mActionWithFileHelper != null) {
            mActionWithFileHelper.showDialogCreateFile(getContext(), path);
        }
    }

    public void showDialogRename(String path) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        if (mActionWithFileHelper != null) {
            mActionWithFileHelper.showDialogRename(getContext(), path);
        }
    }

    /**
     * The tag passed in is the fragment's content type when called from showProperties, and the
     * host activity serves as the dialog's owner.
     */
    public void showDialogProperties(FileInfo fileInfo, String tag) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        if (mActionWithFileHelper != null) {
            mActionWithFileHelper.showDialogProperties(fileInfo, tag, home);
        }
    }

    public void showDialogZipFile(String path) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
    }

    public void showDialogExtractFile(String path) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        if (mActionWithFileHelper != null) {
            mActionWithFileHelper.showDialogExtractConfirm(getContext(), path);
        }
    }

    public void showDialogDelete(String path, String type) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        if (mActionWithFileHelper != null) {
            if (path.isEmpty()) return;
            new File(path);
        }
    }

    public void showDialogCopy(String to, boolean isCut, String tag) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
    }

    public void saveListFileSelected(ArrayList<String> listPathsSelected) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
    }

    public void pasteHere(List<String> listFileClipboard, String path, String type) {

        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
    }


    /**
     * Stores the caller's Stack object itself, so pushes made here and by the caller affect the
     * same stack.
     */
    public void setStackPath(Stack<FileInfo> stack) {
        this.mStackPaths = stack;
    }

    /**
     * For an SD card path on API 24 and later without tree-URI permission, this starts the
     * permission flow and returns null. Callers must treat null as "not available yet" and retry
     * after the grant. Every other path is converted directly.
     */
    @Deprecated
    public Uri getUriFromFile(String path) {
        if (FileUtils.isSDCardPath(home, path)) {
            // handle with uri tree
            if (!FileUtils.isHavePermissionWithTreeUri(home)
                    && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requestPermission();
                return null;
            } else {
                return Utils.getUriFromPath(home, path);
            }
        } else {
            return Utils.getUriFromPath(home, path);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered at most once at a
        // time.
        getActivity().unregisterReceiver(broadcastSendAnyWhere);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receive_success");
        intentFilter.addAction("send_key");
        intentFilter.addAction("send_start");
        intentFilter.addAction("send_cancel");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        getActivity().registerReceiver(broadcastSendAnyWhere, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and home are captured here and used by most methods, so those methods need
        // onCreate to have run. The cast requires the host activity to be a MainActivity.
        mContext = getContext();
        home = (MainActivity) getActivity();
        // Removed again in onDestroy; the publisher keeps a reference to this fragment until then.
        Const.publisherChangeView.registerObserver(this);
        try {
            // A failed registration is logged rather than fatal, which is why onDestroy ignores
            // exceptions when unregistering.
            mContext.registerReceiver(receiverRefresh, new IntentFilter("REFRESH_DATA_FRAGMENT"), Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        actionMenuFileCenter = new ActionMenuFileCenter(mContext, this);

        // The visibility switch runs only if ivActionFile was already assigned by this point;
        // otherwise the view is left as it is.
        if (ivActionFile == null) return;

        // The "NONE_DEFINE" content type hides the action button; any other type shows it.
        if (contentType().equals("NONE_DEFINE")) {
            ivActionFile.setVisibility(View.GONE);
        } else {
            ivActionFile.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Reverses onCreate's observer and receiver registration before the base class tears down.
        Const.publisherChangeView.removeObserver(this);
        try {
            mContext.unregisterReceiver(receiverRefresh);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onOpenFile(View view, FileInfo fileInfo) {
        openChildFile(fileInfo, view);
    }

    /**
     * Chooses which storage fragment should show a folder. Both fragments are built with the same
     * argument bundle, but only one is used. If the path is on the SD card and this is already an
     * SdcardFragment (or internal and this is an InternalFragment), it navigates in place.
     * Otherwise the matching fragment is pushed on the host. For example, an SD card path reached
     * from InternalFragment pushes a new SdcardFragment. The pushed fragment must read its
     * argument under this exact key, leading space included.
     */
    private void pushCurrentPathInternalOrSdcard(String parentPath) {
        Fragment mInternalFragment = new InternalFragment();
        Fragment mSdcardFragment = new SdcardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(" KEY_PATH_FOLDER", parentPath);
        mInternalFragment.setArguments(bundle);
        mSdcardFragment.setArguments(bundle);

        if (FileUtils.isSDCardPath(mContext, parentPath)) {
            if (this instanceof SdcardFragment) {
                pushPathFolder(parentPath);
            } else
                home.pushFragment(mSdcardFragment, true, null);
        } else {
            if (this instanceof InternalFragment) {
                pushPathFolder(parentPath);
            } else
                home.pushFragment(mInternalFragment, true, null);
        }
    }

    /**
     * Before leaving a folder, saves the clicked row's adapter position and its view's top offset
     * on the current stack entry, so that returning can restore the scroll. A directory is pushed
     * and the listing reloaded; a file goes to openZipFile. With an empty stack nothing is saved
     * and even a directory goes to openZipFile.
     */
    private void openChildFile(FileInfo fileInfo, View view) {
        String path = fileInfo.getPath();
        if (path == null || path.isEmpty()) return;
        File f = new File(path);
        if (!mStackPaths.empty()) {
            mStackPaths.lastElement().currentPosition = mAdapterFileManager.getAdapterPositionClick(fileInfo);
            mStackPaths.lastElement().offsetPosition = view.getTop();
            if (f.isDirectory()) {
                mStackPaths.push(fileInfo);
                refreshData();
            } else {
                openZipFile(f);
            }
        } else {
            openZipFile(f);
        }
    }

    /**
     * Decides by file name alone: archives get the extract confirmation, and anything else is
     * opened with the flag false, unlike onOpenWith, which passes true.
     */
    private void openZipFile(File f) {
        if (Utils.isZipFile(f.getName())) {
            showDialogExtractFile(f.getAbsolutePath());
        } else {
            Utils.handleOpenFile(f, mContext, false);
        }
    }

    /**
     * A file found in the adapter has its row toggled. A position of -1 means it is not in the
     * list, and then the title menu's select handling runs instead.
     */
    @Override
    public void onSelectFile(FileInfo fileInfo) {
        if (mAdapterFileManager != null) {
            if (mAdapterFileManager.getAdapterPositionClick(fileInfo) != -1) {
                int adapterPosition = mAdapterFileManager.getAdapterPositionClick(fileInfo);
                mAdapterFileManager.handleClickAtAnItem(adapterPosition);
            } else {
                mAdapterFileManager.handleSelectTitleMenu();
            }
        }
    }

    @Override
    public void menuActionFileSelected(View View) {
        if (actionMenuFileCenter != null && mAdapterFileManager != null) {
            // Anchors the menu at the tapped view for the adapter's current item;
            // showMenuActionSelected is empty here.
            showMenuActionSelected(View, mAdapterFileManager.getPositionSelected());
        }
    }

    @Override
    public void onUnSelectFile() {
        mAdapterFileManager.clearSelected();
    }

    /**
     * Opens the key-entry dialog only when both a file and an adapter exist; the file itself is
     * not otherwise used.
     */
    @Override
    public void receiveAnywhere(View View, FileInfo fileInfo) {
        if (fileInfo != null && mAdapterFileManager != null) {
            receiveAnywhere();
        }
    }

    /**
     * Only the first element is passed on, and the private overload uses it only when the adapter
     * has no selection.
     */
    @Override
    public void sendAnywhere(List<FileInfo> listFileSelected) {
        if (listFileSelected != null && !listFileSelected.isEmpty()) {
            sendAnywhere(listFileSelected.get(0));
        }
    }

    @Override
    public void selectItem(boolean isSelected) {
    }

    @Override
    public void refreshList(String fileExtract, List<FileInfo> listDataFileAdapter) {
        // Leaving selection mode is the only effect here; the arguments are not read.
        if (mAdapterFileManager != null) {
            mAdapterFileManager.setInSelectionMode(false);
        }
    }

    @Override
    public void showProperties(FileInfo fileInfo) {
        if (fileInfo != null)
            showDialogProperties(fileInfo, this.contentType());
    }

    @Override
    public void onExtractFile(FileInfo fileInfo) {
        if (fileInfo != null) {
            showDialogExtractFile(fileInfo.getPath());
        }
    }

    @Override
    public void showLoading() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeLoading() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onShareFile(List<FileInfo> multipleFileInfo) {
        // Shares the adapter's selection, not the list argument. The selection is cleared first,
        // and nothing is shared when it is empty.
        if (mAdapterFileManager != null) {
            ArrayList<String> allFileSelected = mAdapterFileManager.getAllFileSelected();
            if (!allFileSelected.isEmpty()) {
                mAdapterFileManager.clearSelected();
                Utils.shareMultiFile(getContext(), allFileSelected);
            }
        }
    }

    @Override
    public void onOpenContainerFolder(FileInfo fileInfo) {
        // Navigates to the file's parent folder. For example, /storage/emulated/0/Download/a.pdf
        // opens /storage/emulated/0/Download, switching to the SD card or internal fragment as
        // needed.
        pushCurrentPathInternalOrSdcard(new File(fileInfo.getPath()).getParentFile().getAbsolutePath());
    }

    /**
     * Sets the wallpaper off the main thread, with the progress bar shown before and hidden after.
     * The success toast is shown once the background call has returned.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onSetWallPaper(FileInfo fileInfo) {
        if (mActionWithFileHelper == null) {
            mActionWithFileHelper = new ActionWithFileHelper(this);
        }
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showLoading();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                mActionWithFileHelper.setWallPaperAtFile(getActivity(), fileInfo);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                closeLoading();
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_set_wallpaper_successfully));
                super.onPostExecute(aVoid);
            }
        };
        // The thread-pool executor lets this run alongside other tasks instead of queueing behind
        // them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSetRingtone(FileInfo fileInfo) {
        // When write-settings permission is missing, the user is sent to settings instead and has
        // to pick the ringtone again afterwards.
        if (checkSystemWritePermission(fileInfo.getPath()))
            setRingtone(fileInfo.getPath());
    }

    @Override
    public void openJunkCleanerMaster(CleanerObject cleanerObject) {
    }

    @Override
    public void onBookMark(FileInfo fileInfo) {
    }

    @Override
    public boolean isInBookMark(FileInfo fileInfo) {
        return false;
    }

    @Override
    public void updateListOrGirdView() {
    }

    @Override
    public void onDeleteFiles(List<FileInfo> fileInfos) {
        if (mAdapterFileManager != null) {
            // Stores the adapter's selection, or an empty list when there is no adapter; the
            // argument is not read.
            saveListFileSelected(mAdapterFileManager.getAllFileSelected());
        } else {
            saveListFileSelected(new ArrayList<>());
        }
    }

    @Override
    public void onPasteHere(List<FileInfo> listFileSelected) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onUnMark(List<FileInfo> fileInfos) {
        refreshData();
    }

    @Override
    public void onRestoreRecycleBin(List<FileInfo> fileInfos) {
    }

    @Override
    public void onUpdateMark(FileInfo fileInfo) {
        refreshData();
    }

    @Override
    public void onDeleteSelected() {
        // Needs a current item in the adapter. The whole selection is stored first, then the
        // delete dialog is opened for the current item with the fragment's content type.
        if (mAdapterFileManager != null && mAdapterFileManager.getPositionSelected() != null) {
            saveListFileSelected(mAdapterFileManager.getAllFileSelected());
            showDialogDelete(mAdapterFileManager.getPositionSelected().getPath(), contentType());
        }
    }

    @Override
    public void copyToClipBoard(List<FileInfo> fileInfo) {
        if (mAdapterFileManager != null) {
            mAdapterFileManager.getAllFileSelected();
            mAdapterFileManager.getAllFileSelected().isEmpty();
            mAdapterFileManager.clearSelected();
        }
    }

    @Override
    public void onRenameFileSelected(FileInfo fileInfo) {
        if (fileInfo != null) {
            showDialogRename(fileInfo.getPath());
        }
    }

    @Override
    public void copyFileSelected(List<FileInfo> fileInfoList) {
        if (mAdapterFileManager != null) {
            saveListFileSelected(mAdapterFileManager.getAllFileSelected());
        }
    }

    @Override
    public void onZipFile(List<FileInfo> fileInfoList) {
        if (mAdapterFileManager != null) {
            saveListFileSelected(mAdapterFileManager.getAllFileSelected());
        }
    }

    @Override
    public void onMoveFileSelected(List<FileInfo> fileInfoList) {
        if (mAdapterFileManager != null) {
            saveListFileSelected(mAdapterFileManager.getAllFileSelected());
        }
    }

    @Override
    public void sortByTag(String tag, boolean ascending) {
    }

    @Override
    public void onOpenWith(FileInfo fileInfo) {
        // The flag true here, compared with false in openZipFile, separates "open with" from a
        // plain open.
        Utils.handleOpenFile(new File(fileInfo.getPath()), mContext, true);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void renameBookmark(FileInfo bookmark) {
    }

    @Override
    public void pushRootFolder() {
    }

    @Override
    public void setListFileHome(List<FileInfo> currentFiles, List<FileInfo> mHomeInternalAdapter) {
    }

    public void showMenuAtMoreItem(View view, FileInfo fileInfo) {
    }

    @Override
    public void sortFile(View view) {
    }

    @Override
    public void onCountEvent(HomePresenter.CountObject countObject) {

    }

    @Override
    @Deprecated
    public void deleteFileSelected() {
    }

    public void showMenuActionSelected(View view, FileInfo positionSelected) {
    }

    @Override
    public void onSetting() {
        mContext.startActivity(new Intent(mContext, SettingActivity.class));
    }

    @Override
    public void setDataRecentFile(HashMap<String, List<FileInfo>> childFileHashMap, List<String> childFileHashMapList) {

    }

    /**
     * Handles results from the folder picker and the write-settings page. A picked URI is kept
     * only if it is a tree URI. It is then granted read and write, made persistable so access
     * outlasts the process, and saved as "TREE_URI", which requestPermission checks. If a helper
     * exists, it then resumes its pending action. A wrong choice shows a toast asking for the SD
     * card root. Either way, selection mode ends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handle grant sdcard path
        if (requestCode == Constants.REQUEST_CODE_GRANT_URI_PERMISSION && resultCode == Activity.RESULT_OK) {
            // With RESULT_OK, the picker result is expected to carry the chosen URI.
            Uri treeUri = data.getData();
            AppLogger.logInfo("Handle treeUri : " + treeUri.toString());
            if (FileUtils.isTreeUri(treeUri.toString())){
                getContext().grantUriPermission(getContext().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                CommonUtils.AppUtils.put(getContext(), "TREE_URI", treeUri.toString());

                if ( mActionWithFileHelper != null ) {
                    mActionWithFileHelper.actionWithTreeUri(getContext());
                }

            }else {
                CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_alert_choose_root_sdcard));
            }

            if (mAdapterFileManager != null) mAdapterFileManager.setInSelectionMode(false);
        }

        // The write-settings page returns no grant result, so a hint toast is shown whatever the
        // user chose; the permission is checked again on the next ringtone request.
        if (requestCode == Constants.REQUEST_CODE_GRANT_WRITE_SETTINGS_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CommonUtils.AppUtils.toast(mContext,  getString(R.string.msg_set_permission_ring_tone));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A stored tree URI means access was granted before, so the helper resumes its action
     * directly. With nothing stored, the introduction view is shown, and the picker opened from it
     * leads to onActivityResult.
     */
    @Override
    public void requestPermission() {
        // Request permission by tree uri
        if (!CommonUtils.AppUtils.get(getContext(), "TREE_URI", "").isEmpty()) {
            if (mActionWithFileHelper != null) mActionWithFileHelper.actionWithTreeUri(getContext());
        } else {
            // Show dialog Introduction get permission on tree uri.
            showIntroductionSDCard();
        }
    }


    @Deprecated
    private void showIntroductionSDCardDialog() {
        // Detaches a previous instance first, because addContentView fails for a view that still
        // has a parent.
        if (introductionSDCardDialog != null && introductionSDCardDialog.getParent() != null) {
            ((ViewGroup) introductionSDCardDialog.getParent()).removeView(introductionSDCardDialog);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (introductionSDCardDialog == null) {
            introductionSDCardDialog = new IntroductionSDCardDialog(getContext());
            Activity activity = (Activity) getContext();
            activity.addContentView(introductionSDCardDialog, layoutParams);
        } else {
            introductionSDCardDialog.start();
        }

        IntroductionSDCardDialog.IntroductionListener introductionListener = new IntroductionSDCardDialog.IntroductionListener() {
            @Override
            public void done() {
                ((ViewGroup)introductionSDCardDialog.getParent()).removeView(introductionSDCardDialog);
                introductionSDCardDialog = null;
                try {
                    Context context = getContext();
                    if (context instanceof Activity ) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, Constants.REQUEST_CODE_GRANT_URI_PERMISSION);
                    }
                } catch (Exception ignored) {}
            }
        };
        introductionSDCardDialog.setIntroductionListener(introductionListener);

    }

    /**
     * Shows the SD card introduction as a full-screen overlay on the activity. An attached
     * instance is detached first so it can be added again. A new view is created on first use; an
     * existing one is re-added and restarted. When the user finishes, done() removes the overlay
     * and drops the reference, so the next call builds a fresh view. It then opens the system
     * folder picker with the request code that onActivityResult handles.
     */
    private void showIntroductionSDCard() {
        if (introductionSDCardView != null && introductionSDCardView.getParent() != null) {
            ((ViewGroup) introductionSDCardView.getParent()).removeView(introductionSDCardView);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (introductionSDCardView == null) {
            introductionSDCardView = new IntroductionSDCardView(getContext());
            Activity activity = (Activity) getContext();
            // The fragment's context is cast to Activity, so the fragment must be attached to one
            // here.
            activity.addContentView(introductionSDCardView, layoutParams);
        } else {
            ((Activity) getContext()).addContentView(introductionSDCardView, layoutParams);
            introductionSDCardView.start();
        }

        IntroductionSDCardView.IntroductionListener introductionListener = new IntroductionSDCardView.IntroductionListener() {
            @Override
            public void done() {
                ((ViewGroup)introductionSDCardView.getParent()).removeView(introductionSDCardView);
                introductionSDCardView = null;
                try {
                    Context context = getContext();
                    if (context instanceof Activity ) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, Constants.REQUEST_CODE_GRANT_URI_PERMISSION);
                    }
                } catch (Exception ignored) {}
            }
        };
        introductionSDCardView.setIntroductionListener(introductionListener);

    }

    /**
     * Asks for a receive key and starts the send service's receive action. The download goes into
     * the folder at the top of mStackPaths, so the stack must not be empty; lastElement throws on
     * an empty stack. An empty key shows a toast. An SD card folder without tree-URI permission
     * shows a permission toast instead of starting. A later "receive_success" broadcast, while the
     * fragment is resumed, reloads the listing.
     */
    private void receiveAnywhere() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(R.string.message_sendanywhere_key);
        builder.inputType(InputType.TYPE_CLASS_TEXT);
        // The input callback does nothing; the key is read from the edit text in the positive
        // handler instead.
        builder.input(getString(R.string.hint_input_sendanywhere_key), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        builder.positiveText(getString(R.string.txt_download));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Trimming means a key of only spaces counts as empty.
                String key = dialog.getInputEditText().getText().toString().trim();
                if (!key.isEmpty()) {

                    FileInfo fileInfo = mStackPaths.lastElement();
                    String path = fileInfo.getPath();
                    if (Utils.isSDCardPath(getActivity(), path) && !FileUtils.isHavePermissionWithTreeUri(getActivity())) {
                        CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_need_sdcard_access_permission));
                    } else {
                        Intent intent = new Intent(getActivity(), SendAnyWhereService.class);
                        intent.setAction("receive_start");
                        intent.putExtra("receive_key", key);
                        intent.putExtra("receive_path", path);
                        getActivity().startService(intent);
                    }
                } else {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_input_receive));
                }

            }
        });

        builder.show();
    }
}
