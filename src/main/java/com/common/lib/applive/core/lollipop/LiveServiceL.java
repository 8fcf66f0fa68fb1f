/*
 * Started service for the lollipop path: onCreate starts the KeepLiveManager checks of the active
 * AppLiveManagerL, and the static starter launches it by explicit intent.
 */
package com.common.lib.applive.core.lollipop;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.common.lib.applive.AppLiveManager;
import com.common.lib.applive.service.abs.AbsFrontService;
import com.common.lib.applive.service.abs.AbsInnerService;

public class LiveServiceL extends AbsFrontService {

    public static void startService(Context context) {
        try {
            Intent intent = new Intent(context, LiveServiceL.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class InnerService extends AbsInnerService {

    }

    @Override
    public Class<? extends AbsInnerService> getInnerService() {
        return InnerService.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLiveManager manager = AppLiveManager.getInstance();
        // The cast is guarded, so the service skips starting checks when another manager variant
        // is the active instance.
        if (manager instanceof AppLiveManagerL) {
            ((AppLiveManagerL) manager).getKeepLiveManager().startCheck();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
