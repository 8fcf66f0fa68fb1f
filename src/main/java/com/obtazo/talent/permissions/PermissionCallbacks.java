package com.obtazo.talent.permissions;

import com.obtazo.talent.permissions.proto.PermissionObserver;

/**
 * The callback of a {@link Request}: granted and denied lists from {@link PermissionObserver},
 * then one onFinishPermissionRequest with the finish reason (1 granted, 2 denied, 3 denied
 * forever, 4 thrown, 5 dismissed).
 */
public abstract class PermissionCallbacks implements PermissionObserver {

    public void onFinishPermissionRequest(int finishReason) {
    }
}
