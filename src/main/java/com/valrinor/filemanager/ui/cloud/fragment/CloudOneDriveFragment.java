/*
 * Shows the contents of a OneDrive folder in a RecyclerView and lets the user open, download,
 * share, upload, rename, copy, move and delete items. Folder navigation uses the inherited
 * stackPaths, whose top element's id (or "root") is the current folder. Each folder listing is
 * cached in cachedFiles by folder id. OneDriveCenter does the network work and reports listings
 * back through refreshListFileOneDrive, which fills listFiles and redraws. Downloads that must
 * open or share a file when done are tracked with a local broadcast receiver, registered only
 * while the blocking download dialog is shown.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.center.OneDriveCenter;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.ui.cloud.CloudFolderPickerDialog;
import com.valrinor.filemanager.ui.cloud.adapter.FileCloudAdapter;
import com.valrinor.filemanager.ui.cloud.adapter.FileOneDriveAdapter;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudOneDriveFragment extends BaseCloudFragment implements OnMenuClickListener, FileOneDriveAdapter.Callback {

    public View view;
    public RecyclerView rvCloudOneDrive;
    public SwipeRefreshLayout swipeRefreshCloudOneDrive;
    public TextView tvCurrentPath;
    public OneDriveCenter oneDriveCenter;
    public LinearLayout emptyView;
    public TextView emptyTitle;
    public RelativeLayout emptyAds;

    public FloatingActionButton buttonCreateFolder;
    /**
     * Raw items of the folder on screen. The adapter is rebuilt from this list, and findItem maps
     * adapter positions back to entries here by id.
     */
    public List<FileOneDrive> listFiles = new ArrayList<>();
    /**
     * Last listing received per folder id, with "root" for the top folder, so revisiting a folder
     * can skip the network. Entries are dropped when an upload, copy or move changes that folder.
     */
    public HashMap<String, List<FileOneDrive>> cachedFiles = new HashMap<>();
    public IntentFilter downloadIntentFilter;
    /**
     * While this dialog is showing, the download receiver should be registered; onResume uses that
     * to re-register after a pause.
     */
    public AlertDialog downloadAndOpenDialog;

    /**
     * Marks that a folder listing may be stale. It is set when going back to an uncached folder or
     * after an upload into another folder, and cleared by handleShouldReloadData only at stack
     * depth 1.
     */
    public boolean shouldReloadData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before initData, because initData hides the create-folder button that init
        // looks up.
        view = inflater.inflate(R.layout.fragment_cloud_one_drive, container, false);
        init();
        initData();
        initCurrentPathLayout(view);
        return view;
    }

    private void init() {
        rvCloudOneDrive = view.findViewById(R.id.rv_cloud_one_drive);
        swipeRefreshCloudOneDrive = view.findViewById(R.id.srl_cloud_one_drive);
        tvCurrentPath = view.findViewById(R.id.tv_current_path_one_drive);
        emptyView = view.findViewById(R.id.empty_view);
        emptyTitle = view.findViewById(R.id.empty_title_view);
        emptyAds = view.findViewById(R.id.empty_ad_view);

        buttonCreateFolder = view.findViewById(R.id.button_create_folder);
        buttonCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreate();
            }
        });
        swipeRefreshCloudOneDrive.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading is skipped while the adapter is in selection mode, so the list is not
                // replaced under the user's selection. The spinner is stopped at once either way,
                // because new data arrives later through refreshListFileOneDrive.
                if (oneDriveCenter != null && (listFilesAdapter == null || !listFilesAdapter.isInSelectionMode())) {
                    oneDriveCenter.loadDataFolder(currentId());
                }
                swipeRefreshCloudOneDrive.setRefreshing(false);
            }
        });

        // These action strings must match the cases in downloadBroadcastReceiver's switch.
        downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_DONE");
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");
    }

    private void initData() {
        // This fragment is passed as the callback that receives listings and results.
        oneDriveCenter = new OneDriveCenter(getActivity(), null, this);
        oneDriveCenter.requestFromOneDrive();
        // The create-folder button stays hidden until the first non-null listing arrives in
        // refreshListFileOneDrive.
        buttonCreateFolder.setVisibility(View.GONE);
    }

    /**
     * Builds the adapter's items from listFiles, keeping their order. An item is a directory when
     * its folder field is non-null. A date that fails to parse leaves modifyTime unset. Only files
     * get a thumbnail: the large URL of the first thumbnail. Any failure there is logged and the
     * item is still added without one.
     */
    private List<FileInfo> convertListOneDriveFile() {
        List<FileInfo> listFileInfos = new ArrayList<>();
        for (FileOneDrive fileOneDrive: listFiles) {
            FileCloudInfo fileCloudInfo = new FileCloudInfo();
            fileCloudInfo.id = fileOneDrive.id;
            fileCloudInfo.isDirectory = fileOneDrive.folder != null;
            fileCloudInfo.setName(fileOneDrive.name);
            try {
                fileCloudInfo.modifyTime = Utils.parseDate(fileOneDrive.lastModifiedDateTime);
            } catch (Exception e) {}
            if (!fileCloudInfo.isDirectory) {
                try {
                    if (fileOneDrive.thumbnails != null && fileOneDrive.thumbnails.size() > 0) {
                        fileCloudInfo.thumbnailPath = fileOneDrive.thumbnails.get(0).getLarge().getUrl();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            listFileInfos.add(fileCloudInfo);
        }
        return listFileInfos;
    }

    /**
     * Maps one item the same way as convertListOneDriveFile. It is used to build the stack entry
     * when entering a folder.
     */
    private FileCloudInfo convertOneDriveItem(FileOneDrive oneDriveFile) {
        FileCloudInfo fileCloudInfo = new FileCloudInfo();
        fileCloudInfo.id = oneDriveFile.id;
        fileCloudInfo.isDirectory = oneDriveFile.folder != null;
        fileCloudInfo.setName(oneDriveFile.name);
        try {
            fileCloudInfo.modifyTime = Utils.parseDate(oneDriveFile.lastModifiedDateTime);
        } catch (Exception e) {}
        if (!fileCloudInfo.isDirectory) {
            try {
                if (oneDriveFile.thumbnails != null && oneDriveFile.thumbnails.size() > 0) {
                    fileCloudInfo.thumbnailPath = oneDriveFile.thumbnails.get(0).getLarge().getUrl();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return fileCloudInfo;
    }

    private void initRecyclerViewFiles() {

        // Returns early when the fragment is detached, because the layout managers and the adapter
        // need a context.
        if (getActivity() == null) return;

        // Update layout manager
        rvCloudOneDrive.setLayoutManager(isGridView() ? new GridLayoutManager(getContext(), ViewUtils.columnGrid(getActivity(), "file")) : new LinearLayoutManager(getContext()));
        rvCloudOneDrive.setItemAnimator(new DefaultItemAnimator());

        // A new adapter is built on every call, so view-type and configuration changes both go
        // through here.
        listFilesAdapter = new FileCloudAdapter(getActivity(), convertListOneDriveFile(), this).isGridView(isGridView()).contentType(null).hasToggleSelect(true);
        ((FileCloudAdapter) listFilesAdapter).setMultiFilesSelectedListener(multiFilesSelectedListener);
        rvCloudOneDrive.setAdapter(listFilesAdapter);
    }


    /**
     * The parameter is not used; initRecyclerViewFiles reads isGridView() itself.
     */
    @Override
    public void changeViewType(boolean isGridView) {
        // Reinit recyclerview
        initRecyclerViewFiles();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reinit recyclerview
        initRecyclerViewFiles();
    }

    @Override
    public void backToRoot() {
        if (cachedFiles.containsKey("root")) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get("root"));
            updateListFiles();
        } else {
            shouldReloadData = true;
            oneDriveCenter.loadDataFolder("root");
        }
    }

    @Override
    public void backToPath(FileCloudInfo fileCloudInfo) {
        if (cachedFiles.containsKey(fileCloudInfo.id)) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get(fileCloudInfo.id));
            updateListFiles();
        } else {
            shouldReloadData = true;
            oneDriveCenter.loadDataFolder(fileCloudInfo.id);
        }
    }

    /**
     * On first data the adapter does not exist yet and is created here. Later calls only swap its
     * data. The empty view and the list use INVISIBLE, not GONE, so the hidden one keeps its
     * layout space.
     */
    private void updateListFiles() {
        if (listFilesAdapter == null) {
            initRecyclerViewFiles();
        } else {
            listFilesAdapter.setNewData(convertListOneDriveFile());
        }
        if (listFiles.isEmpty()) {
            rvCloudOneDrive.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rvCloudOneDrive.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reloads the current folder when flagged. The flag is cleared only when the stack holds one
     * entry, so calls at deeper levels keep reloading.
     */
    private void handleShouldReloadData() {
        if (shouldReloadData && oneDriveCenter != null) {
            oneDriveCenter.loadDataFolder(currentId());
        }
        if (stackPaths.size() == 1) {
            shouldReloadData = false;
        }
    }

    @Override
    public String cloudType() {
        return "ONE_DRIVE";
    }

    @Override
    public void notifyDataSetChangedAdapter() {
        super.notifyDataSetChangedAdapter();
        if (listFilesAdapter != null) {
            listFilesAdapter.setNewData(convertListOneDriveFile());
        }
    }

    @Override
    public String currentId() {
        if (stackPaths != null && !stackPaths.isEmpty()) {
            return stackPaths.lastElement().id;
        } else {
            return "root";
        }
    }

    // ---------------------------------Event----------------------------------------------
    @Override
    public void onFolderClicked(FileOneDrive file) {
        // A network check runs even when the folder is cached, so folders cannot be entered
        // offline.
        if (!Utils.isNetworkConnect(getContext())) {
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }
        if (oneDriveCenter != null) {
            if (cachedFiles.containsKey(file.id)) {
                listFiles.clear();
                listFiles.addAll(cachedFiles.get(file.id));
                updateListFiles();
            } else {
                oneDriveCenter.loadDataFolder(file.id);
            }
        }

        // The folder is pushed even when oneDriveCenter is null. Its id becomes currentId(), which
        // refreshListFileOneDrive checks before it replaces listFiles.
        pushToStack(convertOneDriveItem(file));
    }

    @Override
    public void onFileClicked(FileOneDrive file) {
        if (file == null) {
            return;
        }

        // 1. Kiem tra da download file chua, neu co roi moi hien thi len
        // 2. Neu chua co thi tiep tuc download
        // 3. Hien thi dialog thong bao
        openFile(file);
    }

    @Override
    public void onItemClick(View view, int position) {
        FileOneDrive fileOneDrive = findItem(position);
        if (findItem(position).folder != null) {
            onFolderClicked(fileOneDrive);
        } else {
            onFileClicked(fileOneDrive);
        }
    }

    @Override
    public void shouldReloadData(boolean shouldReloadData) {
        this.shouldReloadData = shouldReloadData;
        if (this.shouldReloadData && oneDriveCenter != null) {
            oneDriveCenter.loadDataFolder(currentId());
        }
    }

    @Override
    public void onNetworkConnected() {
        if (oneDriveCenter != null) {
            oneDriveCenter.requestFromOneDrive();
        }
    }


    @Override
    public void onNetworkDisconnected() {
        oneDriveCenter.onNetworkDisconnected();
    }

    @Override
    public void onPause() {
        // The receiver is dropped while paused. onResume restores it only if the download dialog
        // is still showing, so results sent while paused are not handled here.
        super.onPause();
        unregisterDownloadBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()) {
            registerDownloadBroadcastReceiver();
        }
    }

    // -------------------------------Handle action on file/folder------------------------------------------


    private void openFile(FileOneDrive file) {
        File selectFile = new File(oneDriveCenter.getLocalPathWithOneDriveFile(file));
        File localCloudDir = new File(SettingHelper.getCloudDownloadPath(getActivity()), file.name);
        if (localCloudDir.exists()) {
            handleOpenFileByExtention(file.id, localCloudDir);
        } else if (selectFile.exists()) {
            handleOpenFileByExtention(file.id, selectFile);
        } else {
            downloadAndActionFile(file, "open_when_done");
        }
    }

    private void downloadFile(FileOneDrive file) {
        // Shows a toast when offline. downloadAndActionFile checks again and shows a dialog.
        if (!Utils.isNetworkConnect(getContext())) {
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        downloadAndActionFile(file, "");
    }

    /**
     * An empty action means a plain download. If a local copy already exists, the user must
     * confirm before it is downloaded again. A non-empty action skips that check and shows the
     * blocking dialog, whose receiver runs the action when done. A plain download shows no dialog.
     */
    private void downloadAndActionFile(final FileOneDrive file, final String actionWhenDone) {
        if(!Utils.isNetworkConnect(getActivity())) {
            Utils.showAlertDialog(getActivity(), getString(R.string.txt_network_not_found));
            return;
        }
        File selectFile = new File(oneDriveCenter.getLocalPathWithOneDriveFile(file));
        if (selectFile.exists() && "".equals(actionWhenDone) ) {
            Utils.showConfirmDialog(getActivity(), getString(R.string.lbl_confirm_download_file_exist), getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    oneDriveCenter.downLoadFileOneDrive(file, actionWhenDone);
                }
            });
        } else {
            oneDriveCenter.downLoadFileOneDrive(file, actionWhenDone);
            if (!"".equals(actionWhenDone)) {
                showDialogDownloadAndOpen(file);
            }
        }
    }

    /**
     * Only the center's local path is checked. A copy in the download folder is not used here, so
     * without that path the file is downloaded first with "share_when_done".
     */
    private void shareFile(FileOneDrive file) {
        File selectFile = new File(oneDriveCenter.getLocalPathWithOneDriveFile(file));
        if (selectFile.exists()) {
            Utils.shareFile(getActivity(), selectFile.getPath());
        } else {
            downloadAndActionFile(file, "share_when_done");
        }
    }


     // --------------------------------Handle Context Menu On Item Click--------------------------------------------------------

    @SuppressLint("RestrictedApi")
    private void showMenuControlFile(final int position, View view) {
        // Reads PopupMenu's private mPopup field so menu icons are shown. If that fails, the error
        // is logged and the menu still appears, with no forced icons.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenuWhite);
        final PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, view);
        try {
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) field.get(popupMenu);
            menuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        popupMenu.getMenuInflater().inflate(R.menu.menu_dowload_cloud, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                switch (item.getItemId()) {
                    case R.id.download:
                        // The item is looked up when the menu item is clicked, not when the menu
                        // is built, so the position refers to the adapter's data at that moment.
                        downloadFile(findItem(position));
                        break;
                    case R.id.share:
                        shareFile(findItem(position));
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private FileOneDrive findItem(int position) {
        // Matches the adapter's item at this position to listFiles by id, so the order of the two
        // lists does not matter. Returns null when no id matches.
        FileCloudInfo selectedItem = (FileCloudInfo) listFilesAdapter.getItemAtPosition(position);
        for (FileOneDrive fileItem: listFiles) {
            if (fileItem.id.equals(selectedItem.id)) {
                return fileItem;
            }
        }
        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An upload starts only when the picker returned data. After a text-file action the
        // current folder reloads whatever the result code. The superclass is called in every case.
        switch (requestCode) {
            case Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_ONE_DRIVER:
                if (data != null) {
                    oneDriveCenter.upLoadFile(currentId(), data);
                }
                break;
            case Constants.REQUEST_ACTION_WITH_TEXT_FILE:
                if (oneDriveCenter != null) {
                    oneDriveCenter.loadDataFolder(currentId());
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    //*****************************Update UI from Center*****************************
    @Override
    public void refreshListFileOneDrive(String pathId,String prevFolderId,List<FileOneDrive> oneDriveFiles) {
        // The superclass runs before the null check, so it sees null listings too.
        super.refreshListFileOneDrive(pathId, prevFolderId, oneDriveFiles);
        if (oneDriveFiles == null) return;
        buttonCreateFolder.setVisibility(View.VISIBLE);
        // Every listing is cached under its pathId, but the visible list changes only if it is for
        // the current folder. For example, a listing for A that arrives after the user went to B
        // is cached under A, and B stays on screen.
        if (currentId().equals(pathId)) {
            listFiles.clear();
            listFiles.addAll(oneDriveFiles);
        }
        cachedFiles.put(pathId, oneDriveFiles);
        updateListFiles();
    }

    //************************UI Broadcast Receiver*******************************************
    public BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (actionMode != null) actionMode.finish();
            switch (intent.getAction()) {
                case "CLOUD_FILE_DOWNLOAD_DONE":
                    CloudFileDownload cloudFileDownload = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                    handleActionWhenDownloadDone(cloudFileDownload);
                    dismissDialogDownloadAndOpen();
                    break;
                case "CLOUD_FILE_DOWNLOAD_CANCEL":
                    dismissDialogDownloadAndOpen();
                    break;
            }
        }
    };

    @Override
    public void updateFileList(Bundle bundle) {
        super.updateFileList(bundle);
        if (bundle.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload cloudFileUpload = (CloudFileUpload) bundle.getSerializable("CLOUD_FILE_UPLOAD");
            if (cloudFileUpload.type.equals("ONE_DRIVE")) {
                if (cloudFileUpload.item_id.equals(currentId())) {
                    oneDriveCenter.loadDataFolder(currentId());
                } else {
                    shouldReloadData = true;
                    cachedFiles.remove(cloudFileUpload.item_id);
                }
            }
        }
    }

    /**
     * Does nothing if the downloaded file is missing. The switch is on the action string's hash,
     * and each case compares the full string with equals, so a different string with the same hash
     * runs nothing.
     */
    private void handleActionWhenDownloadDone(CloudFileDownload cloudFileDownload) {
        File file = new File(cloudFileDownload.local_path);
        if (!file.exists()) return;
        int hashCode = cloudFileDownload.action_when_done.hashCode();
        switch (hashCode) {
            case -1302892110:
                if(cloudFileDownload.action_when_done.equals("open_when_done")) {
                    handleOpenFileByExtention(cloudFileDownload.file_id, file);
                }
                break;
            case 287663367:
                if(cloudFileDownload.action_when_done.equals("share_when_done")) {
                    Utils.shareFile(getActivity(), cloudFileDownload.local_path);
                }
                break;
        }
    }

    private void showDialogDownloadAndOpen(final FileOneDrive file) {
        // A dialog that is still showing is dismissed first, which unregisters the receiver, so
        // the next line does not register it twice.
        if (downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()) {
            dismissDialogDownloadAndOpen();
        }
        registerDownloadBroadcastReceiver();
        // The dialog cannot be cancelled. Its only button unregisters the receiver, so this
        // fragment will not open or share the file when the download finishes.
        downloadAndOpenDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.message_downloading_file)
                .setCancelable(false)
                .setNegativeButton(R.string.button_background, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unregisterDownloadBroadcastReceiver();
                    }
                }).show();
    }

    private void dismissDialogDownloadAndOpen() {
        // The receiver is unregistered only when a showing dialog was dismissed. This matches
        // registration, which happens only while the dialog is shown.
        if (downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()) {
            downloadAndOpenDialog.dismiss();
            unregisterDownloadBroadcastReceiver();
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to the app's own broadcasts. Exceptions are ignored,
     * such as when there is no activity.
     */
    private void registerDownloadBroadcastReceiver() {
        try {
            getActivity().registerReceiver(downloadBroadcastReceiver, downloadIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {}
    }

    /**
     * Exceptions are ignored. Android throws when a receiver that is not registered is
     * unregistered, which happens when onPause runs without a dialog.
     */
    private void unregisterDownloadBroadcastReceiver() {
        try {
            getActivity().unregisterReceiver(downloadBroadcastReceiver);
        } catch (Exception e) {}
    }

    //=======================================Action~mutil file================================
    @Override
    public void createFolder(String name) {
        oneDriveCenter.createFolder(currentId(), name);
    }

    @Override
    public void delete(List<Integer> items) {
        List<FileOneDrive> listFile = new ArrayList<>();
        for (Integer pos: items) {
            FileOneDrive fileOneDrive = findItem(pos);
            listFile.add(fileOneDrive);
        }
        oneDriveCenter.deleteListItems(listFile);
    }

    @Override
    public void copyTo(List<Integer> items) {
        ArrayList<String> listItemIds = new ArrayList<>();
        for (Integer pos: items) {
            FileOneDrive fileOneDrive = findItem(pos);
            listItemIds.add(fileOneDrive.id);
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        CloudFolderPickerDialog cloudFolderPickerDialog = CloudFolderPickerDialog.newInstance("ONE_DRIVE", "ONE_DRIVE", listItemIds, oneDriveCenter);
        cloudFolderPickerDialog.setTargetFragment(CloudOneDriveFragment.this, Constants.REQUEST_DIALOG_PICK_TO_COPY);
        cloudFolderPickerDialog.show(fragmentManager, null);
    }

    @Override
    public void moveTo(List<Integer> items) {
        ArrayList<String> listItemIds = new ArrayList<>();
        for (Integer pos: items) {
            FileOneDrive fileOneDrive = findItem(pos);
            listItemIds.add(fileOneDrive.id);
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        CloudFolderPickerDialog cloudFolderPickerDialog = CloudFolderPickerDialog.newInstance("ONE_DRIVE", "ONE_DRIVE", listItemIds, oneDriveCenter);
        cloudFolderPickerDialog.setTargetFragment(CloudOneDriveFragment.this, Constants.REQUEST_DIALOG_PICK_TO_MOVE);
        cloudFolderPickerDialog.show(fragmentManager, null);
    }

    @Override
    public void startCopyTo(List<String> filePaths, String filePath) {
        List<FileOneDrive> fileOneDrives = new ArrayList<>();
        for (FileOneDrive fileOneDrive : listFiles) {
            for (String id: filePaths) {
                if (fileOneDrive.id.equals(id)) {
                    fileOneDrives.add(fileOneDrive);
                    break;
                }
            }
        }
        cachedFiles.remove(filePath);
        oneDriveCenter.copyListItems(filePath, fileOneDrives);
    }

    @Override
    public void startMoveTo(List<String> filePaths, String filePath) {
        cachedFiles.remove(filePath);
        cachedFiles.remove(currentId());
        oneDriveCenter.moveListItems(filePath, filePaths);
    }

    @Override
    public void uploadMultiFiles(List<String> filePaths) {
        oneDriveCenter.uploadMutliFiles(currentId(), filePaths);
    }

    @Override
    public void download(int position) {
        downloadFile(findItem(position));
    }

    @Override
    public void downloads(List<Integer> items) {
        final int[] count = {0};
        List<FileOneDrive> fileOneDrives = new ArrayList<>();
        for (Integer pos: items) {
            fileOneDrives.add(findItem(pos));
            // Existing downloads are matched by file name. For example, 3 matches show "3 "
            // followed by the many-files message, and 1 match uses the single-file text.
            if (checkFileDownloadExist(findItem(pos).name)){
                count[0]++;
            }
        }
        if (count[0] > 0) {
            String message = count[0] + " " + (count[0] == 1? getString(R.string.lbl_confirm_download_1_file_exist) : getString(R.string.lbl_confirm_download_n_files_exist));
            Utils.showConfirmDialog(getActivity(), message, getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    oneDriveCenter.downloadMultiFiles(fileOneDrives);
                }
            });
        } else {
            oneDriveCenter.downloadMultiFiles(fileOneDrives);
        }
    }

    @Override
    public void share(int position) {
        shareFile(findItem(position));
    }

    @Override
    public void rename(int position, String name) {
        oneDriveCenter.renameItem(findItem(position).id, name);
    }
}
