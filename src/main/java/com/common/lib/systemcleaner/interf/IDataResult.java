/*
 * Receives an asynchronous result as onSuccess or onError, followed by onComplete.
 */
package com.common.lib.systemcleaner.interf;

import android.content.Context;

public interface IDataResult<T> {

    public void onSuccess(Context context, T iResult);

    public void onError(Context context, int errorCode, String msg);

    public void onComplete(Context context);
}
