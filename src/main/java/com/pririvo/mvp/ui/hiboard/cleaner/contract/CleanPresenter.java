/*
 * Drives the junk scan screen: it builds a CleanModel, requests storage permissions and, once they
 * are granted, starts the scan through run(). As the model's RubbishShotor, it receives each found
 * item, keeps a running selected size and count, and refreshes the adapter and the UI. On
 * completion it enables all list groups and reports the total after a 500 ms delay. whitelistPkgs
 * is the same list object handed to the model, so packages whitelisted from the dialog are skipped
 * by that model's later cache emissions.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.contract;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.ui.hiboard.cleaner.CleanListRecyclerAdapter;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.AppCacheSizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SimpleSizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.RubbishShotor;
import com.pririvo.mvp.ui.hiboard.cleaner.view.Group;
import com.google.android.gms.common.util.CollectionUtils;
import com.obtazo.talent.permissions.PermissionCallbacks;
import com.obtazo.talent.permissions.PermissionsDog;
import com.obtazo.talent.permissions.Request;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CleanPresenter implements CleanContract.Presenter, Runnable, RubbishShotor {

    public final CleanContract.UI mUI;
    public final CleanContract.Model mModel;
    public final CleanListRecyclerAdapter mAdapter;
    public int checkedCount;
    public long mTotalSize;
    public List<String> whitelistPkgs = new ArrayList<>();
    public long randomShamData;
    public String shamPkgName;

    public CleanPresenter(CleanContract.UI mUI) {
        this.mUI = mUI;
        Activity context = mUI.getContext();
        // isNeedShamData is true only while the stored clean count is 0. The whitelist list is
        // handed over before loadWhiteList fills it; because the model keeps the reference, it
        // still sees the loaded entries.
        mModel = new CleanModel(context, this, Preferences.getCleanCounts(context) == 0, whitelistPkgs);
        mAdapter = new CleanListRecyclerAdapter<>(context, this);
        loadWhiteList();
    }

    private void loadWhiteList() {
        whitelistPkgs.addAll(Preferences.getWhiteList(mUI.getContext(), Preferences.CLEAN_WHITE_LIST));
    }

    @Override
    public void start() {
        mUI.attachPresenter(this);
        mUI.setSupportActionBar();
        mUI.setUpComponents(mAdapter);
        final Activity context = mUI.getContext();
        // this is passed as the Runnable to runOnGrantedBeforeRequest, and the granted callback
        // also calls run().
        PermissionsDog.getDefault().newChain(context)
                .requestPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .maxRationCount(1)
                .maxRetryCount(1)
                .rationaleBundle(context.getString(R.string.permission_requested), context.getString(R.string.permission_float_btn), context.getString(R.string.permission_float_btn), context.getString(R.string.clean_permission_description), 0)
                .appSettingsBundle(context.getString(R.string.permission_requested), context.getString(R.string.permission_float_btn), context.getString(R.string.clean_permission_disable_description), context.getString(R.string.clean_permission_disable_description), 0)
                .addFlags(Request.FLAG_IGNORE_EXCEPTIONS)
                .addFlags(Request.FLAG_NOTICE_DENIED_PERMANENTLY)
                .runOnGrantedBeforeRequest(this)
                .callback(
                        new PermissionCallbacks() {
                            @Override
                            public void onPermissionGranted(int requestCode, List<String> granted, boolean fully) {
                                Log.d("Debug", "onPermissionGranted");
                                CleanPresenter.this.run();
                            }

                            @Override
                            public void onPermissionDenied(int requestCode, List<String> needGoToSettings, List<String> needReasoning) {
                                Log.d("Debug", "onPermissionDenied");
                            }

                            @Override
                            public void onFinishPermissionRequest(int finishReason) {
                                // Any finish reason other than 1 tears down both the model and the
                                // screen.
                                if (finishReason != 1) {
                                    Log.d("Debug", "onFinishPermissionRequest");
                                    CleanPresenter.this.terminate();
                                }
                            }
                        }
                )
                .build()
                .request();
    }

    @Override
    public void run() {
        mUI.onStartScan();
        mModel.start();
    }

    @Override
    public void terminate() {
        mModel.terminate();
        mUI.terminate();
    }

    @Override
    public void startCleanDelay(String trigger) {
        mUI.disableAnimation();
        mAdapter.collapseAll();
        mUI.startCleanDelay(mModel.getCheckedPath(), mTotalSize);
    }

    @Override
    public void onAllCompleted() {
        Log.d("Debug", "onAllCompleted");
        if (!CollectionUtils.isEmpty(mAdapter.mList.mGroups)) {
            for (int navIndex = 0; navIndex <= mAdapter.mList.mGroups.size() - 1; navIndex++) {
                Group g = (Group) mAdapter.mList.mGroups.get(navIndex);
                g.setEnable(true);
            }
        }
        mAdapter.notifyDataSetChanged();
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.checkSelf();
                        mAdapter.notifyDataSetChanged();
                        mUI.onCompletedScanJunk(mTotalSize);
                    }
                }, 500L
        );
    }

    @Override
    public void onEmitOne(JunkGroup group, SizeSelector selector) {
        Log.d("SoldeDor ", "onEmitOne :: ".concat(String.valueOf(group.getTotalSize())));
        // Uses the same filter as CleanModel.getCheckedPath (selected and not multiPart), so the
        // total counts the same items whose paths are handed over for cleaning.
        if (selector.getSelectState() == 1
                && !selector.multiPart()) {
            mTotalSize += selector.sizeOf();
            checkedCount++;
        }
        mAdapter.notifyGroup(group);
        // The description is the path for simple items, the app name for per-app cache items, and
        // empty for any other selector.
        String desc = "";
        if (selector instanceof SimpleSizeSelector) {
            final SimpleSizeSelector sss = (SimpleSizeSelector) selector;
            desc = sss.getPath();
        } else if (selector instanceof AppCacheSizeSelector) {
            final AppCacheSizeSelector asss = (AppCacheSizeSelector) selector;
            desc = asss.appName;
        }
        mUI.refreshDisplay(mTotalSize, checkedCount > 0, selector.sizeOf(), desc);
    }

    public List<JunkGroup> getGroups() {
        return mModel.prepareGroups();
    }

    @Override
    public void onEmitRemoveOne(JunkGroup group, SizeSelector selector) {
        // Undoes the accounting from onEmitOne for this selector, then has the group drop its
        // entries with the selector's package name.
        if (selector.getSelectState() == 1
                && !selector.multiPart()) {
            mTotalSize -= selector.sizeOf();
            checkedCount -= 1;
        }
        group.removeJunkByPkgName(selector.pkgName());
        mAdapter.notifyRemoveInGroup(group);
    }

    /**
     * Replaces the running total with a size supplied by the caller; the flag passed to the UI
     * comes from the model's groups rather than from checkedCount.
     */
    public void performSelectSizeChanged(long size) {
        mTotalSize = size;
        mUI.refreshDisplay(mTotalSize, mModel.hasCheckedFiles(), 0L, null);
    }

    @Override
    public void onInterrupted(int code, Throwable throwable) {
        mUI.onErrorHappenedWhenScan();
    }

    @Override
    public void showWhiteLitsDialog(JunkGroup group, SizeSelector selector) {
        // Only selectors with a package name can be whitelisted; for any other selector no dialog
        // is shown.
        final String pkg = selector.pkgName();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // On confirm the app's junk leaves the list, and later scans skip it.
        final Activity context = mUI.getContext();
        new AlertDialog.Builder(context)
                .setMessage(R.string.av_add_whitelist_msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Reads, extends and writes back the stored set, which new presenters load
                    // through loadWhiteList, and also updates the in-memory list that this model
                    // checks.
                    Set<String> packages = Preferences.getWhiteList(context, Preferences.CLEAN_WHITE_LIST);
                    packages.add(pkg);
                    Preferences.setWhiteList(context, Preferences.CLEAN_WHITE_LIST, packages);
                    whitelistPkgs.add(pkg);
                    onEmitRemoveOne(group, selector);
                })
                .show();
    }

    public void setRandomShamData(long data) {
        // Kept here and forwarded to the model, which emits and clears its own copy on its next
        // start(); the copy kept here is not cleared.
        this.randomShamData = data;
        mModel.setRandomShamData(data);
    }

    public void setShamPkgName(String shamPkgName) {
        this.shamPkgName = shamPkgName;
        mModel.setShamPkgName(shamPkgName);
    }
}
