/*
 * Connects the app to a OneDrive account and forwards file operations to it. createOneDriveClient
 * logs the user in through an activity and stores the resulting client in mClient, an
 * AtomicReference also handed to UDCloudHelper. The listing, rename, create, copy, move and delete
 * methods pass that stored client to per-operation task classes, and report through
 * detailsCloudListener. Downloads and uploads are not run here: they are described as
 * CloudFileDownload or CloudFileUpload records tagged "ONE_DRIVE" and passed to UDCloudHelper.
 * Most operations assume a client already exists, so login or requestFromOneDrive must finish
 * first.
 */
package com.valrinor.filemanager.controller.center;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.CloudApiCenter;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.controller.onedrive.DefaultCallback;
import com.valrinor.filemanager.controller.onedrive.OneDriveCopyListItemsTask;
import com.valrinor.filemanager.controller.onedrive.OneDriveCreateFolderTask;
import com.valrinor.filemanager.controller.onedrive.OneDriveDeleteListItemsTask;
import com.valrinor.filemanager.controller.onedrive.OneDriveListFilesTask;
import com.valrinor.filemanager.controller.onedrive.OneDriveListFoldersTask;
import com.valrinor.filemanager.controller.onedrive.OneDriveMoveListItemsTask;
import com.valrinor.filemanager.controller.onedrive.OneDriveRenameItemTask;
import com.valrinor.filemanager.models.UserAccount;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.models.onedrive.OneDriveInformation;
import com.valrinor.filemanager.ui.cloud.CloudDataLoadForPickerListener;
import com.valrinor.filemanager.ui.cloud.CloudFragmentListener;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.Drive;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;

