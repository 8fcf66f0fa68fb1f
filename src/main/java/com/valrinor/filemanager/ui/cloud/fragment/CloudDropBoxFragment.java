/*
 * Shows one Dropbox folder at a time in a RecyclerView and moves between folders using the
 * visited-folder stack (stackPaths). Each listing comes back from DropBoxCloudCenter through
 * refreshListFileDropBoxCloud, which caches it by folder path and fills listFiles if it is the
 * folder on screen. updateListFiles then turns each Metadata into a FileCloudInfo for the adapter,
 * and findItem maps adapter positions back to Metadata by id for every click and menu action. A
 * download that must open or share the file afterwards shows a blocking dialog, and the broadcast
 * receiver is registered only while that dialog shows. Moves, copies and uploads drop the cached
 * listings they change so those folders are fetched again.
 */
package com.valrinor.filemanager.ui.cloud.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.center.DropBoxCloudCenter;
import com.valrinor.filemanager.controller.dropbox.FileThumbnailRequestHandler;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.CloudFolderPickerDialog;
import com.valrinor.filemanager.ui.cloud.adapter.FileCloudDropBoxAdapter;
import com.valrinor.filemanager.ui.cloud.adapter.FileDropBoxAdapter;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudDropBoxFragment extends BaseCloudFragment implements OnMenuClickListener,
        FileDropBoxAdapter.Callback {

    /**
     * Empty path for the Dropbox root; currentId returns it when the stack is empty, and it is
     * also the cache key for the root listing.
     */
    public static String ROOT_FOLDER = "";

    public View view;
    public IntentFilter downloadIntentFilter;
    public TextView emptyTitle;
    public LinearLayout emptyView;
    public RecyclerView rvCloudDropBox;
    public SwipeRefreshLayout swipeRefreshCloudDropBox;
    public FloatingActionButton buttonCreateFolder;
    public TextView tvCurrentPath;
    public RelativeLayout emptyAds;

    /**
     * Metadata of the folder on screen. The adapter holds converted copies in the same order, and
     * findItem searches this list, so the two must describe the same folder.
     */
    public List<Metadata> listFiles = new ArrayList<>();
    /**
     * Listings keyed by the path passed to getListFileDropBox, which is also getPathDisplay of the
     * opened folder. Move, copy and upload remove entries whose contents changed.
     */
    public HashMap<String, List<Metadata>> cachedFiles = new HashMap<>();
    /**
     * Marks that a folder must be fetched from the server instead of read from cache;
     * handleShouldReloadData clears it only when the stack holds one entry.
     */
    public boolean shouldReloadData = false;

    /**
     * Created in init and so null until onCreateView runs; several callbacks check it for null
     * before use.
     */
    public DropBoxCloudCenter dropBoxCloudCenter;


    // Dialog Download Then Open File
    public AlertDialog downloadAndOpenDialog;

    /**
     * Binds the views, creates the Dropbox center with this fragment as its callback, starts the
     * first listing for currentId and prepares the download broadcast filter.
     */
    private void init() {
        rvCloudDropBox = (RecyclerView) view.findViewById(R.id.rv_cloud_dropbox);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        emptyTitle = (TextView) view.findViewById(R.id.empty_title_view);
        emptyAds = (RelativeLayout) view.findViewById(R.id.empty_ad_view);
        swipeRefreshCloudDropBox = (SwipeRefreshLayout) view.findViewById(R.id.srl_cloud_dropbox);
        tvCurrentPath = (TextView) view.findViewById(R.id.tv_current_path);

        dropBoxCloudCenter = new DropBoxCloudCenter(getActivity(), null, this);

        buttonCreateFolder = (FloatingActionButton) view.findViewById(R.id.button_create_folder);
        buttonCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreate();
            }
        });

        // initData runs before the first listing request; onNetworkConnected keeps the same order.
        dropBoxCloudCenter.initData();
        dropBoxCloudCenter.getListFileDropBox(currentId());
        // The create-folder button stays hidden until a listing arrives;
        // refreshListFileDropBoxCloud makes it visible.
        buttonCreateFolder.setVisibility(View.GONE);

        swipeRefreshCloudDropBox.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No fetch happens while the adapter is in selection mode, because a new listing
                // would replace the items that the selected positions point to.
                if (dropBoxCloudCenter != null
                        && (listFilesAdapter == null || !listFilesAdapter.isInSelectionMode())) {
                    dropBoxCloudCenter.getListFileDropBox(currentId());
                }

                // The spinner is stopped at once. The listing arrives later through
                // refreshListFileDropBoxCloud.
                swipeRefreshCloudDropBox.setRefreshing(false);
            }
        });


        // Broadcast Action Intent Filter
        downloadIntentFilter = new IntentFilter();
        // These are the only actions downloadBroadcastReceiver handles; the filter is used each
        // time the dialog registers the receiver.
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_DONE");
        downloadIntentFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");
    }

    /**
     * Builds a new layout manager and adapter from listFiles on every call, so view-type and
     * configuration changes both come here. GridLayoutManager extends LinearLayoutManager, so
     * either fits the variable. With no activity it returns early and the adapter stays as it was.
     */
    private void initRecyclerView() {
        if (getActivity() == null) return;
        int spanCount = ViewUtils.columnGrid(getActivity(), "file");
        LinearLayoutManager layoutManager = isGridView() ? new GridLayoutManager(getContext(), spanCount) : new LinearLayoutManager(getContext());
        rvCloudDropBox.setLayoutManager(layoutManager);
        rvCloudDropBox.setItemAnimator(new DefaultItemAnimator());
        // The field has the base adapter type, so it is cast to reach the multi-select listener
        // setter.
        listFilesAdapter = new FileCloudDropBoxAdapter(getActivity(), convertListDropBoxFile(), this).isGridView(isGridView()).contentType(null).hasToggleSelect(true);
        ((FileCloudDropBoxAdapter) listFilesAdapter).setMultiFilesSelectedListener(multiFilesSelectedListener);
        rvCloudDropBox.setAdapter(listFilesAdapter);
    }

    /**
     * On first use it builds the adapter; later calls swap in fresh data. Visibility follows
     * listFiles, not the adapter. INVISIBLE keeps the layout space of the hidden view.
     */
    private void updateListFiles() {
        if (listFilesAdapter == null) {
            initRecyclerView();
        } else {
            listFilesAdapter.setNewData(convertListDropBoxFile());
            listFilesAdapter.notifyDataSetChanged();
        }

        if (listFiles.isEmpty()) {
            rvCloudDropBox.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rvCloudDropBox.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cloud_dropbox, container, false);

        init();

        initCurrentPathLayout(view);

        return view;
    }

    /**
     * After the base handling, it gives the adapter a fresh conversion of listFiles. It does not
     * call notifyDataSetChanged itself.
     */
    @Override
    public void notifyDataSetChangedAdapter() {
        super.notifyDataSetChangedAdapter();
        if (listFilesAdapter != null) {
            listFilesAdapter.setNewData(convertListDropBoxFile());
        }
    }

    @Override
    public String cloudType() {
        return "DROPBOX";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initRecyclerView();
    }

    /**
     * Path of the top stack entry, or ROOT_FOLDER when the stack is null or empty. For example,
     * after opening "/Docs" and then "/Docs/Work", it returns "/Docs/Work".
     */
    @Override
    public String currentId() {
        return stackPaths != null && !stackPaths.isEmpty() ? stackPaths.lastElement().getPath() : ROOT_FOLDER;
    }

    @Override
    public void onFileClicked(FileMetadata file) {
        openFile(file);
    }

    /**
     * Needs a network even when the folder is cached. A cached listing is shown at once; otherwise
     * a fetch starts. The folder is pushed after the request, and refreshListFileDropBoxCloud
     * fills listFiles only when currentId equals the returned path, so a result delivered before
     * this push would only be cached.
     */
    @Override
    public void onFolderClicked(FolderMetadata folder) {
        if (!Utils.isNetworkConnect(getContext())) {
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }
        if (dropBoxCloudCenter != null) {
            if (cachedFiles.containsKey(folder.getPathDisplay())) {
                listFiles.clear();
                listFiles.addAll(cachedFiles.get(folder.getPathDisplay()));
                updateListFiles();
            } else {
                dropBoxCloudCenter.getListFileDropBox(folder.getPathDisplay());
            }
            pushToStack(convertDropBoxItem(folder));
        }
    }

    /**
     * Action Revice When Action Select Item
     */
    @Override
    public void onItemClick(View v, int position) {
        // findItem returns null when no id matches, and then neither branch runs.
        Metadata item = findItem(position);
        if (item instanceof FolderMetadata) {
            onFolderClicked((FolderMetadata) item);
        } else if (item instanceof FileMetadata) {
            onFileClicked((FileMetadata) item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is registered only while the download dialog is showing; it is also removed
        // on pause so it is never left registered, and registered again on resume.
        unregisterDownloadBroadcastReceiver();
    }

    @Override
    public void onResume() {
        // Puts back the receiver that onPause removed, but only if the download dialog is still
        // open.
        super.onResume();
        if (downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()) {
            registerDownloadBroadcastReceiver();
        }
    }

    /**
     * An upload takes the picked content URI as a string into the current folder. A return from
     * the text-file action reloads the current folder. super runs after either case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_DROPBOX:
                if (data != null) {
                    dropBoxCloudCenter.uploadFile(currentId(), data.getData().toString());
                }
                break;
            case Constants.REQUEST_ACTION_WITH_TEXT_FILE:
                if (dropBoxCloudCenter != null) {
                    dropBoxCloudCenter.getListFileDropBox(currentId());
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null list is treated as empty and cached that way. The result always goes into the cache,
     * but into listFiles only if it is for the folder on screen. For example, a result for "/A"
     * while "/B" is shown is cached under "/A" and the screen redraws "/B" unchanged.
     */
    @Override
    public void refreshListFileDropBoxCloud(String folderPath,
                                            List<Metadata> metadataList) {
        super.refreshListFileDropBoxCloud(folderPath, metadataList);
        if (metadataList == null) {
            metadataList = new ArrayList<>();
        }
        Utils.dismissCurrentDialog();

        if (currentId().equals(folderPath)) {
            listFiles.clear();
            listFiles.addAll(metadataList);
        }

        cachedFiles.put(folderPath, metadataList);

        // Made visible once any listing has arrived, matching the hidden state set in init.
        buttonCreateFolder.setVisibility(View.VISIBLE);

        updateListFiles();
    }

    /**
     * Shows the cached listing for the path if there is one; otherwise sets the reload flag and
     * fetches it. The stack is not changed here.
     */
    @Override
    public void backToPath(FileCloudInfo fileCloudInfo) {
        if (cachedFiles.containsKey(fileCloudInfo.getPath())) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get(fileCloudInfo.getPath()));
            updateListFiles();
        } else {
            shouldReloadData = true;
            dropBoxCloudCenter.getListFileDropBox(fileCloudInfo.getPath());
        }
    }

    /**
     * Same as backToPath, using the empty root path as the cache key.
     */
    @Override
    public void backToRoot() {
        if (cachedFiles.containsKey(ROOT_FOLDER)) {
            listFiles.clear();
            listFiles.addAll(cachedFiles.get(ROOT_FOLDER));
            updateListFiles();
        } else {
            shouldReloadData = true;
            dropBoxCloudCenter.getListFileDropBox(ROOT_FOLDER);
        }
    }

    /**
     * Waits 1000 ms and then reinitialises the center and reloads. currentId is read when the
     * runnable runs, not when it is posted. The no-argument Handler uses the calling thread's
     * looper.
     */
    @Override
    public void onNetworkConnected() {
        if (dropBoxCloudCenter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dropBoxCloudCenter.initData();
                    dropBoxCloudCenter.getListFileDropBox(currentId());
                }
            }, 1000);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        if (dropBoxCloudCenter != null) {
            dropBoxCloudCenter.onNetworkDisconnected();
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Only true starts a fetch of the current folder; false is just passed to super.
     */
    @Override
    public void shouldReloadData(boolean isShouldReloadData) {
        super.shouldReloadData(isShouldReloadData);
        if (isShouldReloadData) {
            dropBoxCloudCenter.getListFileDropBox(currentId());
        }
    }

    /*
     * Broadcast Action
     */

    /**
     * Download Files Broadcast Receive
     */
    public BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        // Any handled broadcast first ends the action mode. DONE performs the requested follow-up
        // and then closes the dialog, and closing it also unregisters this receiver.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {

                if (actionMode != null) {
                    actionMode.finish();
                }

                String action = intent.getAction();
                switch (action) {
                    case "CLOUD_FILE_DOWNLOAD_DONE":
                        CloudFileDownload download = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                        handleActionWhenDownloadDone(download);
                        dismissDialogDownloadAndAction();
                        break;

                    case "CLOUD_FILE_DOWNLOAD_CANCEL":
                        dismissDialogDownloadAndAction();
                        break;
                }
            }
        }
    };

    /**
     * From Android 13 (TIRAMISU) a registration flag is passed, and RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out. Any exception here is swallowed.
     */
    private void registerDownloadBroadcastReceiver() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(downloadBroadcastReceiver, downloadIntentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and the catch absorbs it, so onPause
     * can call this after the dialog has already unregistered.
     */
    private void unregisterDownloadBroadcastReceiver() {
        try {
            getActivity().unregisterReceiver(downloadBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the adapter item at the position, then searches listFiles for a folder or file with
     * the same id. The result therefore does not depend on the adapter keeping the list order.
     * Returns null when nothing matches, including for metadata that is neither folder nor file.
     */
    private Metadata findItem(int position) {
        FileCloudInfo cloudInfo = (FileCloudInfo) listFilesAdapter.getItemAtPosition(position);
        for (Metadata metadata : listFiles) {
            // && binds tighter than ||, so each instanceof check guards its own cast.
            if (metadata instanceof FolderMetadata && ((FolderMetadata) metadata).getId().equals(cloudInfo.id)
                    || (metadata instanceof FileMetadata && ((FileMetadata) metadata).getId().equals(cloudInfo.id))) {
                return metadata;
            }
        }
        return null;
    }

    /*
     * Menu Action Handle
     */
    @Override
    public void download(int position) {
        // The position must point to a file, because findItem's result is cast to FileMetadata.
        downloadFile((FileMetadata) findItem(position));
    }

    @Override
    public void share(int position) {
        shareFile((FileMetadata) findItem(position));
    }

    @Override
    public void createFolder(String name) {
        dropBoxCloudCenter.createFolder(currentId(), name);
    }

    /**
     * Both paths are currentId plus "/" plus a name. At root ("") renaming "a.txt" to "b.txt"
     * gives "/a.txt" to "/b.txt"; inside "/Docs" it gives "/Docs/a.txt" to "/Docs/b.txt".
     */
    @Override
    public void rename(int position, String name) {
        Metadata item = findItem(position);
        dropBoxCloudCenter.renameItem(currentId() + "/" + item.getName(), currentId() + "/" + name);
    }

    @Override
    public void uploadMultiFiles(List<String> paths) {
        dropBoxCloudCenter.uploadMutliFiles(currentId(), paths);
    }

    /**
     * Collects the selected files and counts the names that checkFileDownloadExist reports. One
     * confirmation then covers the whole batch: if the user declines, none of the files download,
     * including those not yet on disk.
     */
    @Override
    public void downloads(List<Integer> positions) {
        List<FileMetadata> metadataList = new ArrayList<>();
        int countFileExistDownload = 0;
        for (Integer position : positions) {
            metadataList.add((FileMetadata) findItem(position));
            String fileName = findItem(position).getName();
            if (checkFileDownloadExist(fileName)) {
                countFileExistDownload += 1;
            }
        }

        if (countFileExistDownload > 0) {
            // The count and a space are put before the localized text. For example, 3 existing files
            // give "3 " followed by the n-files string, and 1 file uses the single-file string.
            String message = countFileExistDownload + " " + (countFileExistDownload == 1 ? this.getString(R.string.lbl_confirm_download_1_file_exist) : this.getString(R.string.lbl_confirm_download_n_files_exist));
            Utils.showConfirmDialog(
                    getActivity(), message,
                    getString(R.string.txt_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dropBoxCloudCenter.downloadMultiFiles(metadataList);
                        }
                    });
        } else {
            dropBoxCloudCenter.downloadMultiFiles(metadataList);
        }
    }

    /**
     * Paths are gathered in the order of the given positions and deleted in a single call.
     */
    @Override
    public void delete(List<Integer> positions) {
        String[] arrPaths = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            arrPaths[i] = findItem(positions.get(i)).getPathDisplay();
        }
        dropBoxCloudCenter.deleteListFile(arrPaths);
    }

    /**
     * The picker gets the selected paths and the center. The request code tells copy apart from
     * move when the result returns to this fragment as target.
     */
    @Override
    public void copyTo(List<Integer> positionSelected) {
        // Show Dialog Select Destination Folder
        ArrayList<String> listIds = new ArrayList<>();
        for (Integer position : positionSelected) {
            listIds.add(findItem(position).getPathDisplay());
        }

        CloudFolderPickerDialog folderPickerDialog =
                CloudFolderPickerDialog.newInstance("DROPBOX",
                        "DROPBOX", listIds, dropBoxCloudCenter);
        folderPickerDialog.setTargetFragment(CloudDropBoxFragment.this, Constants.REQUEST_DIALOG_PICK_TO_COPY);
        folderPickerDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Same as copyTo except for the move request code.
     */
    @Override
    public void moveTo(List<Integer> positionSelected) {
        // Show Dialog Select Destination Folder
        ArrayList<String> listIds = new ArrayList<>();
        for (Integer position : positionSelected) {
            listIds.add(findItem(position).getPathDisplay());
        }

        CloudFolderPickerDialog folderPickerDialog =
                CloudFolderPickerDialog.newInstance("DROPBOX",
                        "DROPBOX", listIds, dropBoxCloudCenter);
        folderPickerDialog.setTargetFragment(CloudDropBoxFragment.this, Constants.REQUEST_DIALOG_PICK_TO_MOVE);
        folderPickerDialog.show(getActivity().getSupportFragmentManager(), null);
    }


    /**
     * The argument is not used; initRecyclerView reads isGridView() again.
     */
    @Override
    public void changeViewType(boolean isGridView) {
        initRecyclerView();
    }

    /*
     * Handle Open Downloaded File
     */
    private void handleActionWhenDownloadDone(CloudFileDownload downloadItem) {
        File downloadFile = new File(downloadItem.local_path);
        if (!downloadFile.exists()) return;
        switch (downloadItem.action_when_done) {
            case "share_when_done":
                Utils.shareFile(getActivity(), downloadItem.local_path);
                break;

            case "open_when_done":
                handleOpenFileByExtention(downloadItem.file_id, downloadFile);
                break;
        }
    }

    /*----- Utils Functions-----*/
    private void downloadFile(FileMetadata file) {
        if (!Utils.isNetworkConnect(getContext())) {
            CommonUtils.AppUtils.toast(getContext(), getContext().getString(R.string.txt_network_not_found));
            return;
        }

        downloadAndActionFile(file, "");
    }

    /**
     * A local copy is shared at once with no network needed; otherwise the file downloads and is
     * shared when the DONE broadcast arrives.
     */
    private void shareFile(FileMetadata file) {
        File localFile = new File(dropBoxCloudCenter.getLocalPathWithDropBoxFile(file));
        if (localFile.exists()) {
            Utils.shareFile(getActivity(), localFile.getPath());
        } else {
            downloadAndActionFile(file, "share_when_done");
        }
    }

    /**
     * Looks in the configured cloud download folder first, matching by file name only, then at the
     * center's local path. It downloads only when neither exists.
     */
    private void openFile(FileMetadata file) {
        File localFile = new File(dropBoxCloudCenter.getLocalPathWithDropBoxFile(file));
        File downloadPathFile = new File(SettingHelper.getCloudDownloadPath(getActivity()), file.getName());
        if (downloadPathFile.exists()) {
            handleOpenFileByExtention(file.getId(), downloadPathFile);
        } else if (localFile.exists()) {
            handleOpenFileByExtention(file.getId(), localFile);
        } else {
            downloadAndActionFile(file, "open_when_done");
        }
    }

    /**
     * The overwrite prompt appears only for a plain download whose local copy exists. Share and
     * open skip it and show the waiting dialog instead. file and action are effectively final, so
     * the listener can capture them.
     */
    private void downloadAndActionFile(FileMetadata file, String action) {
        if (!Utils.isNetworkConnect(getActivity())) {
            Utils.showAlertDialog(getActivity(), getString(R.string.txt_network_not_found));
            return;
        }

        File localFile = new File(dropBoxCloudCenter.getLocalPathWithDropBoxFile(file));
        if (localFile.exists() && "".equals(action)) {
            Utils.showConfirmDialog(
                    getActivity(),
                    getString(R.string.lbl_confirm_download_file_exist),
                    getString(R.string.txt_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dropBoxCloudCenter.downloadFile(file, action);
                        }
                    });
        } else {
            dropBoxCloudCenter.downloadFile(file, action);
            if (!"".equals(action)) showDialogDownloadAndAction();
        }
    }

    /**
     * Reads PopupMenu's private mPopup field by reflection to force icons to show. If that fails,
     * the error is logged and the menu shows without icons. Both menu actions act only when the
     * position holds a file.
     */
    @SuppressLint("RestrictedApi")
    private void showMenuControlFile(final int position, View anchor) {
        ContextThemeWrapper contextMenu =
                new ContextThemeWrapper(getActivity(), R.style.PopupMenuWhite);
        final PopupMenu popupMenu = new PopupMenu(contextMenu, anchor);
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

                Metadata metadata = findItem(position);
                if (metadata instanceof FileMetadata) {
                    int action = item.getItemId();
                    switch (action) {
                        case R.id.download:
                            downloadAndActionFile((FileMetadata) metadata, "");
                            break;
                        case R.id.share:
                            shareFile((FileMetadata) metadata);
                            break;
                    }
                }

                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Dialog Download Then Open File
     */
    private void showDialogDownloadAndAction() {
        if (downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()) {
            dismissDialogDownloadAndAction();
        }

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
     * Unregisters only when the dialog was showing, so onPause covers the case where it was
     * already closed.
     */
    private void dismissDialogDownloadAndAction() {
        if (downloadAndOpenDialog != null && downloadAndOpenDialog.isShowing()) {
            downloadAndOpenDialog.dismiss();
            unregisterDownloadBroadcastReceiver();
        }
    }

    /**
     * Fetches the current folder when the flag is set. The flag resets only once the stack is down
     * to one entry, so every folder visited on the way back is reloaded too.
     */
    private void handleShouldReloadData() {

        if (shouldReloadData) {
            if (dropBoxCloudCenter != null) {
                dropBoxCloudCenter.getListFileDropBox(currentId());
            }
        }

        if (stackPaths.size() == 1) {
            shouldReloadData = false;
        }
    }

    /**
     * Builds the stack entry for a folder push. Folders get modifyTime -1; files get the server
     * modified time in epoch milliseconds and a thumbnail URI built for Picasso.
     */
    private FileCloudInfo convertDropBoxItem(Metadata item) {
        FileCloudInfo fileCloudInfo = new FileCloudInfo();
        if (item instanceof FolderMetadata) {
            fileCloudInfo.isDirectory = true;
            fileCloudInfo.id = ((FolderMetadata) item).getId();
            fileCloudInfo.modifyTime = -1L;

        } else if (item instanceof FileMetadata) {
            fileCloudInfo.isDirectory = false;
            fileCloudInfo.id = ((FileMetadata) item).getId();

            // DropBox File Thumbnails
            fileCloudInfo.dropboxThumbnailUri = FileThumbnailRequestHandler.buildPicassoUri(
                    (FileMetadata) item);
            AppLogger.log("Thumbnail Path : " + fileCloudInfo.thumbnailPath);
            fileCloudInfo.modifyTime = ((FileMetadata) item).getServerModified().getTime();
        }
        fileCloudInfo.setName(item.getName());
        fileCloudInfo.setPath(item.getPathDisplay());
        return fileCloudInfo;
    }

    /**
     * Converts each item the same way as convertDropBoxItem and keeps listFiles order. An item
     * that is neither folder nor file gets only its name and path.
     */
    private List<FileInfo> convertListDropBoxFile() {
        List<FileInfo> modelList = new ArrayList<>();
        for (Metadata item : listFiles) {
            FileCloudInfo fileCloudInfo = new FileCloudInfo();
            if (item instanceof FolderMetadata) {
                fileCloudInfo.isDirectory = true;
                fileCloudInfo.id = ((FolderMetadata) item).getId();
                fileCloudInfo.modifyTime = -1L;

            } else if (item instanceof FileMetadata) {
                fileCloudInfo.isDirectory = false;
                fileCloudInfo.id = ((FileMetadata) item).getId();

                // DropBox File Thumbnails
                fileCloudInfo.dropboxThumbnailUri = FileThumbnailRequestHandler.buildPicassoUri(
                        (FileMetadata) item);
                AppLogger.log("Thumbnail Path : " + fileCloudInfo.thumbnailPath);
                fileCloudInfo.modifyTime = ((FileMetadata) item).getServerModified().getTime();
            }
            fileCloudInfo.setName(item.getName());
            fileCloudInfo.setPath(item.getPathDisplay());
            modelList.add(fileCloudInfo);
        }

        return modelList;
    }

    /**
     * A move changes both the target and the current folder, so both cached listings are dropped.
     */
    @Override
    public void startMoveTo(List<String> paths, String targetId) {
        cachedFiles.remove(targetId);
        cachedFiles.remove(currentId());
        dropBoxCloudCenter.moveListItems(targetId, paths);
    }

    @Override
    public void startCopyTo(List<String> paths, String targetId) {
        // A copy leaves the source unchanged, so only the target's cache entry is dropped.
        cachedFiles.remove(targetId);
        dropBoxCloudCenter.copyListItems(targetId, paths);
    }

    @Override
    public void updateFileList(Bundle data) {
        super.updateFileList(data);

        // An upload into the folder on screen is reloaded now. An upload anywhere else drops that
        // folder's cached listing and sets the flag, so that folder is fetched again when opened.
        if (data.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload fileUpload = (CloudFileUpload) data.getSerializable("CLOUD_FILE_UPLOAD");
            // Uploads whose type is not DROPBOX are ignored here.
            if (fileUpload.type.equals("DROPBOX")) {
                if (fileUpload.remote_folder_path.equals(currentId())) {
                    dropBoxCloudCenter.getListFileDropBox(currentId());
                } else {
                    cachedFiles.remove(fileUpload.remote_folder_path);
                    shouldReloadData = true;
                }
            }
        }
    }

}
