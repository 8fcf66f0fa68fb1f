package com.pririvo.mvp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers, at run time, for the battery broadcasts and hands each one to the listener.
 */
public class BatteryListener {
    public Context mContext;
    public BatteryBroadcastReceiver mReceiver;
    public BatteryStateListener mListener;

    public interface BatteryStateListener {
        void onStateChanged();

        void onStatePowerConnected();

        void onStatePowerDisconnected();

        void onStateOkay();

        void onStateLow();
    }

    public BatteryListener(Context context) {
        mContext = context;
        mReceiver = new BatteryBroadcastReceiver();
    }

    public void register(BatteryStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mContext.registerReceiver(mReceiver, filter);
    }

    public class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener == null || intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    mListener.onStateChanged();
                    break;
                case Intent.ACTION_BATTERY_LOW:
                    mListener.onStateLow();
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    mListener.onStateOkay();
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    mListener.onStatePowerConnected();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    mListener.onStatePowerDisconnected();
                    break;
                default:
                    break;
            }
        }
    }
}
