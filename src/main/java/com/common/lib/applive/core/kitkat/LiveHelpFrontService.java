/*
 * Foreground service registered by AppLiveManagerK that hands its nested InnerService class to the
 * AbsFrontService base and returns null from onBind, so it is only ever started, never bound.
 */
package com.common.lib.applive.core.kitkat;

import android.content.Intent;
import android.os.IBinder;

import com.common.lib.applive.service.abs.AbsFrontService;
import com.common.lib.applive.service.abs.AbsInnerService;

public class LiveHelpFrontService extends AbsFrontService {

    public static class InnerService extends AbsInnerService {
    }

    @Override
    public Class<? extends AbsInnerService> getInnerService() {
        return InnerService.class;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
