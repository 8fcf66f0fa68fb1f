/*
 * Receives the SDK init result: a ready Clean instance, or an error string.
 */
package com.soldedor.task;

public interface CheckSdkCallback {
    void onSuccess(Clean cleanMaster);

    void onError(String pkg);
}
