/*
 * Runnable that calls SafeWifiClient.update on a Handler, first 1 ms after construction, then
 * every 5000 ms while scheduled stays true.
 */
package com.zalrovex.wifiscan;

import android.os.Handler;

public final class WifiScanTask implements Runnable {

    public final SafeWifiClient client;

    public final Handler handler;

    public boolean scheduled;

    public WifiScanTask(SafeWifiClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
        schedule(1);
    }

    private void schedule(int delayMillis) {
        cancel();
        handler.postDelayed(this, delayMillis);
        this.scheduled = true;
    }

    public final void cancel() {
        handler.removeCallbacks(this);
        this.scheduled = false;
    }

    @Override
    public final void run() {
        client.update();
        // cancel clears scheduled, so a stop made during update, on this same thread, prevents the
        // repost.
        if (scheduled) {
            schedule(5000);
        }
    }
}
