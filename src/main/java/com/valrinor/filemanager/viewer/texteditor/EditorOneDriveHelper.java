/*
 * Uploads a text file that has already been saved locally to OneDrive, reporting the result to a
 * caller-supplied listener. The outer helper only fetches the shared client from the UDCloudHelper
 * singleton. Two nested uploaders take that client, cloud names or ids and the local path, and
 * each either overwrites an existing item or creates one under a parent folder. The calls must run
 * in order: construct, then setFileListener, then start. start shows a blocking progress dialog
 * and sends the upload, and the callback dismisses the dialog, shows a toast and notifies the
 * listener.
 */
package com.valrinor.filemanager.viewer.texteditor;

import android.app.Activity;
import android.app.ProgressDialog;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.models.CloudActionMessageObject;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.Utils;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

/**
 * Keeps the OneDrive client it fetched during construction, so callers can hand it to the nested
 * uploaders.
 */
public class EditorOneDriveHelper {

    public Activity activity;
    public IOneDriveClient mOneDriveClient;

    public EditorOneDriveHelper(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * Reads whatever client the UDCloudHelper singleton holds at this moment; it is not refreshed
     * later.
     */
    private void init() {
        mOneDriveClient = UDCloudHelper.getInstance().getIOneDriveClient();
    }

    /**
     * For each upload, exactly one of these is called, after the dialog has been dismissed and the
     * toast has been shown.
     */
    public interface FileListener {
        public void success(CloudActionMessageObject object);

        public void fail(CloudActionMessageObject object);
    }

    /**
     * Overwrites the content of an existing OneDrive item addressed by its id (cloudPathId).
     */
    public static class EditFileInOneDrive {

        public Activity activity;
        public FileListener fileListener;
        public IOneDriveClient mOneDriveClient;
        /**
         * Created in start and dismissed in the callbacks, so a callback can only run safely after
         * start has run.
         */
        public ProgressDialog dialog;
        public String cloudFileName;
        public String cloudPathId;
        public String path;

        public EditFileInOneDrive(Activity activity, IOneDriveClient client, String cloudFileName, String cloudPathId, String path) {
            this.activity = activity;
            this.mOneDriveClient = client;
            this.cloudFileName = cloudFileName;
            this.cloudPathId = cloudPathId;
            this.path = path;
        }

        /**
         * Progress is ignored. Both outcomes dismiss the dialog first, so the non-cancelable
         * dialog never outlives the request.
         */
        public IProgressCallback iProgressCallback = new IProgressCallback<Item>() {
            @Override
            public void progress(final long current, final long max) {
            }

            @Override
            public void success(final Item item) {
                dialog.dismiss();
                CloudActionMessageObject object = new CloudActionMessageObject();
                // Reports the id of the item the service returns, so the caller learns which item
                // now holds the content.
                object.success(true).message(activity.getString(R.string.message_save_file_success)).id(item.id);
                CommonUtils.AppUtils.toast(activity, object.getMessage());
                fileListener.success(object);
            }

            @Override
            public void failure(final ClientException ex) {
                dialog.dismiss();
                CloudActionMessageObject object = new CloudActionMessageObject();
                // The failure message depends on connectivity at the moment of failure, not on the
                // exception, which is never inspected.
                if (!Utils.isNetworkConnect(activity)) {
                    object.success(false).message(activity.getString(R.string.txt_network_not_found));
                } else {
                    object.success(false).message(activity.getString(R.string.message_save_to_file_failed));
                }
                CommonUtils.AppUtils.toast(activity, object.getMessage());
                // fileListener is called without a null check, so setFileListener must be called
                // before start.
                fileListener.fail(object);
            }
        };

        public void setFileListener(FileListener fileListener) {
            this.fileListener = fileListener;
        }

        /**
         * The dialog is shown before the request is built, so the user cannot interact while the
         * upload runs.
         */
        public void start() {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.message_saving_file));
            dialog.setCancelable(false);
            dialog.show();
            // The whole local file is read into memory as one byte array and sent as the new
            // content of the item with id cloudPathId.
            mOneDriveClient.getDrive().getItems(cloudPathId).getContent().buildRequest()
                    .put(FileNameUtils.readFileToBytes(path), iProgressCallback);
        }
    }

    /**
     * Creates a file in OneDrive by putting content under a parent folder id and a file name. The
     * id in the success result belongs to the new item.
     */
    public static class CreateNewFileInOneDrive {

        public Activity activity;
        public FileListener fileListener;
        public IOneDriveClient mOneDriveClient;
        public ProgressDialog dialog;
        public String cloudFileName;
        public String cloudParentPathId;
        public String path;

        public CreateNewFileInOneDrive(Activity activity, IOneDriveClient client, String cloudFileName, String cloudParentPathId, String path) {
            this.activity = activity;
            this.mOneDriveClient = client;
            this.cloudFileName = cloudFileName;
            this.cloudParentPathId = cloudParentPathId;
            this.path = path;
        }

        public IProgressCallback iProgressCallback = new IProgressCallback<Item>() {
            @Override
            public void progress(final long current, final long max) {
            }

            @Override
            public void success(final Item item) {
                dialog.dismiss();
                CloudActionMessageObject object = new CloudActionMessageObject();
                object.success(true).message(activity.getString(R.string.message_save_file_success)).id(item.id);
                CommonUtils.AppUtils.toast(activity, object.getMessage());
                fileListener.success(object);
            }

            @Override
            public void failure(final ClientException ex) {
                dialog.dismiss();
                CloudActionMessageObject object = new CloudActionMessageObject();
                if (!Utils.isNetworkConnect(activity)) {
                    object.success(false).message(activity.getString(R.string.txt_network_not_found));
                } else {
                    object.success(false).message(activity.getString(R.string.message_save_to_file_failed));
                }
                CommonUtils.AppUtils.toast(activity, object.getMessage());
                fileListener.fail(object);
            }
        };

        public void setFileListener(FileListener fileListener) {
            this.fileListener = fileListener;
        }

        public void start() {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.message_saving_file));
            dialog.setCancelable(false);
            dialog.show();
            // The target is addressed as the children of cloudParentPathId, selected by passing
            // cloudFileName to byId. For example, parent "P" and name "notes.txt" put the bytes at
            // the child "notes.txt" of P.
            mOneDriveClient.getDrive().getItems(cloudParentPathId).getChildren()
                    .byId(cloudFileName).getContent().buildRequest().put(FileNameUtils.readFileToBytes(path), iProgressCallback);
        }
    }
}
