package com.common.lib.applive.core.kitkat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.common.lib.applive.core.KeepLiveManager;

/**
 * Service that carries the KitKat manager's calls: action 0 starts the checks, 1 adds services,
 * 2 removes them, 4 runs a check pass.
 */
public class LiveServiceK extends Service {

    public static final String EXTRA_ACTION = "live_action";
    public static final String EXTRA_SERVICES = "live_services";

    public static void startService(Context context, int action, String[] services) {
        try {
            Intent intent = new Intent(context, LiveServiceK.class);
            intent.putExtra(EXTRA_ACTION, action);
            intent.putExtra(EXTRA_SERVICES, services);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepLiveManager keepLiveManager = AppLiveManagerK.getKeepLiveManager(this);
        if (intent != null) {
            String[] services = intent.getStringArrayExtra(EXTRA_SERVICES);
            switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
                case 1:
                    keepLiveManager.addService(services);
                    keepLiveManager.sendCheckService();
                    break;
                case 2:
                    keepLiveManager.removeService(services);
                    break;
                case 4:
                    keepLiveManager.sendCheckService();
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