import debug.log.AppLogger;
import app.core.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class OneDriveCenter {

    public static final String ROOT_ITEM_ID = "root";
    /**
     * Id of the folder currently shown: "root" at start, replaced by loadDataFolder, and reloaded
     * by requestFromOneDrive.
     */
    public String mItemId = ROOT_ITEM_ID;

    public String accountName;
    public Context mContext;
    public CloudFragmentListener cloudFragmentListener;
    public String tokenOneDrive;

    public DetailsCloudListener detailsCloudListener;

    /**
     * Kept so onNetworkDisconnected can cancel the listing started by the most recent
     * loadDataFolder call.
     */
    public OneDriveListFilesTask oneDriveListFilesTask;

    /**
     * Holds the signed-in client, or null before login and after logout; every operation reads it
     * through getOneDriveClient.
     */
    public final AtomicReference<IOneDriveClient> mClient = new AtomicReference<>();
    /**
     * Callback used by loginOneDrive when a client must be built first: on success it fetches the
     * drive owner through getUserData, and on failure it reports onFail to the fragment listener.
     */
    public ICallback<Void> serviceCreated = new DefaultCallback<Void>(mContext) {
        @Override
        public void failure(ClientException error) {
            super.failure(error);
            Utils.dismissCurrentDialog();
            cloudFragmentListener.onFail();
        }

        @Override
        public void success(Void result) {
            getUserData();
            Utils.dismissCurrentDialog();
        }
    };


    public OneDriveCenter(Context mContext, CloudFragmentListener cloudFragmentListener, DetailsCloudListener detailsCloudListener) {
        this.mContext = mContext;
        this.cloudFragmentListener = cloudFragmentListener;
        this.detailsCloudListener = detailsCloudListener;
    }

    /**
     * Dismisses the current dialog and cancels a running file list task.
     */
    public void onNetworkDisconnected() {
        Utils.dismissCurrentDialog();

        // Only the listing task is tracked, so other running operations are not cancelled here.
        if (null != oneDriveListFilesTask && oneDriveListFilesTask.isRunning()) {
            oneDriveListFilesTask.cancel();
        }
    }

    /**
     * Gets Configuration object.
     *
     * @return The configuration.
     */
    private IClientConfig createConfig() {
        // Create an MSA authenticator
        final MSAAuthenticator msaAuthenticator = new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }
        };

        // Create the client configuration
        final IClientConfig config = DefaultClientConfig.createWithAuthenticator(msaAuthenticator);
        config.getLogger().setLoggingLevel(LoggerLevel.Debug);

        return config;
    }

    /**
     * Requests the Drive resource and turns its raw JSON into an account for the fragment
     * listener. It dereferences the stored client directly, so the client must already exist.
     */
    private void getUserData() {
        final IOneDriveClient oneDriveClient = getOneDriveClient();
        final DefaultCallback<Drive> driveCallback = new DefaultCallback<Drive>(mContext) {
            @Override
            public void failure(ClientException error) {
                super.failure(error);
                Utils.dismissCurrentDialog();
                if (cloudFragmentListener != null) {
                    cloudFragmentListener.onFail();
                }
            }

            @Override
            public void success(Drive drive) {
                Utils.dismissCurrentDialog();
                try {
                    JsonObject jsonObject = drive.getRawObject();
                    Gson gson = new Gson();
                    OneDriveInformation driveInformation = gson.fromJson(jsonObject, OneDriveInformation.class);
                    // Each link of owner.user is checked because any of them may be missing from
                    // the JSON; if one is, the name from an earlier call is kept.
                    if (driveInformation != null && driveInformation.owner != null && driveInformation.owner.user != null) {
                        accountName = driveInformation.owner.user.displayName;
                        AppLogger.log("accountName: " + accountName);
                    }
                    // Falls back to the generic OneDrive label when no display name was found, so
                    // the account always has a non-empty name.
                    if (accountName == null || accountName.isEmpty()) {
                        accountName = mContext.getString(R.string.txt_onedrive);
                    }
                    tokenOneDrive = oneDriveClient.getAuthenticator().getAccountInfo().getAccessToken().intern();
                    UserAccount account = new UserAccount("ONE_DRIVE", accountName, oneDriveClient.getAuthenticator().getAccountInfo().getAccountType().name());
                    if (cloudFragmentListener != null) {
                        cloudFragmentListener.onSuccess(account);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        };
        oneDriveClient.getDrive().buildRequest().get(driveCallback);
    }


    /**
     * Loads the current folder, building a client first if none exists; the callback then lists
     * mItemId once login succeeds.
     */
    public void requestFromOneDrive() {
        final ICallback<Void> requestCallback = new DefaultCallback<Void>(mContext) {
            @Override
            public void failure(ClientException error) {
                Utils.dismissCurrentDialog();
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_synchronize_failed));
            }

            @Override
            public void success(Void result) {
                Utils.dismissCurrentDialog();
                loadDataFolder(mItemId);
            }
        };

        try {
            // Without a client, listing cannot run, so login happens first and the listing
            // continues from requestCallback.success.
            if (getOneDriveClient() == null) {
                createOneDriveClient(requestCallback);
            } else {
                loadDataFolder(mItemId);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Starts listing the folder with the given id, despite the parameter name, and sends results
     * to detailsCloudListener.
     */
    public void loadDataFolder(String intent) {
        if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        // Assigned only after the network check, so an offline call keeps the previously shown
        // folder as mItemId.
        mItemId = intent;
        oneDriveListFilesTask = new OneDriveListFilesTask(mContext, getOneDriveClient(), detailsCloudListener);
        oneDriveListFilesTask.getListFile(intent);
    }

    /**
     * Shows a progress dialog and starts the interactive OneDrive login. mContext must be an
     * Activity, because the cast for loginAndBuildClient throws ClassCastException otherwise.
     */
    public synchronized void createOneDriveClient(final ICallback<Void> serviceCreated) {

        Utils.showProgress(mContext, true, mContext.getString(R.string.lbl_please_wait));

        final DefaultCallback<IOneDriveClient> clientCallback = new DefaultCallback<IOneDriveClient>(mContext) {

            @Override
            public void failure(final ClientException error) {
                serviceCreated.failure(error);
            }

            @Override
            public void success(final IOneDriveClient result) {
                mClient.set(result);

                // The AtomicReference itself is shared, not its current value, so a later
                // set(null) on logout is visible to UDCloudHelper as well.
                UDCloudHelper.getInstance().setIOneDriveClient(mClient);

                // If the context has been cleared, the client is still stored but the caller's
                // callback is never told of success.
                if (mContext == null) {
                    return;
                }
                serviceCreated.success(null);
            }
        };

        final OneDriveClient.Builder builder = new OneDriveClient.Builder();
        final IClientConfig config = createConfig();
        builder.fromConfig(config)
                .loginAndBuildClient((Activity) mContext, clientCallback);
    }

    public void downLoadFileOneDrive(final FileOneDrive fileOneDrive, final String action_when_done) {
        // The overwrite prompt appears only when the target file already exists and no follow-up
        // action was requested. For example, an existing file with action "" asks for
        // confirmation, while the same file with any non-empty action downloads at once.
        if ((new File(getLocalPathWithOneDriveFile(fileOneDrive))).exists() && "".equals(action_when_done)) {
            Utils.showConfirmDialog(mContext, mContext.getString(R.string.lbl_confirm_download_file_exist), mContext.getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    startDownloadFile(fileOneDrive, action_when_done);
                }
            });
        } else {
            startDownloadFile(fileOneDrive, action_when_done);
        }
    }

    /**
     * Builds one download record whose local path matches the one checked in downLoadFileOneDrive,
     * then hands the transfer to UDCloudHelper.
     */
    private void startDownloadFile(final FileOneDrive fileOneDrive, final String action_when_done) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        CloudFileDownload fileDownload = new CloudFileDownload();
        fileDownload.file_id = fileOneDrive.id;
        fileDownload.file_url = fileOneDrive.url;
        fileDownload.file_name = fileOneDrive.name;
        fileDownload.type = "ONE_DRIVE";
        fileDownload.local_path = getLocalPathWithOneDriveFile(fileOneDrive);
        fileDownload.action_when_done = action_when_done;

        UDCloudHelper.downloadFileCloud(mContext, fileDownload);
    }


    /**
     * Path is derived from the file's id as well as its name, through Utils.getDataPathDownload
     * with the "ONE_DRIVE" type.
     */
    public String getLocalPathWithOneDriveFile(final FileOneDrive fileOneDrive) {
        return Utils.getDataPathDownload(mContext, "ONE_DRIVE", fileOneDrive.id, fileOneDrive.name);
    }

    /**
     * Returns the stored client or null; callers that pass it to tasks get null until
     * createOneDriveClient has succeeded.
     */
    public synchronized IOneDriveClient getOneDriveClient() {
        if (mClient.get() == null) {
            return null;
        } else {
            return mClient.get();
        }
    }

    /**
     * Uploads the single content item referenced by the intent's data URI into the folder itemId;
     * intent.getData() must not be null.
     */
    public void upLoadFile(String itemId, final Intent intent) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        final CloudFileUpload fileUpload = new CloudFileUpload();
        fileUpload.item_id = itemId;
        fileUpload.uri = intent.getData().toString();
        fileUpload.type = "ONE_DRIVE";
        UDCloudHelper.uploadFileCloud(mContext, fileUpload);
    }

    /**
     * Same as upLoadFile but for a list of local paths, sent together as one upload record.
     */
    public void uploadMutliFiles(String itemId, final List<String> paths) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        final CloudFileUpload fileUpload = new CloudFileUpload();
        fileUpload.item_id = itemId;
        fileUpload.paths = paths;
        fileUpload.type = "ONE_DRIVE";
        UDCloudHelper.uploadFileCloud(mContext, fileUpload);
    }

    /**
     * The delete, move and copy tasks receive only the current client and listener; no task is
     * kept, so onNetworkDisconnected cannot cancel them.
     */
    public void deleteListItems(List<FileOneDrive> listFiles) {
        new OneDriveDeleteListItemsTask(mContext, getOneDriveClient(), listFiles, detailsCloudListener);
    }

    /**
     * Lists folders for a picker, sending results to the given listener instead of
     * detailsCloudListener.
     */
    public void getListFolder(String name, CloudDataLoadForPickerListener cloudDataLoadForPickerListener) {
        new OneDriveListFoldersTask(mContext, getOneDriveClient(), cloudDataLoadForPickerListener).getListFile(name);
    }

    public void moveListItems(String folder_name, List<String> listIds) {
        new OneDriveMoveListItemsTask(mContext, getOneDriveClient(), folder_name, listIds, detailsCloudListener);
    }

    public void copyListItems(String folder_name, List<FileOneDrive> listFiles) {
        new OneDriveCopyListItemsTask(mContext, getOneDriveClient(), folder_name, listFiles, detailsCloudListener);
    }

    public void renameItem(String itemId, String mFileName) {
        new OneDriveRenameItemTask(mContext, getOneDriveClient(), detailsCloudListener).renameItem(itemId, mFileName);
    }

    public void createFolder(String itemId, String mFileName) {
        new OneDriveCreateFolderTask(mContext, getOneDriveClient(), detailsCloudListener).createFolder(itemId, mFileName);
    }

    /**
     * Tries to read the account with an existing client, and builds one through serviceCreated
     * when that throws.
     */
    public void loginOneDrive() {
        Utils.showProgress(mContext, mContext.getString(R.string.lbl_please_wait));
        try {
            getUserData();
        } catch (Exception ex) {
            // No client yet: log in and build one first
            createOneDriveClient(serviceCreated);
        }
    }

    public void logOutOneDrive(final CloudApiCenter.LogoutListener mLogoutListener) {
        // Without a client there is nothing to sign out of, so the listener is not called at all.
        if (mClient.get() == null) {
            return;
        }
        Utils.showProgress(mContext, mContext.getString(R.string.lbl_please_wait));
        ICallback<Void> mCallback = new ICallback<Void>() {
            @Override
            public void success(Void result) {
                // The client is cleared only after the SDK confirms logout; on failure it stays
                // usable.
                mClient.set(null);
                Utils.dismissCurrentDialog();
                if (mLogoutListener != null)
                    mLogoutListener.onSuccess();
            }

            @Override
            public void failure(ClientException ex) {
                Utils.dismissCurrentDialog();
                Toast.makeText(mContext, "Logout error " + ex, Toast.LENGTH_LONG).show();
                if (mLogoutListener != null)
                    mLogoutListener.onFailed();
            }
        };
        mClient.get().getAuthenticator().logout(mCallback);

    }

    /**
     * Batches every file into one record with listFiles set; the batch record has no file id or
     * path of its own. Each item's action is "", so no follow-up action is requested.
     */
    public void downloadMultiFiles(final List<FileOneDrive> files_one_drive) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        CloudFileDownload fileDownload;
        List<CloudFileDownload> list_files = new ArrayList<>();
        for (final FileOneDrive fileDetails : files_one_drive) {
            fileDownload = new CloudFileDownload();
            fileDownload.file_id = fileDetails.id;
            fileDownload.file_url = fileDetails.url;
            fileDownload.file_name = fileDetails.name;
            fileDownload.type = "ONE_DRIVE";
            // Unlike single downloads, these paths come from the configured cloud download folder
            // plus the file name, without the file id.
            String path = SettingHelper.getCloudDownloadPath(mContext);
            // Adds a separator only when missing, for example "/sdcard/Cloud" or "/sdcard/Cloud/"
            // with "a.txt" both give "/sdcard/Cloud/a.txt".
            fileDownload.local_path = (!path.endsWith("/")) ? path + "/" + fileDetails.name : path + fileDetails.name;
            fileDownload.action_when_done = "";
            list_files.add(fileDownload);
        }
        CloudFileDownload mulFileDownload = new CloudFileDownload();
        mulFileDownload.type = "ONE_DRIVE";
        mulFileDownload.action_when_done = "";
        mulFileDownload.listFiles = list_files;
        UDCloudHelper.downloadFileCloud(mContext, mulFileDownload);

    }
}
