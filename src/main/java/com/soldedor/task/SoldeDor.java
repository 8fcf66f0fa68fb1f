/*
 * Checks the API key on a background thread and hands a JunkCleanManager to the caller's
 * CheckSdkCallback. A ScanListener adapts the checker's two notifications: onStart yields a new
 * manager, and onPathScanned passes its string to onError. The check starts from a status code
 * saved by an earlier verification.
 */
package com.soldedor.task;

import android.content.Context;
import android.util.Log;

import com.soldedor.base.ScanListener;
import com.soldedor.tools.ApiKeyChecker;

public class SoldeDor {
	/**
	 *
	 * @param context 不能为null
	 * @param checkSdkCallback 不能为null
	 */
	public static void init(final Context context, final CheckSdkCallback checkSdkCallback) {
		final ApiKeyChecker apiKeyChecker= new ApiKeyChecker(context);
		apiKeyChecker.callback = new ScanListener() {
			@Override
			public void onStart() {
				// If context is null, onStart does nothing, so the caller gets neither callback.
				if (context!=null) {
					checkSdkCallback.onSuccess(new JunkCleanManager(context));
					return;
				}

			}

			@Override
			public void onPathScanned(String pkg) {
				checkSdkCallback.onError(pkg);
			}
		};
		new Thread(new Runnable() {
			@Override
			public final void run() {
				//上次验证保存的状态码
				int statusCode = apiKeyChecker.context.getSharedPreferences("trustlook_clean_cache_sdk_shared_pref", 0)
						.getInt(ApiKeyChecker.apiKeyStatusKey, 404);
				// The default 404 means no saved result. A saved 200 is accepted without network.
				// Otherwise, when online, the key is verified again. When offline, only a saved
				// 403 is rejected, and any other code is accepted.
				if (statusCode == 200) {
					Log.d(ApiKeyChecker.LOG_TAG, "################Verify SUCCESS");
					ApiKeyChecker.reportValidity(apiKeyChecker, true);
				} else if (ApiKeyChecker.isNetworkAvailable(apiKeyChecker.context)) {
					Log.d(ApiKeyChecker.LOG_TAG, "################ Now start to verify api key");
					try {
						ApiKeyChecker.reportValidity(apiKeyChecker, ApiKeyChecker.verifyApiKey(apiKeyChecker.context));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (statusCode == 403) {
					apiKeyChecker.postResult("http forbidden");
				} else {
					Log.d(ApiKeyChecker.LOG_TAG, "################ No network and status code is not 403 ");
					ApiKeyChecker.reportValidity(apiKeyChecker, true);
				}
			}
		}).start();
	}
}
