/*
 * Shows the Google Drive contents of one folder at a time as a list or grid, and turns each list
 * action into a call on the GoogleCloudCenter created in onCreateView. Listings come back through
 * refreshListFileGoogleDrive, which replaces listFiles, stores it in cachedFiles under the folder
 * id and redraws the adapter. Folder navigation shows a cached listing when there is one and asks
 * the center otherwise. The folder on screen is the top of the inherited path stack, or "root"
 * when the stack is empty. Opening or sharing a file with no local copy starts a download, shows a
 * blocking dialog and waits for a done or cancel broadcast on a non-exported receiver.
 */
package com.valrinor.filemanager.ui.cloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.utils.CommonUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.services.drive.model.File;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.center.GoogleCloudCenter;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.CloudFolderPickerDialog;
import com.valrinor.filemanager.ui.cloud.adapter.FileCloudAdapter;
import com.valrinor.filemanager.ui.cloud.adapter.FileGoogleAdapter;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the menu listener and the adapter callback, so every item action on the list lands
 * here and is mapped back to a Drive File through findGoogleFile.
 */
public class CloudGoogleFragment extends BaseCloudFragment implements OnMenuClickListener, FileGoogleAdapter.CallBack {
    public View view;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshCloudGoogle;
    public LinearLayout emptyView;
    public RelativeLayout emptyAds;
    public TextView emptyTitle;
    public FloatingActionButton buttonCreateFolder;

    /**
     * Drive entries of the folder on screen; the adapter holds a converted copy built by
     * convertListGoogleFile, and findGoogleFile searches this list by id.
     */
    public List<File> listFiles = new ArrayList<>();
    /**
     * Last listing received for each folder id, with "root" as the key of the top level.
     * Navigation shows a hit without a request, while copy, move and upload remove the folders
     * they change so those are fetched again.
     */
    public HashMap<String, List<File>> cachedFiles = new HashMap<>();

    /**
     * Token for the next page of the current folder as last returned by the center; an empty
     * string asks for the first page and also stops the scroll listener from loading more.
     */
    public String mNextPageToken = "";
    public boolean mHasMore = true;
    /**
     * Set whenever a reload is asked for; handleShouldReloadData reads it and clears it only while
     * the folder on screen is root.
     */
    public boolean shouldReloadData = false;

    public GoogleCloudCenter googleCloudCenter;

    public CloudGoogleFragment() {}

    @SuppressLint("ValidFragment")
    public CloudGoogleFragment(String title) {
        super();
    }

