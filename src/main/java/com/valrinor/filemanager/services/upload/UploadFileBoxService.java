/*
 * Uploads either one file named by a URI or a list of local paths to a Box folder, on the
 * IntentService worker thread, while showing an uploading notification with percent progress.
 * onHandleIntent reads the CloudFileUpload and ResultReceiver from the intent extras, registers
 * the cancel and update broadcast receivers, then runs upload or uploadMultiFile. Failures and
 * cancellation are stored in mException instead of being thrown. onDestroy clears the
 * notification, unregisters the receivers and reports success or failure to the receiver. If the
 * network is gone once the upload returns, the job is put back on the queue.
 */
package com.valrinor.filemanager.services.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.UploadFileCallBack;
import com.valrinor.filemanager.controller.dropbox.UriHelpers;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadFileBoxService extends IntentService {
	public static final String TAG = "UploadFileBoxService";

	public Context mContext;
	public String mFolderId = "";
	public Uri mUri;
	public ResultReceiver mResultReceiver;
	public Exception mException;
	public int notification_id = 4444;
	/**
	 * Highest percent shown so far; it only ever rises, so the notification is refreshed once per
	 * new whole percent rather than on every callback.
	 */
	public int progress = 0;
	/**
	 * Volatile because the cancel broadcast sets it on the main thread while the upload reads it
	 * on the worker thread.
	 */
	public volatile boolean isCancel = false;
	public CloudFileUpload mCloudFileUpload;
	public UploadFileCallBack mUploadFileCallBack;
	public BoxApiFile mBoxApiFile;

	public UploadFileBoxService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Configuration runs before the session is built; the resulting BoxApiFile is shared by
		// every intent this instance handles.
		UDCloudHelper.getInstance().configureBoxClient();
		final BoxSession session = new BoxSession(mContext);
		mBoxApiFile = new BoxApiFile(session);
	}

	@Override
	public void onDestroy() {
		// Reporting happens here, so the receiver hears exactly one outcome when the service
		// stops, whether stopSelf ended it early or the intent queue finished.
		deliverResultToReceiver();
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent.getExtras() != null) {
			mCloudFileUpload = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
			mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
			// The early stopSelf leaves mException set, so onDestroy reports the network error as
			// a failure.
			if (!Utils.isNetworkConnect(mContext)) {
				mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
				stopSelf();
				return;
			}
			// Receivers are registered before the blocking send so that cancel and disconnect
			// broadcasts can reach the service during the upload.
			registerReceiver();

			mFolderId = mCloudFileUpload.folder_id;
			mUploadFileCallBack = mCloudFileUpload.uploadFileCallBack;
			NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, 0);

			// A non-null paths list selects the multi-file path; otherwise the single uri string
			// is parsed and uploaded.
			if (mCloudFileUpload.paths != null) {
				uploadMultiFile();
			} else {
				mUri = Uri.parse(mCloudFileUpload.uri);
				upload();
			}

			// Connection lost during upload: queue the upload again
			if (!Utils.isNetworkConnect(mContext)) {
				UDCloudHelper.getInstance().reAddFileUploadCloudToQueue(mContext, mCloudFileUpload);
				return;
			}
		}else{
			mException = new RuntimeException(mContext.getString(R.string.txt_upload_failed));
			stopSelf();
		}
	}

	public void registerReceiver() {
		try {
			// Unregistering first keeps a second intent handled by the same instance from
			// registering the receivers twice.
			unregisterReceiver();
			registerReceiver(receiverCancel, new IntentFilter("com.valrinor.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
			registerReceiver(receiverUpdate, new IntentFilter("com.valrinor.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	public void unregisterReceiver() {
		try {
			// Unregistering a receiver that was never registered throws, so each call is guarded
			// on its own and the failure is ignored.
			unregisterReceiver(receiverCancel);
		} catch (Exception e) {}
		try {
			unregisterReceiver(receiverUpdate);
		} catch (Exception e) {}
	}

	public BroadcastReceiver receiverCancel = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCancelled();
		}
	};

	public BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null) {
				if (intent.getExtras().containsKey("NETWORK_DISCONNECT")) {
					// On a disconnect broadcast the job is queued again and the stored network
					// error makes onDestroy report a failure.
					UDCloudHelper.getInstance().reAddFileUploadCloudToQueue(context, mCloudFileUpload);
					mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
					stopSelf();
				}
			}
		}
	};

	public void disableNotification() {
		try {
			NotificationManagerCompat.from(UploadFileBoxService.this).cancel(notification_id);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}
	private void onCancelled() {
		isCancel = true;
		mException = new RuntimeException(mContext.getString(R.string.lbl_cancel_download));
		stopSelf();
	}

	private void publishProgress(int progress) {
		NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, progress);
	}

	private void deliverResultToReceiver() {
		disableNotification();
		unregisterReceiver();
		if (mResultReceiver != null) {
			Bundle bundle = new Bundle();
			// Success unless any step stored an exception; its message travels under
			// MSG_UP_DOWN_CLOUD_ERROR with the CloudFileUpload.
			int mStatus = Constants.SUCCESS_RESULT;
			if (mException != null) {
				bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mException.getMessage());
				mStatus = Constants.FAILURE_RESULT;
			}
			bundle.putSerializable("CLOUD_FILE_UPLOAD", mCloudFileUpload);
			mResultReceiver.send(mStatus, bundle);
		}
	}

	public void upload() {
		try {
			final int version = Build.VERSION.SDK_INT;
			File mFile;
			// Two resolvers are tried in turn; if both return null, nothing is sent and a
			// not-found error is recorded.
			mFile = UriHelpers.getFileForUri(mContext, mUri);
			if (mFile == null) {
				mFile = Utils.getFileFromUri(mContext, mUri);
			}

			if (mFile == null) {
				mException = new FileNotFoundException(mContext.getString(R.string.lbl_file_not_found));
				return;
			}
			final String fileName = mFile.getName();
			// Written into the shared model so the notification and the returned CloudFileUpload
			// carry the real file name.
			mCloudFileUpload.file_name = fileName;
			publishProgress(0);
			BoxRequestsFile.UploadFile uploadFileRequest = mBoxApiFile.getUploadRequest(mFile, mFolderId)
					.setFileName(fileName)
					.setProgressListener(new ProgressListener() {
						@Override
						public void onProgressChanged(long numBytes, long totalBytes) {
							if (isCancel) {
								// Thrown from the write path so the running request stops sending.
								throw new RuntimeException(mContext.getString(R.string.lbl_cancel_download));
							}
							// The product is computed in long, so large files do not overflow; for
							// example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
							int progressNew = (int) (numBytes * 100 / totalBytes);
							if (progressNew > progress) {
								progress = progressNew;
								publishProgress(progress);
							}
						}
					});
			uploadFileRequest.send();
		} catch (Exception e) {
			// A cancel surfaces here as the listener's exception; skipping it keeps the cancel
			// message that onCancelled already stored.
			if (!isCancel) {
				mException = e;
			}
			AppLogger.logException(e);
		}
	}

	public void uploadMultiFile() {
		publishProgress(0);
		// No byte progress is shown here. Cancel is checked only between files, a failure on one
		// path does not stop the rest, and the last error overwrites earlier ones.
		for (String path : mCloudFileUpload.paths) {
			if (isCancel) {
				break;
			}
			try {
				File fileUpload = new File(path);
				final String fileName = fileUpload.getName();
				mCloudFileUpload.file_name = fileName;
				mBoxApiFile.getUploadRequest(fileUpload, mFolderId).setFileName(fileName).send();
			} catch (Exception e) {
				mException = e;
				AppLogger.logException(e);
			}
		}
	}

}
