package com.valrinor.filemanager.controller.onedrive;

import android.content.Context;
import android.util.Log;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

/**
 *
 * Default OneDrive API callback handler. Logs the error message on failure.
 *
 * @param <T> type of result passed to success(T).
 */
public class DefaultCallback<T> implements ICallback<T> {

    public static final String SUCCESS_MUST_BE_IMPLEMENTED = "Success must be implemented";
    public final Context mContext;

    public DefaultCallback(final Context context) {
        mContext = context;
    }

    @Override
    public void success(final T result) {
    }

    @Override
    public void failure(ClientException error) {
		// A null error is not logged. The log tag is the runtime class's simple name.
		if (error != null) Log.e(this.getClass().getSimpleName(), error.getMessage());
    }
}