    /**
     * Replaces any showing download dialog with a new non-cancelable one. Its only button closes
     * it and stops listening for download broadcasts, so the download goes on but this fragment no
     * longer reacts when it finishes.
     */
    private void showDialogDownloadAndAction() {
        if (null != downloadAndOpenDialog && downloadAndOpenDialog.isShowing()) {
            dismissDialogDownloadAndAction();
        }
        downloadAndOpenDialog = (new AlertDialog.Builder(getActivity()))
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
     * Unregisters only while the dialog is showing, so after a plain download, which shows no
     * dialog, the receiver stays registered until onPause.
     */
    private void dismissDialogDownloadAndAction() {
        if (null != downloadAndOpenDialog && downloadAndOpenDialog.isShowing()) {
            downloadAndOpenDialog.dismiss();
            unregisterDownloadBroadcastReceiver();
        }
    }

    /**
     * Runs the step chosen in downloadAndActionFile once the file is on disk: "open_when_done"
     * opens it by extension and "share_when_done" shares its local path. Any other value, such as
     * the empty string of a plain download, does nothing, and a missing local file ends the method
     * quietly.
     */
    private void handleActionWhenDownloadDone(CloudFileDownload cloudFileDownload) {
        java.io.File file = new java.io.File(cloudFileDownload.local_path);
        if (!file.exists()) {
            return;
        }
        switch (cloudFileDownload.action_when_done){
            case "open_when_done":
                handleOpenFileByExtention(cloudFileDownload.file_id, file);
                break;
            case "share_when_done":
                Utils.shareFile(getActivity(), cloudFileDownload.local_path);
                break;
        }
    }

    private void registerDownloadBroadcastReceiver() {
        // Any exception is ignored, including the NullPointerException raised when no activity is
        // attached.
        try {
            getActivity().registerReceiver(downloadBroadcastReceiver, downloadIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception ignore) {}
    }

    private void unregisterDownloadBroadcastReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching it lets the dialog button, dismiss and onPause call this without tracking
        // whether it is registered.
        try {
            getActivity().unregisterReceiver(downloadBroadcastReceiver);
        } catch (Exception ignore){}
    }

    /**
     * Built in init with the done and cancel actions, so it is null until onCreateView has run.
     */
    public IntentFilter downloadIntentFilter;
    public AlertDialog downloadAndOpenDialog;
    /**
     * Every broadcast with an action first ends an open action mode. DONE carries the
     * CloudFileDownload record under the "CLOUD_FILE_DOWNLOAD" extra; its action_when_done decides
     * what follows, and then the dialog closes.
     */
    public BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            AppLogger.log(intent.getAction());
            if (null != actionMode){
                actionMode.finish();
            }
            switch (intent.getAction()) {
                case "CLOUD_FILE_DOWNLOAD_DONE":
                    CloudFileDownload cloudFileDownload = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                    handleActionWhenDownloadDone(cloudFileDownload);
                    dismissDialogDownloadAndAction();
                    break;
                case "CLOUD_FILE_DOWNLOAD_CANCEL":
                    AppLogger.log("CLOUD_FILE_DOWNLOAD_CANCEL");
                    dismissDialogDownloadAndAction();
                    break;
            }
        }
    };

    /**
     * Number of rows left below the visible ones at which the next page is requested.
     */
    public int visibleThreshold = 5;
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Starts true so no scroll load fires before the first listing arrives.
     * refreshListFileGoogleDrive clears it and a load-more request sets it again, so scrolling has
     * at most one page request pending.
     */
    public boolean loading = true;

    /**
     * Runs from onCreateView once view and googleCloudCenter exist. It logs in, asks for the first
     * page of the current folder with the empty token, and keeps the create button hidden until a
     * listing comes back.
     */
    private void init() {
        recyclerView = view.findViewById(R.id.rv_cloud_google);
        swipeRefreshCloudGoogle = view.findViewById(R.id.srl_cloud_google);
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
        // Login is called before the first list request; the listing itself arrives later through
        // refreshListFileGoogleDrive.
        googleCloudCenter.loginGoogle();
        googleCloudCenter.getFilesList(currentId(), mNextPageToken);
        buttonCreateFolder.setVisibility(View.GONE);
        // Pull to refresh reloads the first page of the current folder unless the adapter is in
        // selection mode. The spinner stops at once in both cases rather than when the reply
        // arrives.
        swipeRefreshCloudGoogle.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (null != googleCloudCenter) {
                    if (listFilesAdapter == null || !listFilesAdapter.isInSelectionMode()) {
                        shouldReloadData = true;
                        googleCloudCenter.getFilesList(currentId(), "");
                    }
                }
                swipeRefreshCloudGoogle.setRefreshing(false);
            }
        });

        // The filter is only used by registerDownloadBroadcastReceiver, which runs later, when a
        // download starts or on resume.
        downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_DONE");
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");
    }

    /**
     * Prefers the icon link over the thumbnail link, treating null and empty alike, and falls back
     * to an empty string, so callers never get null.
     */
    private String getThumbnailLink(File googleFile){
        if (null != googleFile.getIconLink() && !googleFile.getIconLink().isEmpty()) {
            return googleFile.getIconLink();
        }

        if (null != googleFile.getThumbnailLink() && !googleFile.getThumbnailLink().isEmpty()) {
            return googleFile.getThumbnailLink();
        }

        return "";
    }

    /**
     * Builds the path-stack entry for a folder opened by the user. A mime type containing
     * "google-apps.folder" marks a directory. The modified time is read without a try block, and
     * the size is not copied.
     */
    private FileCloudInfo convertGoogleFileItem(File googleFile) {
        FileCloudInfo fileItem = new FileCloudInfo();
        fileItem.id = googleFile.getId();
        fileItem.isDirectory = googleFile.getMimeType().contains("google-apps.folder");
        fileItem.setName(googleFile.getName());
        fileItem.modifyTime = googleFile.getModifiedTime().getValue();
        fileItem.thumbnailPath = getThumbnailLink(googleFile);

        return fileItem;
    }

    /**
     * Maps listFiles, in order, to adapter items. Id, type and name are always set. Modified time,
     * thumbnail and size share one try block, so an exception on one of them leaves that field and
     * the ones after it at their defaults while the item is still added.
     */
    private List<FileInfo> convertListGoogleFile() {
        List<FileInfo> listResult = new ArrayList<>();
        for (File googleFile: listFiles) {
            FileCloudInfo fileItem = new FileCloudInfo();
            fileItem.id = googleFile.getId();
            fileItem.isDirectory = googleFile.getMimeType().contains("google-apps.folder");
            fileItem.setName(googleFile.getName());
            try {
                fileItem.modifyTime = googleFile.getModifiedTime().getValue();
                fileItem.thumbnailPath = getThumbnailLink(googleFile);
                fileItem.sizeFile = googleFile.getSize();
            } catch (Exception ignore) {
            }

            listResult.add(fileItem);
        }

        return listResult;
    }

    /**
     * Linear search of listFiles by id. It returns null when the item is not in the current
     * listing, which rename, moveTo and copyTo check for.
     */
    private File findGoogleFile(FileCloudInfo fileItem) {
        for (File googleFile: listFiles) {
            if (googleFile.getId().equals(fileItem.id)) {
                return googleFile;
            }
        }
        return null;
    }

    /**
     * Builds a fresh layout manager and adapter from listFiles on each call. It runs for the first
     * listing, for view-type changes and for configuration changes. The scroll listener is
     * attached again because it holds the layout manager it measures.
     */
    private void initRecyclerViewFileList() {
        if (getActivity() == null) {
            return;
        }
        LinearLayoutManager layoutManager = null;
        if (isGridView()) {
            layoutManager = new GridLayoutManager(getContext(), ViewUtils.columnGrid(getActivity(), "file"));
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        listFilesAdapter = new FileCloudAdapter(getActivity(), convertListGoogleFile(), this)
                .isGridView(isGridView())
                .contentType(null)
                .hasToggleSelect(true);

        ((FileCloudAdapter) listFilesAdapter).setMultiFilesSelectedListener(multiFilesSelectedListener);
        recyclerView.setAdapter(listFilesAdapter);
        setLoadMoreListener(layoutManager);
    }

    private void setLoadMoreListener(RecyclerView.LayoutManager mLayoutManager) {

        // Clearing first leaves a single load-more listener, since this runs every time the
        // adapter is rebuilt.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can reach the end of the list, so upward ones are ignored.
                if(dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // Both branches call the same method, since GridLayoutManager extends
                    // LinearLayoutManager; either way the result is the adapter position of the
                    // first visible item.
                    if (mLayoutManager instanceof GridLayoutManager) {
                        firstVisibleItem = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    } else if (mLayoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    }

                    // A null or empty token means there is no further page for this folder.
                    if (null != mNextPageToken && !mNextPageToken.isEmpty() && !loading) {
                        // Example: 50 items, 10 visible, first visible at 36: 50 - 10 = 40 and 36
                        // + 5 = 41, so 40 <= 41 and the next page is requested.
                        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                            AppLogger.log("Load more");
                            loading = true;
                            googleCloudCenter.getFilesList(currentId(), mNextPageToken);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks for a local copy before downloading. A file of the same name in the download folder
     * from settings wins over the center's cache path, and only when neither exists is the file
     * downloaded and then opened.
     */
    private void openFile(File googleFile) {
        java.io.File fileInCacheDir = new java.io.File(googleCloudCenter.getLocalPathWithGoogleDriveFile(googleFile));
        java.io.File fileInDownloadDir = new java.io.File(SettingHelper.getCloudDownloadPath(getActivity()), googleFile.getName());
        if (fileInDownloadDir.exists()) {
            handleOpenFileByExtention(googleFile.getId(), fileInDownloadDir);
        } else if (fileInCacheDir.exists()) {
            handleOpenFileByExtention(googleFile.getId(), fileInCacheDir);
        } else {
            downloadAndActionFile(googleFile, "open_when_done");
        }
    }

    /**
     * Unlike openFile, this checks only the cache path, not the download folder, before
     * downloading with "share_when_done".
     */
    private void shareFile(File googleFile) {
        java.io.File fileInCacheDir = new java.io.File(googleCloudCenter.getLocalPathWithGoogleDriveFile(googleFile));
        if (fileInCacheDir.exists()) {
            Utils.shareFile(getActivity(), fileInCacheDir.getPath());
        } else {
            downloadAndActionFile(googleFile, "share_when_done");
        }
    }

    /**
     * A plain download: the empty action means no waiting dialog, and nothing runs when it
     * completes.
     */
    private void downloadFile(File googleFile) {
        if (!Utils.isNetworkConnect(getContext())) {
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
        } else {
            downloadAndActionFile(googleFile, "");
        }
    }

    /**
     * Registers the receiver before the download starts so the DONE broadcast can reach it. A
     * plain download whose target already exists in the download path asks for confirmation first.
     * An open or share download skips that question and shows the waiting dialog.
     */
    private void downloadAndActionFile(File googleFile, String actionWhenDone) {
        if (!Utils.isNetworkConnect(getActivity())) {
            Utils.showAlertDialog(getActivity(), getString(R.string.txt_network_not_found));
        } else {
            registerDownloadBroadcastReceiver();
            java.io.File downloadFile = new java.io.File(googleCloudCenter.getDownloadPathWithGoogleDriveFile(googleFile));
            if (downloadFile.exists() && "".equals(actionWhenDone)){
                Utils.showConfirmDialog(getActivity(),
                        getString(R.string.lbl_confirm_download_file_exist),
                        getString(R.string.txt_download),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                googleCloudCenter.downloadFile(googleFile, actionWhenDone);
                            }
                        });
            } else {
                googleCloudCenter.downloadFile(googleFile, actionWhenDone);
                if (!"".equals(actionWhenDone)) {
                    showDialogDownloadAndAction();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * When asked, sets the flag and reloads the first page of the current folder at once.
     */
    @Override
    public void shouldReloadData(boolean shouldReloadData) {
        AppLogger.log("shouldReloadData");
        super.shouldReloadData(shouldReloadData);
        if (shouldReloadData) {
            this.shouldReloadData = true;
            googleCloudCenter.getFilesList(currentId(), "");
        }
    }

    /**
     * Registers the receiver again only while the download dialog is still up, since onPause
     * always unregisters it. An open or share that finishes after the fragment comes back then
     * still runs.
     */
    @Override
    public void onResume() {
        if (null != googleCloudCenter) {
            googleCloudCenter.onResume();
        }
        super.onResume();
        if (null != downloadAndOpenDialog && downloadAndOpenDialog.isShowing()) {
            registerDownloadBroadcastReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadBroadcastReceiver();
    }

    @Override
    public void onNetworkDisconnected() {
        if (null != googleCloudCenter) {
            googleCloudCenter.onNetworkDisconnected();
        }
    }

    @Override
    public void onNetworkConnected() {
        if (null != googleCloudCenter) {
            googleCloudCenter.getFilesList(currentId(), "");
        }
    }

    @Override
    public void refreshListFileGoogleDrive(String folderId, String nextPageToken, List<File> metaDataList) {
        // Clears the loading flag so scrolling may request the next page, then stores the token
        // and the list for the folder, caches it and redraws.
        super.refreshListFileGoogleDrive(folderId, nextPageToken, metaDataList);
        AppLogger.log("refreshListFileGoogleDrive");
        loading = false;
        buttonCreateFolder.setVisibility(View.VISIBLE);
        // With no data, or with a late listing of a folder no longer on screen, the current
        // listing and page token stay as they were, but the create-folder button is still shown.
        if (null == metaDataList || !currentId().equals(folderId)) {
            return;
        }
        mNextPageToken = nextPageToken;
        listFiles.clear();
        listFiles.addAll(metaDataList);
        cachedFiles.put(folderId, metaDataList);
        updateListFiles();
    }

    /**
     * The same string is matched against CloudFileUpload.type in updateFileList and passed to
     * CloudFolderPickerDialog.
     */
    @Override
    public String cloudType() {
        return "GOOGLE_DRIVE";
    }

    /**
     * ---------------------------------------------------------------------------
     * Override Callback FileGoogleAdapter
     * ---------------------------------------------------------------------------
     **/
    @Override
    public void onFolderClick(File googleFile) {
        // Needs the network even when the folder is cached. The token is reset so load-more starts
        // over for the new folder. A reply is kept only if currentId() names its folder, which
        // holds once the push below has run.
        if(!Utils.isNetworkConnect(getContext())){
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
        } else {
            mNextPageToken = "";
            if (cachedFiles.containsKey(googleFile.getId())){
                listFiles.clear();
                listFiles.addAll(cachedFiles.get(googleFile.getId()));
                updateListFiles();
            } else {
                googleCloudCenter.getFilesList(googleFile.getId(), mNextPageToken);
            }
            pushToStack(convertGoogleFileItem(googleFile));
        }
    }

    @Override
    public void onFileClick(File googleFile) {
        openFile(googleFile);
    }

    @Override
    public void createFolder(String folderName) {
        googleCloudCenter.createFolder(currentId(), folderName);
    }

    /**
     * The position is an adapter position; when findGoogleFile returns null, no rename is sent.
     */
    @Override
    public void rename(int position, String newName) {
        final File googleFile = findGoogleFile((FileCloudInfo) listFilesAdapter.getItemAtPosition(position));
        if (null != googleFile) {
            googleCloudCenter.renameItem(googleFile.getId(), newName);
        }
    }

    /**
     * Collects the ids of selected items still found in listFiles and opens the folder picker with
     * this fragment as target. Its request code tells the result apart from copyTo's.
     */
    @Override
    public void moveTo(List<Integer> listPositions) {
        ArrayList<String> listFileIds = new ArrayList<>();
        for (Integer position: listPositions) {
            FileCloudInfo fileItem = (FileCloudInfo) listFilesAdapter.getItemAtPosition(position);
            File googleFile = findGoogleFile(fileItem);
            if (null != googleFile) {
                listFileIds.add(googleFile.getId());
            }
        }
        CloudFolderPickerDialog fragmentOpenCloud = CloudFolderPickerDialog.newInstance("GOOGLE_DRIVE", "GOOGLE_DRIVE", listFileIds, googleCloudCenter);
        fragmentOpenCloud.setTargetFragment(this, Constants.REQUEST_DIALOG_PICK_TO_MOVE);
        fragmentOpenCloud.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void copyTo(List<Integer> listPositions) {
        ArrayList<String> listFileIds = new ArrayList<>();
        for (Integer position: listPositions) {
            FileCloudInfo fileItem = (FileCloudInfo) listFilesAdapter.getItemAtPosition(position);
            File googleFile = findGoogleFile(fileItem);
            if (null != googleFile) {
                listFileIds.add(googleFile.getId());
            }
        }
        CloudFolderPickerDialog fragmentOpenCloud = CloudFolderPickerDialog.newInstance("GOOGLE_DRIVE", "GOOGLE_DRIVE", listFileIds, googleCloudCenter);
        fragmentOpenCloud.setTargetFragment(this, Constants.REQUEST_DIALOG_PICK_TO_COPY);
        fragmentOpenCloud.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Only the target's cached listing is removed, so the copies appear the next time it is
     * opened; the source folder's cache stays.
     */
    @Override
    public void startCopyTo(List<String> listIds, String targetId) {
        cachedFiles.remove(targetId);
        googleCloudCenter.copyListItems(targetId, listIds);
    }

    /**
     * Maps the ids back to Drive Files from the current listing, skipping ids not found. It
     * removes the cached listings of both the target and the current folder, since a move changes
     * both.
     */
    @Override
    public void startMoveTo(List<String> listIds, String targetId) {
        List<File> selectedItems = new ArrayList<>();
        for (File f: listFiles) {
            for (String id: listIds) {
                if (f.getId().equals(id)) {
                    selectedItems.add(f);
                    break;
                }
            }
        }
        cachedFiles.remove(targetId);
        cachedFiles.remove(currentId());
        googleCloudCenter.moveListItems(targetId, selectedItems);
    }

    @Override
    public void share(int position) {
        shareFile(findGoogleFile((FileCloudInfo) listFilesAdapter.getItemAtPosition(position)));
    }

    @Override
    public void download(int position) {
        downloadFile(findGoogleFile((FileCloudInfo) listFilesAdapter.getItemAtPosition(position)));
    }

    /**
     * Counts the selected files whose name already exists in the download folder; if any do, one
     * confirmation covers the whole batch. Example: 3 selected with 1 existing shows "1 " plus the
     * one-file message, while 2 existing uses the many-files message.
     */
    @Override
    public void downloads(List<Integer> listPositions) {
        List<File> listFilesDownload = new ArrayList<>();
        int countFileExist = 0;
        for (Integer position: listPositions) {
            File googleFile = findGoogleFile((FileCloudInfo) listFilesAdapter.getItemAtPosition(position));
            listFilesDownload.add(googleFile);
            if (checkFileDownloadExist(googleFile.getName())) {
                countFileExist++;
            }
        }
        if (countFileExist > 0) {
            String strMessage = countFileExist + " " + (countFileExist == 1? getString(R.string.lbl_confirm_download_1_file_exist): getString(R.string.lbl_confirm_download_n_files_exist));
            Utils.showConfirmDialog(getActivity(), strMessage, getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    googleCloudCenter.downloadMultiFile(listFilesDownload);
                }
            });
        } else {
            googleCloudCenter.downloadMultiFile(listFilesDownload);
        }
    }

    /**
     * Passes the Drive Files for all selected positions to the center in one call.
     */
    @Override
    public void delete(List<Integer> listPositions) {
        List<File> googleFiles = new ArrayList<>();
        for (Integer position: listPositions) {
            FileCloudInfo fileItem = (FileCloudInfo) listFilesAdapter.getItemAtPosition(position);
            File googleFile = findGoogleFile(fileItem);
            googleFiles.add(googleFile);
        }
        googleCloudCenter.deleteListFile(googleFiles);
    }

    /**
     * Rebuilds the layout manager and adapter, which read the view type through isGridView().
     */
    @Override
    public void changeViewType(boolean isGridView) {
        initRecyclerViewFileList();
    }

    /**
     * Uploads the given files into the folder on screen.
     */
    @Override
    public void uploadMultiFiles(List<String> listFileIds) {
        googleCloudCenter.uploadMutliFiles(currentId(), listFileIds);
    }

    /**
     * Top of the inherited path stack, or "root" when the stack is null or empty; "root" is also
     * the key of the top-level listing in cachedFiles.
     */
    @Override
    public String currentId() {
        if (null != stackPaths && !stackPaths.isEmpty()) {
            return stackPaths.lastElement().id;
        }
        return "root";
    }

    /**
     * Shows the cached listing of the chosen path entry if there is one, otherwise flags a reload
     * and requests its first page.
     */
    @Override
    public void backToPath(FileCloudInfo fileItem) {
        if (cachedFiles.containsKey(fileItem.id)) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get(fileItem.id));
            updateListFiles();
        } else {
            shouldReloadData = true;
            googleCloudCenter.getFilesList(fileItem.id, "");
        }
    }

    /**
     * Same as backToPath for the top level, using "root" both as the cache key and as the folder
     * id sent to the center.
     */
    @Override
    public void backToRoot() {
        if (cachedFiles.containsKey("root")) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get("root"));
            updateListFiles();
        } else {
            shouldReloadData = true;
            googleCloudCenter.getFilesList("root", "");
        }
    }

    /**
     * Reloads the current folder from mNextPageToken when a reload is pending. The flag is cleared
     * only at root, so in a subfolder it stays set for later calls.
     */
    public void handleShouldReloadData() {
        AppLogger.log("handleShouldReloadData");
        if (shouldReloadData) {
            googleCloudCenter.getFilesList(currentId(), mNextPageToken);
        }
        if (currentId().equals("root")) {
            shouldReloadData = false;
        }
    }

    /**
     * Acts on upload notices passed in a Bundle, and only on records whose type is "GOOGLE_DRIVE".
     */
    @Override
    public void updateFileList(Bundle bundle) {
        super.updateFileList(bundle);
        AppLogger.log("updateFileList");
        if (bundle.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload cloudFileUpload = (CloudFileUpload) bundle.getSerializable("CLOUD_FILE_UPLOAD");
            if (cloudFileUpload.type.equals("GOOGLE_DRIVE")) {
                // An upload into the folder on screen reloads it from its first page. An upload
                // elsewhere drops that folder's cached listing, so it is fetched again when opened.
                if (cloudFileUpload.folder_id.equals(currentId())) {
                    mNextPageToken = "";
                    googleCloudCenter.getFilesList(currentId(), "");
                } else {
                    shouldReloadData = true;
                    cachedFiles.remove(cloudFileUpload.folder_id);
                }
            }

        }
    }

    /**
     * Creates the adapter on first use and otherwise swaps in freshly converted data. It then
     * shows either the list or the empty view, depending on whether listFiles has entries.
     */
    private void updateListFiles() {
        AppLogger.log("updateListFiles");
        if (listFilesAdapter == null) {
            initRecyclerViewFileList();
        } else {
            listFilesAdapter.setNewData(convertListGoogleFile());
            listFilesAdapter.notifyDataSetChanged();
        }
        if (listFiles.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the type from the adapter item, looks up its Drive File by id, and sends it to the
     * folder or the file handler.
     */
    @Override
    public void onItemClick(View pView, int position) {
        FileCloudInfo fileItem = (FileCloudInfo) listFilesAdapter.getItemAtPosition(position);
        File googleFile = findGoogleFile((FileCloudInfo) listFilesAdapter.getItemAtPosition(position));
        if (fileItem.isDirectory) {
            onFolderClick(googleFile);
        } else {
            onFileClick(googleFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cloud_google, container, false);
        // The center is created before init because init calls it straight away to log in and list
        // the first folder.
        googleCloudCenter = new GoogleCloudCenter(getActivity(), null, this);
        init();
        initCurrentPathLayout(view);

        return view;
    }

    /**
     * Rebuilds the adapter so the column count from ViewUtils.columnGrid is read again for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initRecyclerViewFileList();
    }

    private void updateRecycleLayoutManager() {
        if (getContext() == null) return;
        boolean isGridView = ViewUtils.isGridView(getContext());
        RecyclerView.LayoutManager layoutManager = null;
        if (isGridView) {
            layoutManager = new GridLayoutManager(getContext(), ViewUtils.columnGrid(getContext(), "file"));
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        listFilesAdapter.isGridView(isGridView);
        recyclerView.setAdapter(listFilesAdapter);
    }

    /**
     * After authorization succeeds, the listing is retried with the current token. After an action
     * on a text file, the first page is reloaded. Picked files are uploaded into the current
     * folder. The super call runs last for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_AUTHORIZATION: // authorization result
                AppLogger.log("REQUEST_AUTHORIZATION: ");
                Utils.dismissCurrentDialog();
                if (resultCode == Activity.RESULT_OK) {
                    googleCloudCenter.getFilesList(currentId(), mNextPageToken);
                } else {
                    CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.lbl_authenticate_failed));
                }
                break;
            case Constants.REQUEST_ACTION_WITH_TEXT_FILE:
                if (resultCode == Activity.RESULT_OK && googleCloudCenter != null) {
                    googleCloudCenter.getFilesList(currentId(), "");
                }
                break;
            case Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_GOOGLE_DRIVE: // picked files to upload into the current folder
                if (data != null && googleCloudCenter != null) {
                    googleCloudCenter.uploadFile(currentId(), data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
