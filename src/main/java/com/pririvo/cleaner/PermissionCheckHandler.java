/*
 * Polls every 200 ms for one of two permissions, chosen by message code, until the system reports
 * it granted. On success it posts a PermissionActivityBackEvent and cancels further polls of that
 * code. After another 200 ms it starts CleanMasterAccessbilityService, with action "4" for
 * accessibility or "5" for overlay. A failed check reschedules itself, so polling goes on until
 * the permission is granted or the owner removes the messages, as StepCheckPermissionDialog does
 * on dismiss.
 */
package com.pririvo.cleaner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.locker.PermissionActivityBackEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Polls until the accessibility or overlay permission is granted, then notifies the service.
 */
public class PermissionCheckHandler extends Handler {

    /**
     * Used both for the permission checks and to start the service, and kept for as long as
     * messages are pending.
     */
    public Context mContext;

    /**
     * These codes equal the request codes the steps use: 1002 for accessibility settings and 1001
     * for the overlay request.
     */
    public static final int CHECK_PERMISSION_ACCES = 1002;
    public static final int CHECK_PERMISSION_OVELAY = 1001;

    public PermissionCheckHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == CHECK_PERMISSION_ACCES) {
            if (SystemUtils.isAccessibilitySettingsOn(mContext)) {
                Log.d("xzq", "无障碍授予成功: ");
                EventBus.getDefault().post(new PermissionActivityBackEvent());
                // Dropping queued checks of this code keeps a duplicate message from starting the
                // service a second time.
                removeMessages(CHECK_PERMISSION_ACCES);
                final Intent startIntent = new Intent(mContext, CleanMasterAccessbilityService.class);
                startIntent.setAction("4");
                // Posted as a Runnable, so the removeMessages calls for the two codes do not
                // cancel this delayed service start.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startService(startIntent);
                    }
                }, 200);
            } else {
                // Not granted yet: check again in 200 ms; the number of retries has no cap.
                sendEmptyMessageDelayed(CHECK_PERMISSION_ACCES, 200);
            }
        } else if (msg.what == CHECK_PERMISSION_OVELAY) {
            if (SystemUtils.isOverlayOn(mContext)) {
                Log.d("xzq", "悬浮窗权限授予成功: ");
                EventBus.getDefault().post(new PermissionActivityBackEvent());
                removeMessages(CHECK_PERMISSION_OVELAY);
                final Intent startIntent = new Intent(mContext, CleanMasterAccessbilityService.class);
                startIntent.setAction("5");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startService(startIntent);
                    }
                }, 200);
            } else {
                // Same retry for the overlay check, every 200 ms until granted or removed.
                sendEmptyMessageDelayed(CHECK_PERMISSION_OVELAY, 200);
            }
        }
    }
}
