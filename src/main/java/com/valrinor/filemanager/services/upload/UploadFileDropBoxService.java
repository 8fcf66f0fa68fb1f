/*
 * Uploads either one file named by a URI or a list of local paths into a Dropbox folder,
 * overwriting any file with the same name, on the IntentService worker thread. It follows the same
 * lifecycle as the Box service: onHandleIntent reads the CloudFileUpload and ResultReceiver,
 * registers the cancel and update receivers and runs upload or uploadMultiFile. onDestroy then
 * clears the notification and reports success or failure. The notification always carries progress
 * -1 because no byte counts are tracked. Cancellation sets isCancel and closes the stream
 * currently being sent, so the running upload can no longer read from it.
 */
package com.valrinor.filemanager.services.upload;

import android.annotation.TargetApi;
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

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.UploadFileCallBack;
import com.valrinor.filemanager.controller.dropbox.DropboxClientFactory;
import com.valrinor.filemanager.controller.dropbox.UriHelpers;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class UploadFileDropBoxService extends IntentService {
	public static final String TAG = "UploadFileDropBoxService";

	public Context mContext;
	public DbxClientV2 mDbxClient;
	public String mRemoteFolderPath = "";
	/**
	 * Stream of the file currently being sent, shared with onCancelled so that a cancel broadcast
	 * on the main thread can close it mid-upload.
	 */
	public InputStream mInputStream;
	public Uri mUri;
	public ResultReceiver mResultReceiver;
	public Exception mException;
	public int notification_id = 3333;
	/**
	 * Volatile because the main thread sets it while the worker thread checks it between files.
	 */
	public volatile boolean isCancel = false;
	public CloudFileUpload mCloudFileUpload;
	public UploadFileCallBack mUploadFileCallBack;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The factory's shared client is reused; only when it is null is the client initialised
		// and then fetched again.
		mDbxClient = DropboxClientFactory.getClient();
		if (mDbxClient == null) {
			UDCloudHelper.getInstance().initDropBoxClient(mContext);
			mDbxClient = DropboxClientFactory.getClient();
		}
	}

	@Override
	public void onDestroy() {
		deliverResultToReceiver();
		super.onDestroy();
	}

	public UploadFileDropBoxService() {
		super(TAG);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent.getExtras() != null) {
			mCloudFileUpload = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
			mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
			// Stopping here leaves mException set, so onDestroy reports the missing network as a
			// failure.
			if (!Utils.isNetworkConnect(mContext)) {
				mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
				stopSelf();
				return;
			}
			registerReceiver();

			mRemoteFolderPath = mCloudFileUpload.remote_folder_path;
			mUploadFileCallBack = mCloudFileUpload.uploadFileCallBack;
			// -1 is passed as progress throughout this service; no percentage is ever computed.
			NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);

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
			// Unregistering first prevents duplicate registration when one instance handles
			// several intents; unregistering an absent receiver throws, which unregisterReceiver
			// ignores.
			unregisterReceiver();
			registerReceiver(receiverCancel, new IntentFilter("com.valrinor.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
			registerReceiver(receiverUpdate, new IntentFilter("com.valrinor.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	public void unregisterReceiver() {
		try {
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
				Bundle extras = intent.getExtras();
				if(extras.containsKey("NETWORK_DISCONNECT")){
					// A disconnect requeues the job and stores a network error that onDestroy
					// reports as a failure.
					UDCloudHelper.getInstance().reAddFileUploadCloudToQueue(context, mCloudFileUpload);
					mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
					stopSelf();
				}
				// Redraws the notification with the current file name after another upload is
				// added to the queue.
				if(extras.containsKey("CLOUD_FILE_UPLOAD_ADDED")){
					NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);
				}
			}
		}
	};

	public void disableNotification() {
		try {
			NotificationManagerCompat.from(UploadFileDropBoxService.this).cancel(notification_id);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}
	private void onCancelled() {
		isCancel = true;
		try {
			// If the cancel arrives before any stream has been opened, mInputStream is null; the
			// resulting exception is only logged and the cancel still proceeds.
			mInputStream.close();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		mException = new RuntimeException(mContext.getString(R.string.lbl_cancel_download));
		stopSelf();
	}

	/** Closes the stream of the file just sent, whether its upload succeeded or failed. */
	private void closeInputStream() {
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
		} catch (IOException e) {
			AppLogger.logException(e);
		}
	}

	private void deliverResultToReceiver() {
		disableNotification();
		unregisterReceiver();
		if (mResultReceiver != null) {
			Bundle bundle = new Bundle();
			// Success unless an exception was stored; its message goes under
			// MSG_UP_DOWN_CLOUD_ERROR alongside the CloudFileUpload.
			int mStatus = Constants.SUCCESS_RESULT;
			if (mException != null) {
				bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mException.getMessage());
				mStatus = Constants.FAILURE_RESULT;
			}
			bundle.putSerializable("CLOUD_FILE_UPLOAD", mCloudFileUpload);
			mResultReceiver.send(mStatus, bundle);
		}
	}

	@Deprecated
	public void upload() {
		File mFile;
		mFile = UriHelpers.getFileForUri(mContext, mUri);
		if (mFile == null) {
			mFile = Utils.getFileFromUri(mContext, mUri);
		}

		if (mFile == null) {
			mException = new FileNotFoundException(mContext.getString(R.string.lbl_file_not_found));
			return;
		}
		final String fileName = mFile.getName();
		mCloudFileUpload.file_name = fileName;
		NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);
		try {
			mInputStream = new FileInputStream(mFile);
			// The remote path joins the folder and the name, for example "/Docs" and "a.pdf" give
			// "/Docs/a.pdf"; OVERWRITE replaces any existing file at that path.
			mDbxClient.files().uploadBuilder(mRemoteFolderPath + "/" + fileName)
					.withMode(WriteMode.OVERWRITE)
					.uploadAndFinish(mInputStream);
		} catch (DbxException | IOException e) {
			mException = e;
		} finally {
			closeInputStream();
		}
	}

	public void uploadMultiFile() {
		List<String> paths = mCloudFileUpload.paths;
		// A null or empty list returns at once, so no notification is shown and the upload counts
		// as a success.
		if (paths == null || paths.size() == 0) {
			return;
		}
		for (String path : mCloudFileUpload.paths) {
			// Cancel is checked before each file; the file already in flight is stopped only by
			// onCancelled closing its stream.
			if (isCancel) {
				break;
			}
			try {
				File fileUpload = new File(path);
				final String fileName = fileUpload.getName();
				mCloudFileUpload.file_name = fileName;
				// The notification is refreshed per file so that it names the file currently being
				// sent.
				NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);
				try {
					mInputStream = new FileInputStream(fileUpload);
					mDbxClient.files().uploadBuilder(mRemoteFolderPath + "/" + fileName)
							.withMode(WriteMode.OVERWRITE)
							.uploadAndFinish(mInputStream);
				} catch (DbxException | IOException e) {
					// Dropbox and I/O errors are recorded without logging, and the loop continues
					// with the next path; the last failure wins.
					mException = e;
				} finally {
					closeInputStream();
				}
			} catch (Exception e) {
				mException = e;
				AppLogger.logException(e);
			}
		}
	}

}
