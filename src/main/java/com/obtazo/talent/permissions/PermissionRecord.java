/*
 * Runs queued permission requests for one host screen, one at a time. saveRequest adds a Request
 * to the queue, and mayRequestNextPermissions starts the next one only while the host is attached
 * and no request is active. The active chain and its callbacks stay in fields until finishRequest
 * reports a reason, clears them and starts the next request. Each chain goes to a rationale panel,
 * the subclass's requestPermissions, a feature scheduler or a settings page, and its result comes
 * back through onRequestPermissionsResult or onActivityResult. onAttach supplies the Activity that
 * every dispatch needs, and onDetach ends the active request and every queued one with reason 5.
 */
package com.obtazo.talent.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obtazo.talent.permissions.impls.checkers.ExecPermissionChecker;
import com.obtazo.talent.permissions.impls.intents.PermissionsPage;
import com.obtazo.talent.permissions.impls.schdulers.ContextScheduler;
import com.obtazo.talent.permissions.proto.FeaturePermissionScheduler;
import com.obtazo.talent.permissions.proto.OSCheckerProxy;
import com.obtazo.talent.permissions.proto.PermissionDispatcher;
import com.obtazo.talent.permissions.proto.SettingsBoost;
import com.obtazo.talent.permissions.proto.Starter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * The host drives this object through onAttach, onDetach, onActivityResult and
 * onRequestPermissionsResult. Until onAttach runs, mAttached stays false and nothing is
 * dispatched.
 */
public abstract class PermissionRecord implements PermissionDispatcher, SettingsBoost {

    /**
     * RequestFeature Code
     */
    public static final int RC_FEATURE = 9633;
    /**
     * RequestSettings Code
     */
    public static final int DEFAULT_SETTINGS_REQ_CODE = 9634;
    /**
     * Activity Context.
     */
    public Activity mActivity;
    /**
     * Does attached to Activity Or Fragment.
     */
    public boolean mAttached = false;
    /**
     * Does request code has been used.
     */
    public boolean mHasRequesting = false;
    /**
     * Wraps Activity Or Fragment Context.
     */
    public final Starter mStarter;
    /**
     * Pending Queue.
     */
    public final Queue<Request> mPendingQueues;
    /**
     * Current Chain.
     */
    public Chain mRequestChain;
    /**
     * Current Callback;
     */
    public PermissionCallbacks mRequestCallbacks;
    /**
     * Rationale Callback;
     */
    public RationaleCallbacks mRationCallbacks;

    /**
     * Uses an ArrayDeque, and ArrayDeque.offer rejects null, so saveRequest(null) throws with this
     * constructor.
     */
    public PermissionRecord(Starter starter) {
        this.mStarter = starter;
        this.mPendingQueues = new ArrayDeque<>();
    }

    /**
     * Takes a caller-supplied queue. moveToNext skips any null entries or entries without a chain
     * that this queue yields.
     */
    public PermissionRecord(Queue<Request> pendingQueues, Starter starter) {
        this.mPendingQueues = pendingQueues;
        this.mStarter = starter;
    }

    /**
     * onRequestPermissions
     */
    private void handleChainPermissions(Chain chain) {
        // The rationale panel receives this object as its dispatcher. Otherwise the request goes
        // straight out with acceptCallback false, because no rationale was shown that could be
        // accepted.
        if (shouldShowRationaleBySettings(chain)) {
            PermissionsDog.getDefault().showRationalPage(mActivity, this, chain);
        } else {
            dispatchRequestPermission(chain, false);
        }
    }

    /**
     * Finish Current Request
     * (1: granted, 2: denied, 3: denied forever, 4: throwable, 5: dismissed)
     *
     * @param finishReason REASON
     */
    private void finishRequest(int finishReason) {
        // Callbacks run before the release so they still see this request. The release must come
        // before mayRequestNextPermissions, because that method only proceeds once mHasRequesting
        // is false.
        if (mRequestCallbacks != null) {
            mRequestCallbacks.onFinishPermissionRequest(finishReason);
        }
        releaseCurrentRequest();
        mayRequestNextPermissions();
    }

