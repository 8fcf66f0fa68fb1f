package com.valrinor.filemanager.controller.center;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.utils.CommonUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.model.File;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.google.GoogleCopyListItemsTask;
import com.valrinor.filemanager.controller.google.GoogleCreateFolderTask;
import com.valrinor.filemanager.controller.google.GoogleDeleteListItemsTask;
import com.valrinor.filemanager.controller.google.GoogleListFolderTask;
import com.valrinor.filemanager.controller.google.GoogleListItemsTask;
import com.valrinor.filemanager.controller.google.GoogleMoveListItemsTask;
import com.valrinor.filemanager.controller.google.GoogleRenameItemTask;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.models.UserAccount;
import com.valrinor.filemanager.ui.cloud.CloudDataLoadForPickerListener;
import com.valrinor.filemanager.ui.cloud.CloudFragmentListener;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.CheckPermissions;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleCloudCenter implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * "root" is the Drive API alias for the user's top-level folder.
     */
    public static final String ROOT_FOLDER_ID = "root";
    /**
     * Full Drive access plus read-only metadata access. Both are requested together when the
     * credential is created.
     */
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.metadata.readonly"};
    public Context mContext;
    /**
     * Holds the folder from the last getFilesList call, reused when onResume reloads the listing.
     */
    public String mFolderId = "";
    public boolean isAuthening = false;
    public GoogleAccountCredential mCredential;
    public GoogleListItemsTask googleFileTask;
    public DetailsCloudListener detailsCloudListener;
    public CloudFragmentListener cloudFragmentListener;

    public GoogleCloudCenter(Context context, CloudFragmentListener googleFileListener, DetailsCloudListener detailsCloudListener) {
        mContext = context;
        this.cloudFragmentListener = googleFileListener;
        this.detailsCloudListener = detailsCloudListener;
        initGoogleAccountCredential();
    }

    /**
     * Show the Google Play services error dialog if the error can be resolved by the user
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Verify the preconditions: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    private void getResultsFromApi() {

        // The checks run in this order and only the first failing one is acted on per call. Each
        // prompt's result is expected to lead back here. When every check passes, nothing is done
        // here.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
        }
    }

    /**
     * Check that Google Play services APK is installed and up to date
     *
     * @return true available
     * false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Display an error dialog with error message
     *
     * @param connectionStatusCode : code error
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // REQUEST_GOOGLE_PLAY_SERVICES is the request code for the result of this error dialog. mContext is cast to
        // Activity here, so this class must be built with an Activity context, as chooseAccount
        // and onResume also assume.
        Dialog dialog = apiAvailability.getErrorDialog(
                (Activity) mContext,
                connectionStatusCode,
                Constants.REQUEST_GOOGLE_PLAY_SERVICES
        );
        dialog.show();
    }

    private void startDownloadFile(File item, String action_when_done) {

        if (!Utils.isNetworkConnect(mContext)) {

            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.file_id = item.getId();
        // A single download goes to a per-file data path built from the Drive id. Multi-file
        // downloads use the download directory from settings instead.
        cloudFileDownload.local_path = getLocalPathWithGoogleDriveFile(item);
        cloudFileDownload.file_name = item.getName();
        cloudFileDownload.mime_type = item.getMimeType();
        cloudFileDownload.type = "GOOGLE_DRIVE";
        cloudFileDownload.action_when_done = action_when_done;
        UDCloudHelper.downloadFileCloud(mContext, cloudFileDownload);
    }

    /**
     * Starts an activity in Google Play Services so the user can pick an
     * account
     */
    public void chooseAccount() {

        // Without the accounts permission the permission is only requested and no account is
        // chosen. chooseAccount has to be called again once it is granted.
        if (CheckPermissions.getInstant().checkGetAccountsPermission(mContext)) {

            String accountName = CommonUtils.AppUtils.get(mContext, "GOOGLE_ACCOUNT_NAME", "");

            // An empty value under "GOOGLE_ACCOUNT_NAME" leads to the account picker. logOutGoogle
            // passes "" for that key.
            if (!accountName.isEmpty()) {
                mCredential.setSelectedAccountName(accountName);
                if (cloudFragmentListener != null) {

                    UserAccount account = new UserAccount("GOOGLE_DRIVE", accountName, accountName);
                    cloudFragmentListener.onSuccess(account);
                }
                // The account is set first, so the account check in getResultsFromApi passes and
                // only Play services and network are checked.
                getResultsFromApi();

            } else {
                ((Activity) mContext).startActivityForResult(mCredential.newChooseAccountIntent(),
                        Constants.REQUEST_CODE_LOGIN_GOOGLE);
            }

        } else {
            CheckPermissions.getInstant().requestGetAccountPermission(mContext);
        }
    }

    public void copyListItems(String destFolderId, List<String> listFiles) {

        new GoogleCopyListItemsTask(mContext, destFolderId, listFiles, mCredential, detailsCloudListener).execute();
    }

    /**
     * Create new folder
     *
     * @param folderId : id folder parent
     * @param name     : name new folder
     */
    public void createFolder(String folderId, String name) {

        new GoogleCreateFolderTask(mContext, folderId, mCredential, detailsCloudListener).execute(name);
    }

    /**
     * Delete multiple file(s)
     */
    public void deleteListFile(List<File> mListFile) {
        new GoogleDeleteListItemsTask(mContext, mListFile, mCredential, detailsCloudListener).execute();
    }

    /**
     * Start download file
     *
     * @param driveFile        : object of file cloud
     */
    public void downloadFile(File driveFile, String action_when_done) {
        startDownloadFile(driveFile, action_when_done);
    }

    public void downloadMultiFile(List<File> mListFile) {

        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }

        List<CloudFileDownload> listDownload = new ArrayList<>();

        for (File item : mListFile) {

            CloudFileDownload cloudFileDownload = new CloudFileDownload();
            cloudFileDownload.file_id = item.getId();
            cloudFileDownload.local_path = getDownloadPathWithGoogleDriveFile(item);
            cloudFileDownload.file_name = item.getName();
            cloudFileDownload.mime_type = item.getMimeType();
            cloudFileDownload.type = "GOOGLE_DRIVE";
            cloudFileDownload.action_when_done = "";

            listDownload.add(cloudFileDownload);
        }

        // A wrapper item carries the whole batch in listFiles. Neither it nor the entries have a
        // follow-up action.
        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.type = "GOOGLE_DRIVE";
        cloudFileDownload.action_when_done = "";
        cloudFileDownload.listFiles = listDownload;
        UDCloudHelper.downloadFileCloud(mContext, cloudFileDownload);
    }

    // phát sinh local path cho downloadd
    public String getDownloadPathWithGoogleDriveFile(File item) {

        String pathPerFile;

        String pathDir = SettingHelper.getCloudDownloadPath(mContext);

        String fileName = toLocalFileName(item.getName());

        // This avoids a doubled separator. "/sdcard/Dl" and "/sdcard/Dl/" both give
        // "/sdcard/Dl/x.pdf" for "x.pdf".
        if (pathDir.endsWith("/")) {

            pathPerFile = (new StringBuilder()).append(pathDir).append(fileName).toString();

        } else {

            pathPerFile = (new StringBuilder()).append(pathDir).append("/").append(fileName).toString();
        }

        return pathPerFile;
    }

    // tên file trên drive chỉ dùng như một thành phần của đường dẫn local
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        // The Drive name must stay a single path component. For example, "a/b\c" becomes "a_b_c".
        // A null name passes through unchanged.
        String fileName = name.replace('/', '_').replace('\\', '_');
        // "." and ".." would point at the current or parent directory. They become "_" and "__".
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    public void getFilesList(String folderId, String pageToken) {

        if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }

        mFolderId = folderId;
        // Set before execute and cleared in the task's onPostExecute or when the task is cancelled.
        // onResume reads it to decide whether a reload may start.
        isAuthening = true;
        AppLogger.log("GoogleCloudCenter new googleFileTask");
        googleFileTask = new GoogleListItemsTask(mContext, folderId, mCredential, detailsCloudListener) {
            @Override
            public void onPostExecute(List<File> dataList) {
                super.onPostExecute(dataList);
                GoogleCloudCenter.this.isAuthening = false;
                AppLogger.log("GoogleCloudCenter finish execute");
            }
        };

        googleFileTask.setShowDialog(true);
        googleFileTask.execute(pageToken);
        AppLogger.log("GoogleCloudCenter start execute");
    }

    /**
     * @param folderId             id của folder
     */
    public void getListFolder(String folderId, CloudDataLoadForPickerListener listenerPickerCloudFile) {
        GoogleListFolderTask googleFileTask = new GoogleListFolderTask(mContext, folderId, mCredential, listenerPickerCloudFile);
        googleFileTask.execute();
    }

    /**
     * Phát sinh đường dẫn local cho files download
     *
     * @param item : file trên google drive
     * @return path
     */
    public String getLocalPathWithGoogleDriveFile(File item) {

        return Utils.getDataPathDownload(mContext, "GOOGLE_DRIVE", item.getId(), toLocalFileName(item.getName()));
    }

    /**
     * Xử kết quả sau khi user chọn tài khoản google
     *
     * @param data : Intent
     */
    public void handleLoginGoogle(Intent data) {
        if (data != null) {

            try {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                // Lưu lại tên account của google
                if (accountName != null && !accountName.isEmpty()) {

                    CommonUtils.AppUtils.put(mContext, "GOOGLE_ACCOUNT_NAME", accountName);
                    mCredential.setSelectedAccountName(accountName);
                    getResultsFromApi();
                }

                // The listener is called whenever data is non-null, including when no account name
                // came back. Here the display name is "Google Drive", whereas chooseAccount passes
                // the account name.
                if (cloudFragmentListener != null) {
                    UserAccount account = new UserAccount("GOOGLE_DRIVE", "Google Drive", accountName);
                    cloudFragmentListener.onSuccess(account);
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void initGoogleAccountCredential() {
        try {
            // A failure is only logged. mCredential then keeps its earlier value, which is null on
            // first construction.
            mCredential = GoogleAccountCredential.usingOAuth2(
                    mContext, Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * logout tài khoản đã đăng nhập
     */
    public void logOutGoogle() {
        CommonUtils.AppUtils.put(mContext, "GOOGLE_ACCOUNT_NAME", "");
        // With no selected account, the next getResultsFromApi goes to chooseAccount again.
        mCredential.setSelectedAccountName(null);

    }

    /**
     * bắt đầu đăng nhập
     */
    public void loginGoogle() {
        chooseAccount();
    }

    public void moveListItems(String destFolderId, List<File> listFiles) {
        new GoogleMoveListItemsTask(mContext, destFolderId, listFiles, mCredential, detailsCloudListener).execute();
    }

    @Override
    public void onConnected(Bundle bundle) {
        AppLogger.log("GoogleApiClient connected");
    }

    /**
     * @param connectionResult return info if connection failed
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.log(connectionResult.getErrorMessage());
    }

    /**
     * call when connection to client is suspended
     */
    @Override
    public void onConnectionSuspended(int cause) {
        AppLogger.log("GoogleApiClient connection suspended");
    }

    /**
     * thực hiện khi mất kết nối mạng
     */
    public void onNetworkDisconnected() {

        // Only the folder listing task is tracked and cancelled. Copy, move, delete, rename and
        // create tasks are not held by this class.
        if (googleFileTask != null && googleFileTask.isRunning()) {
            googleFileTask.cancel(true);
            isAuthening = false;
        }
    }

    /**
     * synchronized guards the check-and-replace of googleFileTask and isAuthening against
     * concurrent onResume calls.
     */
    public synchronized void onResume() {
        AppLogger.log("GoogleCloudCenter onResume");
        if (googleFileTask != null) {
            //khi có dữ liệu trả về từ google là token không đúng.
            if (googleFileTask.isRequestToken()) {
                ((Activity) mContext).finish();
                googleFileTask = null;
                return;
            }

            // The previous task's dialog is dismissed before any replacement is created, because
            // the reference is overwritten below.
            googleFileTask.dismissDialog();
            // isAuthening stays true from the start of a listing until its onPostExecute runs or it
            // is cancelled, so a resume during a running listing does not start a second one.
            if (!isAuthening) {
                isAuthening = true;
                AppLogger.log("GoogleCloudCenter new googleFileTask");
                // This reloads mFolderId, the folder last passed to getFilesList, from its first
                // page (empty page token). Unlike getFilesList, setShowDialog is not called here.
                googleFileTask = new GoogleListItemsTask(mContext, mFolderId, mCredential, detailsCloudListener) {
                    @Override
                    public void onPostExecute(List<File> dataList) {
                        super.onPostExecute(dataList);
                        GoogleCloudCenter.this.isAuthening = false;
                        AppLogger.log("GoogleCloudCenter finish execute");
                    }
                };
                googleFileTask.execute("");
                AppLogger.log("GoogleCloudCenter start execute");
            }
        }
    }

    /**
     * Rename item
     *
     * @param id      folder id
     * @param newName new foler name
     */
    public void renameItem(String id, String newName) {

        new GoogleRenameItemTask(mContext, id, newName, mCredential, detailsCloudListener).execute();
    }

    /**
     * Start upload file
     *
     * @param folderId : folder parent id
     * @param data     :   intent data
     */
    public void uploadFile(String folderId, Intent data) {

        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload cloudFileUpload = new CloudFileUpload();
        cloudFileUpload.folder_id = folderId;
        // data must carry a Uri, since getData() is dereferenced directly.
        cloudFileUpload.uri = data.getData().toString();
        cloudFileUpload.type = "GOOGLE_DRIVE";
        UDCloudHelper.uploadFileCloud(mContext, cloudFileUpload);
    }

    public void uploadMutliFiles(String folderId, List<String> pathList) {

        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload cloudFileUpload = new CloudFileUpload();
        cloudFileUpload.folder_id = folderId;
        cloudFileUpload.paths = pathList;
        cloudFileUpload.type = "GOOGLE_DRIVE";
        UDCloudHelper.uploadFileCloud(mContext, cloudFileUpload);
    }
}
