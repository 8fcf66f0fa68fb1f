/*
 * Shows the folders and files of a Box cloud account as a list or grid. BoxCenter does the
 * fetching, downloading, uploading and item changes, and it calls back into this fragment. Each
 * fetched BoxItem list arrives in refreshListFileBoxCloud and is cached under its folder id in
 * cachedFiles. The list is copied into listFiles when it belongs to the folder on screen, and then
 * turned into FileCloudInfo rows for the adapter. An adapter position maps back to its BoxItem by
 * id. The current folder is the top of the inherited path stack, with "0" used for the root.
 * Opening or sharing a file that first needs a download shows a blocking dialog and waits for a
 * broadcast about the finished download; the receiver is registered while the fragment is resumed
 * and while that dialog is up.
 */
package com.valrinor.filemanager.ui.cloud.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.center.BoxCenter;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.CloudFolderPickerDialog;
import com.valrinor.filemanager.ui.cloud.adapter.FileBoxAdapter;
import com.valrinor.filemanager.ui.cloud.adapter.FileCloudAdapter;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudBoxFragment extends BaseCloudFragment implements OnMenuClickListener, FileBoxAdapter.CallBack{
    public View view;
    /**
     * Items of the folder now on screen. The adapter rows are built from it, and findItem turns a
     * row back into its entry by matching ids.
     */
    public List<BoxItem> listFiles = new ArrayList<BoxItem>();
    /**
     * Maps a folder id to the last item list fetched for it. An upload, copy or move that changes
     * a folder removes its entry, so the next visit fetches again instead of showing stale items.
     */
    public HashMap<String, List<BoxItem>> cachedFiles = new HashMap<>();
    public RecyclerView rvCloudBox;
    public LinearLayout emptyView;
    public TextView emptyTitle;
    public RelativeLayout emptyAds;
    public SwipeRefreshLayout swipeRefreshCloudBox;
    public FloatingActionButton buttonCreate;
    public AlertDialog downloadAndOpenDialog;
    public IntentFilter downloadIntentFilter;
    /**
     * Set when a folder other than the one on screen changed, or when a back navigation found no
     * cached list; handleShouldReloadData reads it.
     */
    public boolean shouldReloadData = false;

    public BoxCenter boxCenter;

    /**
     * Handles the outcome of downloads started with an open or share follow-up. Any open action
     * mode is finished first, so no selection is left active when the list reacts.
     */
    public BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (actionMode != null) {
                    actionMode.finish();
                }
                switch (intent.getAction()) {
                    case "CLOUD_FILE_DOWNLOAD_DONE":
                        // The download record carries the local path, the file id and the
                        // follow-up action; that action runs before the waiting dialog closes.
                        CloudFileDownload cloudFileDownload = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                        handleActionWhenDownloadDone(cloudFileDownload);
                        dismissDialogDownloadAndAction();
                        break;
                    // A cancelled download only closes the dialog and stops listening.
                    case "CLOUD_FILE_DOWNLOAD_CANCEL":
                        dismissDialogDownloadAndAction();
                        break;
                }
            }
        }
    };
    @Override
    public String cloudType() {
        return "BOX";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cloud_box, container, false);
        // BoxCenter gets this fragment as its callback target, and init needs it before the first
        // fetch.
        boxCenter = new BoxCenter(getActivity(), null, this);
        init();
        initCurrentPathLayout(view);
        return view;
    }
    private void init(){
        rvCloudBox = view.findViewById(R.id.rv_cloud_box);
        emptyView = view.findViewById(R.id.empty_view);
        emptyTitle = view.findViewById(R.id.empty_title_view);
        emptyAds = view.findViewById(R.id.empty_ad_view);
        swipeRefreshCloudBox = view.findViewById(R.id.srl_cloud_box);
        buttonCreate = view.findViewById(R.id.button_create_folder);
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreate();
            }
        });
        // First fetch, for "0" while nothing is on the path stack. The create button stays hidden
        // until a list arrives in refreshListFileBoxCloud.
        boxCenter.getListFiles(currentId());
        buttonCreate.setVisibility(View.GONE);
        swipeRefreshCloudBox.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while rows are selected so a reload does not replace them under the
                // selection. The spinner is stopped at once either way; new items come later
                // through the callback.
                if (boxCenter != null && (listFilesAdapter == null || !listFilesAdapter.isInSelectionMode())) {
                    boxCenter.getListFiles(currentId());
                }
                swipeRefreshCloudBox.setRefreshing(false);
            }
        });
        // Built once here and reused by every later registration.
        downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_DONE");
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");
    }
    /**
     * Builds a new layout manager and adapter each time, so a rotation or view-mode change also
     * recomputes the grid column count. Nothing happens while detached, because the activity is
     * needed for both.
     */
    private void initRecyclerViewFile() {
        if (getActivity() == null) return;
        RecyclerView.LayoutManager layoutManager;
        if (isGridView()) {
            layoutManager = new GridLayoutManager(getContext(), ViewUtils.columnGrid(getActivity(), "file"));
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        rvCloudBox.setLayoutManager(layoutManager);

        rvCloudBox.setItemAnimator(new DefaultItemAnimator());
        listFilesAdapter = new FileCloudAdapter(getActivity(), convertListBoxFile(), this)
                .isGridView(isGridView())
                .contentType(null)
                .hasToggleSelect(true);
        ((FileCloudAdapter)listFilesAdapter).setMultiFilesSelectedListener(multiFilesSelectedListener);
        rvCloudBox.setAdapter(listFilesAdapter);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so results are only handled while the fragment is
        // resumed or a download dialog is up.
        registerDownloadBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadBroadcastReceiver();
    }

    @Override
    public void updateFileList(Bundle args) {
        // Only Box uploads count. If the upload went into the folder on screen, that folder is
        // fetched again. Otherwise its cache entry is dropped and the reload flag is set, so it is
        // fetched when visited.
        if (args.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload cloudFileUpload = (CloudFileUpload) args.getSerializable("CLOUD_FILE_UPLOAD");
            if (cloudFileUpload.type.equals("BOX")) {
                String folderId = cloudFileUpload.folder_id;
                if (folderId.equals(currentId())) {
                    boxCenter.getListFiles(folderId);
                } else {
                    shouldReloadData = true;
                    cachedFiles.remove(folderId);
                }
            }
        }
    }

    @Override
    public void onNetworkConnected() {
        if (boxCenter != null) {
            // Fetches the current folder again one second after connectivity returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boxCenter.getListFiles(currentId());
                }
            }, 1000);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        if (boxCenter != null) {
            boxCenter.onNetworkDisconnected();
        }
    }

    /**
     * Linear search of listFiles for the id of the row at this position; returns null when no
     * entry has that id.
     */
    private BoxItem findItem(int position) {
        FileCloudInfo fileItem = (FileCloudInfo) listFilesAdapter.getItemAtPosition(position);
        for (BoxItem brandBoxItem : listFiles) {
            if (brandBoxItem.getId().equals(fileItem.id)) {
                return brandBoxItem;
            }
        }
        return null;
    }
    /**
     * Single-item form of the conversion in convertListBoxFile, used for the path-stack entry when
     * a folder opens. modifyTime stays unset when Box gives no modification date.
     */
    private FileCloudInfo convertBoxFileItem(BoxItem boxItem) {
        FileCloudInfo fileItem = new FileCloudInfo();
        fileItem.id = boxItem.getId();
        fileItem.setName(boxItem.getName());
        if (boxItem instanceof BoxFolder) {
            fileItem.isDirectory = true;
        } else {
            fileItem.isDirectory = false;
        }
        if (boxItem.getModifiedAt() != null) {
            fileItem.modifyTime = boxItem.getModifiedAt().getTime();
        }
        return fileItem;
    }
    /**
     * One row per BoxItem, in listFiles order. Folders are marked as directories and every other
     * item as a file.
     */
    private List<FileInfo> convertListBoxFile() {
        List<FileInfo> result = new ArrayList<>();
        for (BoxItem boxItem : listFiles) {
            FileCloudInfo fileItem = new FileCloudInfo();
            fileItem.id = boxItem.getId();
            fileItem.setName(boxItem.getName());
            if (boxItem instanceof BoxFolder) {
                fileItem.isDirectory = true;
            } else {
                fileItem.isDirectory = false;
            }
            if (boxItem.getModifiedAt() != null) {
                fileItem.modifyTime = boxItem.getModifiedAt().getTime();
            }
            result.add(fileItem);
        }
        return result;
    }
    /**
     * The first call creates the adapter and later calls swap its data. An empty folder hides the
     * list and shows the empty view; INVISIBLE keeps the list's layout space.
     */
    private void updateListFiles() {
        if (listFilesAdapter == null) {
            initRecyclerViewFile();
        } else {
            listFilesAdapter.setNewData(convertListBoxFile());
            listFilesAdapter.notifyDataSetChanged();
        }
        if (listFiles.isEmpty()) {
            rvCloudBox.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rvCloudBox.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks in three places in turn: a copy with the same name in the cloud download folder, then
     * the local path BoxCenter derives for this file, and otherwise a download that opens the file
     * when done.
     */
    private void openFile(BoxFile boxFile) {
        File localParentFile = new File(boxCenter.getLocalPathWithBoxFile(boxFile));
        File localDownloadFile = new File(SettingHelper.getCloudDownloadPath(getActivity()), boxFile.getName());
        // The name check keeps the child File directly inside the download folder. A name such as
        // "a/b" or ".." skips this branch and falls through to the BoxCenter path.
        if (isPlainFileName(boxFile.getName()) && localDownloadFile.exists()) {
            handleOpenFileByExtention(boxFile.getId(), localDownloadFile);
        } else if (localParentFile.exists()) {
            handleOpenFileByExtention(boxFile.getId(), localParentFile);
        } else {
            downloadAndActionFile(boxFile, "open_when_done");
        }
    }

    /**
     * True only for a non-empty name that is not "." or "..", has no slash or backslash, and
     * equals its own last path segment. For example, "report.pdf" passes and "docs/report.pdf"
     * fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Only the BoxCenter local path is checked here; a missing file is downloaded and then shared.
     */
    private void shareFile(BoxFile boxFile) {
        File file = new File(boxCenter.getLocalPathWithBoxFile(boxFile));
        if (file.exists()) {
            Utils.shareFile(getActivity(), file.getPath());
        } else {
            downloadAndActionFile(boxFile, "share_when_done");
        }
    }

    /**
     * Without network it shows a toast and returns. Only files download, so a folder row does
     * nothing, and the empty action means no follow-up step.
     */
    private void downloadFileBox(int position) {
        if (!Utils.isNetworkConnect(getContext())) {
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }
        BoxItem item = findItem(position);
        if (item instanceof BoxFile) {
            boxCenter.downloadFile((BoxFile) findItem(position), "");
        }
    }

    /**
     * An empty action is a plain download; if a local copy already exists, the user must confirm
     * first. Any other action starts the download at once and shows the blocking dialog until the
     * done or cancel broadcast.
     */
    private void downloadAndActionFile(final BoxFile boxFile, final String actionWhenDone) {
        if (!Utils.isNetworkConnect(getActivity())) {
            Utils.showAlertDialog(getActivity(), getString(R.string.txt_network_not_found));
            return;
        }
        File localFilePath = new File(boxCenter.getLocalPathWithBoxFile(boxFile));
        if (localFilePath.exists() && "".equals(actionWhenDone)) {
            Utils.showConfirmDialog(getActivity(), getString(R.string.lbl_confirm_download_file_exist), getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boxCenter.downloadFile(boxFile, actionWhenDone);
                }
            });
        } else {
            boxCenter.downloadFile(boxFile, actionWhenDone);
            if (!"".equals(actionWhenDone)) {
                showDialogDownloadAndAction();
            }
        }
    }
    /**
     * Nothing happens if the downloaded file is not on disk. Action strings other than the two
     * handled cases, including the empty one, also do nothing.
     */
    private void handleActionWhenDownloadDone(CloudFileDownload cloudFileDownload) {
        File file = new File(cloudFileDownload.local_path);
        if (!file.exists()) return;
        switch (cloudFileDownload.action_when_done) {
            case "share_when_done":
                Utils.shareFile(getActivity(), cloudFileDownload.local_path);
                break;
            case "open_when_done":
                handleOpenFileByExtention(cloudFileDownload.file_id, file);
                break;
        }
    }

    private void showDialogDownloadAndAction() {
        // An older dialog is closed first, and closing it also unregisters the receiver.
        if (downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()) {
            dismissDialogDownloadAndAction();
        }
        // The previous dialog's closing dropped the receiver: listen again while this one is up.
        unregisterDownloadBroadcastReceiver();
        registerDownloadBroadcastReceiver();
        downloadAndOpenDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.message_downloading_file)
                .setCancelable(false)
                .setNegativeButton(R.string.button_background, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unregisterDownloadBroadcastReceiver();
                    }
                })
                .show();
    }
    /**
     * Unregisters only when a dialog was showing, so calling this with no dialog leaves the
     * receiver as it was.
     */
    private void dismissDialogDownloadAndAction() {
        if(downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()){
            downloadAndOpenDialog.dismiss();
            unregisterDownloadBroadcastReceiver();
        }
    }
    /**
     * Any exception is swallowed, including the one thrown when the fragment has no activity.
     */
    private void registerDownloadBroadcastReceiver() {
        try {
            getActivity().registerReceiver(downloadBroadcastReceiver, downloadIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException on Android;
     * it is swallowed, so repeated calls are harmless.
     */
    private void unregisterDownloadBroadcastReceiver() {
        try {
            getActivity().unregisterReceiver(downloadBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @SuppressLint("RestrictedApi")
    private void showMenuControlFile(final int position, View view) {
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenuWhite);

        final PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // force the popup to show menu item icons
        try {
            // Reads the private "mPopup" field by reflection to turn on icons. If that fails, the
            // exception is logged and the menu shows without icons.
            Field mFieldPopup = popupMenu.getClass().getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popupMenu);
            mPopup.setForceShowIcon(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        popupMenu.getMenuInflater().inflate(R.menu.menu_dowload_cloud, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The popup closes on any choice, and true marks the click as handled.
                popupMenu.dismiss();
                BoxItem boxItem = findItem(position);
                if (boxItem instanceof BoxFile) {
                    item.getItemId();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    // call back folder click
    @Override
    public void onFolderClick(BoxFolder boxFolder) {
        // Opening a folder needs network even when its items are cached.
        if (!Utils.isNetworkConnect(getContext())) {
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }
        // A cache hit shows the items at once, while a miss waits for the fetch callback. Both
        // paths push the folder onto the path stack, which makes it the currentId.
        if (cachedFiles.containsKey(boxFolder.getId())) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get(boxFolder.getId()));
            updateListFiles();
        } else {
            boxCenter.getListFiles(boxFolder.getId());
        }
        pushToStack(convertBoxFileItem(boxFolder));
    }

    // call back file click
    @Override
    public void onFileClick(BoxFile boxFile) {
        openFile(boxFile);
    }

    @Override
    public void createFolder(String folderName) {
        boxCenter.createFolder(currentId(), folderName);
    }


    @Override
    public void delete(List<Integer> posList) {
        List<BoxItem> selectedItems = new ArrayList<BoxItem>();
        for (int i = 0; i < posList.size(); i++) {
            selectedItems.add(findItem(posList.get(i)));
        }
        boxCenter.deleteListItems(selectedItems);
    }

    @Override
    public void moveTo(List<Integer> posList) {
        ArrayList<String> list = new ArrayList<>();
        for (Integer item: posList) {
            list.add(findItem(item).getId());
        }
        CloudFolderPickerDialog cloudFolderSelect = CloudFolderPickerDialog.newInstance("BOX", "BOX", list, boxCenter);
        cloudFolderSelect.setTargetFragment(this, Constants.REQUEST_DIALOG_PICK_TO_MOVE);
        cloudFolderSelect.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void copyTo(List<Integer> posList) {
        ArrayList<String> list = new ArrayList<>();
        for (Integer item: posList) {
            list.add(findItem(item).getId());
        }
        CloudFolderPickerDialog cloudFolderSelect = CloudFolderPickerDialog.newInstance("BOX", "BOX", list, boxCenter);
        cloudFolderSelect.setTargetFragment(this, Constants.REQUEST_DIALOG_PICK_TO_COPY);
        cloudFolderSelect.show(getActivity().getSupportFragmentManager(), null);
    }
    @Override
    public String currentId() {
        if (stackPaths == null || stackPaths.isEmpty()) {
            return "0";
        } else {
            return stackPaths.lastElement().id;
        }
    }

    @Override
    public void shouldReloadData(boolean refresh) {
        super.shouldReloadData(refresh);
        if (refresh) {
            boxCenter.getListFiles(currentId());
        }
    }

    /**
     * Fetches again when the flag is set. The flag is cleared only at the root, so it stays set
     * while browsing below it.
     */
    public void handleShouldReloadData() {
        if (shouldReloadData) {
            boxCenter.getListFiles(currentId());
        }
        if (currentId().equals("0")) {
            shouldReloadData = false;
        }
    }
    @Override
    public void refreshListFileBoxCloud(String currentPath, List<BoxItem> listBoxItem) {
        super.refreshListFileBoxCloud(currentPath, listBoxItem);
        if (listBoxItem == null) return;;
        buttonCreate.setVisibility(View.VISIBLE);
        if (currentId().equals(currentPath)) {
            listFiles.clear();
            listFiles.addAll(listBoxItem);
        }
        cachedFiles.put(currentPath, listBoxItem);
        updateListFiles();
    }

    @Override
    public void backToPath(FileCloudInfo fileInfo) {
        if (cachedFiles.containsKey(fileInfo.id)) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get(fileInfo.id));
            updateListFiles();
        } else {
            shouldReloadData = true;
            boxCenter.getListFiles(fileInfo.id);
        }
    }

    @Override
    public void backToRoot() {
        if (cachedFiles.containsKey("0")) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get("0"));
            updateListFiles();
        } else {
            shouldReloadData = true;
            boxCenter.getListFiles("0");
        }
    }

    // config on configs changed to init new recyclerview layout
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initRecyclerViewFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // A pick with no data uploads nothing; otherwise the file goes into the folder on screen.
       if (requestCode == Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_BOX) {
            if (data != null) {
                boxCenter.uploadFile(currentId(), data);
            }
        }
        // After a text-file action the current folder is fetched again.
        if (requestCode == Constants.REQUEST_ACTION_WITH_TEXT_FILE) {
            if (boxCenter != null) {
                boxCenter.getListFiles(currentId());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void download(int position) {
        downloadFileBox(position);
    }

    @Override
    public void downloads(List<Integer> posList) {
        int nFileExist = 0;
        final List<BoxFile> listSelectedItems = new ArrayList<BoxFile>();
        for (int i = 0; i < posList.size(); i++) {
            BoxFile boxFile = (BoxFile) findItem(posList.get(i));
            listSelectedItems.add(boxFile);
            if (checkFileDownloadExist(boxFile.getName())) {
                nFileExist ++;
            }
        }
        if (nFileExist > 0) {
            String message = "" + nFileExist + " " + (nFileExist == 1 ? getString(R.string.lbl_confirm_download_1_file_exist) : getString(R.string.lbl_confirm_download_n_files_exist));
            Utils.showConfirmDialog(getActivity(), message, getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boxCenter.downloadMultiFiles(listSelectedItems);
                }
            });
        } else {
            boxCenter.downloadMultiFiles(listSelectedItems);
        }
    }

    @Override
    public void share(int position) {
        shareFile((BoxFile)findItem(position));
    }

    @Override
    public void rename(int position, String newName) {
        boxCenter.renameItem(findItem(position), newName);
    }

    @Override
    public void uploadMultiFiles(List<String> selectedPaths) {
        boxCenter.uploadMutliFiles(currentId(), selectedPaths);
    }
    @Override
    public void onItemClick(View view, int position) {
        BoxItem boxItem = findItem(position);
        if (boxItem instanceof BoxFolder) {
            onFolderClick((BoxFolder) boxItem);
        } else {
            onFileClick((BoxFile) boxItem);
        }
    }

    @Override
    public void notifyDataSetChangedAdapter() {
        super.notifyDataSetChangedAdapter();
        if (listFilesAdapter != null) {
            listFilesAdapter.setNewData(convertListBoxFile());
        }
    }

    @Override
    public void startCopyTo(List<String> list, String boxFolderId) {
        List<BoxItem> boxUploadItems = new ArrayList<BoxItem>();
        for (BoxItem boxItem: listFiles) {
            for (String id: list) {
                if (boxItem.getId().equals(id)) {
                    boxUploadItems.add(boxItem);
                    break;
                }
            }
        }
        cachedFiles.remove(boxFolderId);
        boxCenter.copyListItems(boxFolderId, boxUploadItems);
    }

    @Override
    public void startMoveTo(List<String> list, String boxFolderId) {
        List<BoxItem> boxUploadItems = new ArrayList<BoxItem>();
        for (BoxItem boxItem: listFiles) {
            for (String id: list) {
                if (boxItem.getId().equals(id)) {
                    boxUploadItems.add(boxItem);
                    break;
                }
            }
        }
        // A move also changes the source folder, so both cache entries are dropped.
        cachedFiles.remove(boxFolderId);
        cachedFiles.remove(currentId());
        boxCenter.moveListItems(boxFolderId, boxUploadItems);
    }

    @Override
    public void changeViewType(boolean isGrid) {
        initRecyclerViewFile();
    }

}
