/*
 * Keeps one process-wide interstitial ad, preloads it, and shows it no more often than a remotely
 * configured interval. getInstance(Context) creates the singleton lazily, and getInstance() only
 * returns what already exists. initAd reuses an ad that is loading or loaded, and otherwise builds
 * and starts loading a new one. Whenever a check in showAd fails, the listener's onAdClose runs at
 * once; after a shown ad closes, onAdClose and then onPreloadAd run, so the caller can continue
 * and request the next ad.
 */
package com.valrinor.filemanager.ads;

import android.content.Context;

import com.pririvo.CleanApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valrinor.filemanager.BuildConfig;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.config.RemoteUtils;

public class InterstitialAdManager {

    public Context mContext;

    /**
     * Minimum gap between interstitials, in milliseconds; the 15000 default is replaced by the
     * remote value in the constructor.
     */
    public long timestampShowAd = 15000;
    /**
     * This is static and shared by all instances; it starts at 0, so the first time check passes.
     */
    public static long lastTimeShowAd;
    public InterstitialAdListener mListener;
    public InterstitialAd interstitialAd;

    public static InterstitialAdManager mInstances;

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static InterstitialAdManager getInstance() {
        return mInstances;
    }

    public static InterstitialAdManager getInstance(Context context) {
        // The lock is taken only while no instance exists, and the inner check stops two threads
        // from each creating one.
        if (mInstances == null) {
            synchronized (InterstitialAdManager.class) {
                if (mInstances == null) {
                    // The first caller's context is kept for the singleton's lifetime, and
                    // contexts from later calls are ignored.
                    mInstances = new InterstitialAdManager(context);
                }
            }
        }
        return mInstances;
    }

    public InterstitialAdManager(Context context) {
        this.mContext = context;
        timestampShowAd = RemoteUtils.getRemoteTimeShowAd();
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public interface InterstitialAdListener {
        void onAdClose();

        void onPreloadAd();
    }

    public void preloadAd() {
        initAd();
    }

    public void initAd() {
        if (mContext == null) {
            return;
        }
        // BuildConfig.TEST_AD picks the test unit resource instead of the in-app one.
        String ID = BuildConfig.TEST_AD ?
                mContext.getString(R.string.interstitial_test_id) :
                mContext.getString(R.string.ad_interstitial_in_app);

        // While the held ad is loading or loaded it is kept; otherwise it is replaced with a new
        // one that starts loading.
        if (interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded())) {
            return;
        }
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(ID);
        interstitialAd.setImmersiveMode(true);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only the listener from the latest showAd is notified, with onAdClose before
                // onPreloadAd.
                if (mListener != null) {
                    mListener.onAdClose();
                    mListener.onPreloadAd();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        interstitialAd.loadAd(getAdRequest());
    }

    public void showAd(InterstitialAdListener listener) {
        this.mListener = listener;
        // Each failed check calls onAdClose immediately, so the caller continues as if an ad had
        // closed.
        if (!checkTimeToShowAd()) {
            if (mListener != null) {
                mListener.onAdClose();
            }
            return;
        }
        if (interstitialAd == null) {
            if (mListener != null) {
                mListener.onAdClose();
            }
            return;
        }
        if (!interstitialAd.isLoaded()) {
            if (mListener != null) {
                mListener.onAdClose();
            }
            return;
        }
        // No ad is shown unless the application reports itself in the foreground.
        if (!CleanApplication.getInstance().isAppForeground()) {
            if (mListener != null) {
                mListener.onAdClose();
            }
            return;
        }
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.show();
            // The timestamp is set only when show is actually called, so skipped attempts do not
            // restart the interval.
            lastTimeShowAd = System.currentTimeMillis();
        }
    }

    private boolean checkTimeToShowAd() {
        long currentTime = System.currentTimeMillis();
        // Example: with timestampShowAd at 15000, last shown at 100,000 and now 110,000, the gap
        // of 10,000 is under 15,000, so this returns false.
        if (currentTime - lastTimeShowAd < timestampShowAd) {
            return false;
        }
        return true;
    }

}
