/*
 * Broadcast receiver registered at runtime for the system minute-tick broadcast; on each tick it
 * asks the ticker manager to check its tasks.
 */
package com.common.lib.ticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeTickerReceiver extends BroadcastReceiver {
	public static final String TAG = TimeTickerReceiver.class.getSimpleName();
	public static boolean sInit = false;
	
	public static void init(Context context) {
		// The flag is double-checked under the class lock so that only one receiver is registered.
		// If registration throws, sInit stays false and a later init call tries again.
		if(!sInit) {
			synchronized (TimeTickerReceiver.class) {
				if(!sInit) {
					try {
						context.registerReceiver(new TimeTickerReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
						sInit = true;
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TimeTickerManager.getInstance().check();
	}

}
