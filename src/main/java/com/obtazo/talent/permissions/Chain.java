package com.obtazo.talent.permissions;

import android.os.Bundle;

/**
 * The state of one request as it runs: its permissions, flags and UI bundles (copied from the
 * builder), and how many times it was asked and how many rationales were shown.
 */
public final class Chain {

    public final String[] mPermissions;
    public final int mFlag;
    public final int mMaxRetryCount;
    public final int mMaxShowRationCount;
    public final Bundle mRationaleBundle;
    public final Bundle mGuideBundle;
    // Requests made so far (each system request, settings page or cancel counts one).
    public int mCalls = 0;
    // Rationale panels shown so far.
    public int mRationaleCount = 0;

    public Chain(Request.Builder builder) {
        mPermissions = builder.getRequestPermissions();
        mFlag = builder.getFlags();
        mMaxRetryCount = builder.getMaxRetryCount();
        mMaxShowRationCount = builder.getMaxRationaleCount();
        mRationaleBundle = builder.getRationaleBundle();
        mGuideBundle = builder.getGuideBundle();
    }

    public int getFlag() {
        return mFlag;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public int getCalls() {
        return mCalls;
    }

    public void call() {
        ++mCalls;
    }

    /**
     * The first call is not a retry, so with maxRetryCount 1 the permissions are asked twice.
     */
    public boolean isMaxCalls() {
        return mCalls > mMaxRetryCount;
    }

    public void rationale() {
        ++mRationaleCount;
    }

    /**
     * A rationale may be shown only in {@link Request#FLAG_RATIONAL_AUTO_MODE}, and at most
     * maxRationCount times.
     */
    public boolean isAccessRationale() {
        return (mFlag & Request.FLAG_RATIONAL_AUTO_MODE) != 0 && mRationaleCount < mMaxShowRationCount;
    }

    public Bundle getRationaleBundle() {
        return mRationaleBundle;
    }

    public Bundle getGuideBundle() {
        return mGuideBundle;
    }
}