    /**
     * Ignores any system result and queries each permission's current state, then classifies them
     * with the static onRequestPermissionsResult. It returns 1, 2 or 3, or 5 when no callbacks are
     * set. For example, with two permissions where one is held and the other is refused with
     * rationale still allowed, the result is 2.
     */
    private int makeSurePermissionResult(Chain chain) {
        final String[] permissions = chain.getPermissions();
        final int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = OSCheckerProxy.Factory.checkSelfPermission(mActivity, permissions[i]);
        }
        // The group code is getCalls() minus one, the same value every callback in this class
        // receives.
        return onRequestPermissionsResult(chain.getCalls() - 1, mActivity, mRequestCallbacks, chain.getFlag(), permissions, grantResults);
    }

    private void markRequest(Request request) {
        this.mHasRequesting = true;
        this.mRequestChain = request.getChain();
        this.mRequestCallbacks = request.getCallbacks();
        this.mRationCallbacks = request.getRationCallbacks();
    }

    /**
     * Move To Next Request.
     */
    private void moveToNext() {
        // Null entries and entries without a chain are dropped. The method recurses until it finds
        // a usable request, or until the queue is empty, when it calls onNoneRequest.
        final Request next = mPendingQueues.poll();
        if (next == null || next.getChain() == null) {
            if (mPendingQueues.isEmpty()) {
                onNoneRequest();
            } else {
                moveToNext();
            }
            return;
        }
        markRequest(next);
        handleChainPermissions(mRequestChain);
    }

    /**
     * On Feature Permission Result
     * <p>
     * On deferring devices the callback runs later, and only while the activity is still valid.
     */
    private void onFeaturePermissionResult() {
        // Chain and permissions are captured now, so the deferred task does not read mRequestChain
        // after releaseCurrentRequest has set it to null.
        final Chain chain = mRequestChain;
        final String[] permissions = chain.getPermissions();
        if (SystemProperties.isDefferDevices()) {
            ContextScheduler.mScheduler.defferRun(() -> {
                if (Predictions.isValidateActivity(mActivity)) {
                    performFeatureCallback(chain, permissions);
                }
            });
        } else {
            performFeatureCallback(chain, permissions);
        }
    }

    private void performFeatureCallback(Chain chain, String[] permissions) {
        int finishReason;
        // The outcome is 1 only if every permission in the chain is now held, and 2 otherwise. A
        // feature request never yields 3.
        final boolean hasPermissions = PermissionsDog.hasPermissions(mActivity, permissions);
        if (hasPermissions) {
            finishReason = 1;
        } else {
            finishReason = 2;
        }
        if (mRequestCallbacks != null) {
            if (finishReason == 1) {
                mRequestCallbacks.onPermissionGranted(chain.getCalls() - 1, Arrays.asList(permissions), true);
            } else {
                mRequestCallbacks.onPermissionDenied(chain.getCalls() - 1, Arrays.asList(permissions), Collections.emptyList());
            }
        }
        // A denied chain that has not reached its call limit goes back through rationale or
        // request. A grant, or a denial at the limit, ends the request.
        if (finishReason != 1 && !chain.isMaxCalls()) {
            handleChainPermissions(chain);
        } else {
            finishRequest(finishReason);
        }
    }

    /**
     * Some resource release.
     */
    private void releaseCurrentRequest() {
        // Drops any deferred feature callback queued by onFeaturePermissionResult, so it cannot
        // run for a request that has already ended.
        ContextScheduler.mScheduler.clearDefferRequest();
        this.mHasRequesting = false;
        this.mRequestChain = null;
        this.mRequestCallbacks = null;
        this.mRationCallbacks = null;
    }

    /**
     * Does shouldShowRationale.
     *
     * @param chain Chain
     */
    private boolean shouldShowPermissionRationale(Chain chain) {
        // Either flag forces the rationale path, whatever the system reports.
        if ((chain.getFlag() & Request.FLAG_FEATURE_PERMISSIONS) != 0
                || (chain.getFlag() & Request.FLAG_RATIONAL_NEW_FIRST) != 0) {
            return true;
        }
        // Before Android M there is no runtime rationale state to ask about.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        final String[] permissions = chain.getPermissions();
        for (String permission : permissions) {
            final boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            if (shouldShowRationale) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldShowRationaleBySettings(Chain chain) {
        // All three conditions must hold, so a chain whose isAccessRationale is false never shows
        // a rationale.
        return Predictions.isValidateContext(mActivity) && chain.isAccessRationale()
                && shouldShowPermissionRationale(chain);
    }

    /**
     * Cancel Current Chain Request
     *
     * @param chain Chain
     */
    @Override
    public void dispatchCancelRequestPermission(Chain chain) {
        chain.call();
        if (mRationCallbacks != null) {
            mRationCallbacks.onRationaleDenied(chain);
        }
        if (mRequestCallbacks != null) {
            final String[] permissions = chain.getPermissions();
            // With several permissions, the real state is queried, so any already held are still
            // reported as granted. A single permission is reported as denied without a check.
            if (permissions.length > 1) {
                makeSurePermissionResult(chain);
            } else {
                mRequestCallbacks.onPermissionDenied(chain.getCalls() - 1,
                        Arrays.asList(permissions), Collections.emptyList());
            }
        }
        // Always finishes with 2, whatever makeSurePermissionResult returned.
        finishRequest(2);
    }

    /**
     * To dispatch request permission
     *
     * @param chain Chain
     */
    @Override
    public void dispatchRequestPermission(@NonNull Chain chain) {
        dispatchRequestPermission(chain, true);
    }

    @Override
    public final void finishSettingsBoost(Chain chain) {
        // With no callbacks there is no one to report to, so the request ends as dismissed.
        final PermissionCallbacks callbacks = mRequestCallbacks;
        if (callbacks == null) {
            finishRequest(5);
            return;
        }
        final String[] permissions = chain.getPermissions();
        // With several permissions, the finish reason comes from the re-check: 1, 2 or 3.
        if (permissions.length > 1) {
            int finishReason = makeSurePermissionResult(chain);
            finishRequest(finishReason);
            return;
        }
        // A single permission is checked directly after the settings screen returns. If it is
        // still missing, that counts as denied forever (3), not 2.
        final boolean hasPermission = OSCheckerProxy.Factory.checkSelfPermission(mActivity, permissions[0]) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            callbacks.onPermissionGranted(chain.getCalls() - 1, Arrays.asList(permissions), true);
            finishRequest(1);
        } else {
            callbacks.onPermissionDenied(chain.getCalls() - 1, Collections.emptyList(), Arrays.asList(permissions));
            finishRequest(3);
        }
    }

    @Override
    public final void goSettingsPage(Chain chain) {
        // The settings result returns through onActivityResult with DEFAULT_SETTINGS_REQ_CODE,
        // which routes to finishSettingsBoost.
        PermissionsPage.goPermissionPage(this.mStarter, DEFAULT_SETTINGS_REQ_CODE);
    }

    private void dispatchRequestPermission(Chain chain, boolean acceptCallback) {
        chain.call();
        // acceptCallback is true only on the public path. handleChainPermissions passes false when
        // no rationale was shown.
        if (mRationCallbacks != null && acceptCallback) {
            mRationCallbacks.onRationaleAccepted(chain);
        }
        // If the Activity is gone or finishing, the request ends as dismissed instead of starting
        // a system dialog.
        if (!Predictions.isValidateActivity(mActivity)) {
            finishRequest(5);
            return;
        }
        if ((chain.getFlag() & Request.FLAG_FEATURE_PERMISSIONS) != 0) {
            // findMatchFeatureScheduler returns null unless the chain has exactly one permission
            // that a scheduler matches. That case ends with 5. A scheduled request answers through
            // onActivityResult with RC_FEATURE.
            FeaturePermissionScheduler scheduler = PermissionsDog.getDefault().findMatchFeatureScheduler(mActivity, chain.getPermissions());
            if (scheduler != null) {
                try {
                    scheduler.scheduleRequestPermission(mStarter, chain, RC_FEATURE);
                } catch (Throwable throwable) {
                    // Any exception thrown while scheduling ends the request with 4.
                    finishRequest(4);
                }
            } else {
                finishRequest(5);
            }
        } else {
            // The subclass performs the actual request. Its result is expected back through
            // onRequestPermissionsResult.
            requestPermissions(chain, 65535);
        }

    }

    /**
     * To Request Permissions
     *
     * @param requestCode {@link Request} RequestCode
     */
    public abstract void requestPermissions(@NonNull Chain chain, int requestCode);


    /**
     * Moves to the next pending request when attached and no request is running.
     */
    public final void mayRequestNextPermissions() {
        // Stops a second chain from starting while one is active, and stops any chain from
        // starting before onAttach.
        if (!mHasRequesting && mAttached) {
            moveToNext();
        }
    }

    /**
     * {@link Fragment#onActivityResult(int, int, Intent)}
     *
     * @param requestCode Int
     * @param resultCode  Int
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Chain chain = this.mRequestChain;
        final PermissionCallbacks callbacks = this.mRequestCallbacks;
        // Stale or unexpected results end the request as dismissed. A valid state with any request
        // code other than the two handled here leaves the active request in place.
        if (!mHasRequesting || chain == null || callbacks == null || !Predictions.isValidateActivity(mActivity)) {
            finishRequest(5);
            return;
        }
        if (requestCode == RC_FEATURE) {
            onFeaturePermissionResult();
        } else if (requestCode == DEFAULT_SETTINGS_REQ_CODE) {
            finishSettingsBoost(chain);
        }
    }

    public void onAttach() {
        // The Activity is read from the starter here, so every later dispatch depends on this
        // call.
        this.mActivity = mStarter.getActivity();
        this.mAttached = true;
        mayRequestNextPermissions();
    }

    public void onDetach() {
        this.mActivity = null;
        this.mAttached = false;
        // Only the active request's callbacks are told here, because releaseCurrentRequest does
        // not notify anyone. After that, each queued request receives 5 and is removed from the
        // queue.
        if (mHasRequesting && this.mRequestCallbacks != null) {
            mRequestCallbacks.onFinishPermissionRequest(5);
            this.mHasRequesting = false;
        }
        releaseCurrentRequest();
        while (!mPendingQueues.isEmpty()) {
            Request next = mPendingQueues.poll();
            if (next != null) {
                final PermissionCallbacks moveCallbacks = next.getCallbacks();
                if (moveCallbacks != null) {
                    moveCallbacks.onFinishPermissionRequest(5);
                }
            }
        }
    }

    /**
     * On Requested permissions Callback
     *
     * @param requestCode  int
     * @param permissions  String[]
     * @param grantResults int[]
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {
        final Chain chain = this.mRequestChain;
        if (chain == null || !mHasRequesting || !Predictions.isValidateActivity(mActivity)) {
            finishRequest(5);
            return;
        }
        //result size differs from the request: re-check each permission directly.
        if (permissions.length != chain.getPermissions().length) {
            finishRequest(makeSurePermissionResult(chain));
            return;
        }
        final int chainFlag = chain.getFlag();
        // Classifies the system's results and fires the granted and denied callbacks before
        // deciding what comes next.
        int resultCode = onRequestPermissionsResult(chain.getCalls() - 1, mActivity,
                mRequestCallbacks, chainFlag, permissions, grantResults);
        //denied and not called max times.
        if (resultCode == 2 && !chain.isMaxCalls()) {
            handleChainPermissions(chain);
        } else if (resultCode == 3 && (chainFlag & Request.FLAG_NOTICE_DENIED_PERMANENTLY) != 0) {
            PermissionsDog.getDefault().showSettingsPage(mActivity, this, chain);
        } else {
            finishRequest(resultCode);
        }
    }

    /**
     * Called when no request is pending.
     */
    public void onNoneRequest() {
    }

    /**
     * Save Request into Queue
     *
     * @param request Request
     */
    public void saveRequest(Request request) {
        // Queues the request and tries to start it. If the host is busy or detached, it waits in
        // the queue.
        this.mPendingQueues.offer(request);
        mayRequestNextPermissions();
    }

    /**
     * Sorts each permission into one of three lists. Granted permissions are verified with
     * ExecPermissionChecker when FLAG_ACCURATE_COMPAT is set. On Android M and later, a refusal
     * counts as denied if a rationale may still be shown, and as denied forever otherwise. Below
     * M, a refusal always counts as denied. For example, with A granted and B refused while its
     * rationale is false, the granted list is [A], denied forever is [B], and the result is 3.
     */
    public static int onRequestPermissionsResult(int groupRequestCode, Activity activity, PermissionCallbacks callbacks,
                                          int chainFlag, @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
        boolean genuinelyCheck = (chainFlag & Request.FLAG_ACCURATE_COMPAT) != 0;
        if (callbacks != null) {
            List<String> grantedList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            List<String> deniedForeverList = new ArrayList<>();
            final boolean prohibitPermissionSupports = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                final int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    if (genuinelyCheck) {
                        boolean hasPermission = ExecPermissionChecker.hasPermission(activity, permission);
                        if (!hasPermission) {
                            deniedList.add(permission);
                        } else {
                            grantedList.add(permission);
                        }
                    } else {
                        grantedList.add(permission);
                    }
                } else {
                    // A refusal whose rationale query returns false is treated as permanent.
                    if (prohibitPermissionSupports) {
                        boolean denied = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        if (denied) {
                            deniedList.add(permission);
                        } else {
                            deniedForeverList.add(permission);
                        }
                    } else {
                        deniedList.add(permission);
                    }
                }
            }
            int result = 1;
            boolean someDenied = !deniedList.isEmpty() || !deniedForeverList.isEmpty();
            // A mixed result fires both callbacks, granted first.
            if (!grantedList.isEmpty()) {
                callbacks.onPermissionGranted(groupRequestCode, grantedList, true);
            }
            if (someDenied) {
                callbacks.onPermissionDenied(groupRequestCode, deniedList, deniedForeverList);
            }
            // Denied forever outranks denied. An empty input array returns 1.
            if (!deniedForeverList.isEmpty()) {
                result = 3;
            } else if (!deniedList.isEmpty()) {
                result = 2;
            }
            return result;
        } else if (genuinelyCheck) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean hasPermission = ExecPermissionChecker.hasPermission(activity, permission);
            }
        }
        // Reached only when callbacks is null.
        return 5;
    }

}
