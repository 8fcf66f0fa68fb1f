/*
 * Checks SoldeDor.init's licence check: first against a local HTTP server that refuses the key,
 * and then offline, where the stored refusal is read back. The init helper clears error, calls
 * SoldeDor.init with a callback that stores either outcome, and idles the main looper for up to 10
 * s until one of the callbacks has run.
 */
package com.soldedor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soldedor.standin.LicenceServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SoldeDorTest {

    private String error;
    private Clean clean;

    private void init(Context context) throws InterruptedException {
        error = null;
        SoldeDor.init(context, new CheckSdkCallback() {
            @Override
            public void onSuccess(Clean cleanMaster) {
                clean = cleanMaster;
            }

            @Override
            public void onError(String message) {
                error = message;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (error == null && clean == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void licenceServerRefusesAndTheRefusalHoldsOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the first init goes online to the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HttpServer server = LicenceServer.start(0);
        // Set before init so that the check is sent to the server started just above on a free
        // port.
        System.setProperty("soldedor.verifyUrl", LicenceServer.verifyUrl(server));
        try {
            init(context);
        } finally {
            server.stop(0);
        }
        assertEquals("Api key is invalid", error);
        // The refusal is stored as 403 under a key built from the app's package name; the offline
        // init below reads it back.
        assertEquals(403, context.getSharedPreferences("trustlook_clean_cache_sdk_shared_pref", 0)
                .getInt("api_key_is_valid_" + context.getPackageName(), 0));

        // offline, the stored refusal is read back
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, init answers from the stored 403 instead of asking the server,
        // and onSuccess never runs.
        init(context);
        assertEquals("http forbidden", error);
        assertNull(clean);
    }
}
