/*
 * Collects the junk found by the SoldeDor scanner into six JunkGroup lists and passes each find,
 * and the end of the scan, to a RubbishShotor. start() runs in two phases: it first initialises
 * the SDK, and onSuccess stores the returned Clean, sets its timeout and calls start() again; that
 * second call registers this object as the scan callback, sets mContinue and starts scanning. Each
 * category's EmitOne callback wraps its bean in a selector and routes it through onEmitOne, which
 * drops it once mContinue is false. Each Succeed callback bumps mFinishCount, and completion is
 * reported when the count reaches 6. error and onTimeOut clear mContinue, and terminate detaches
 * the callbacks and cancels the scan.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.contract;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.soldedor.cache.CacheBean;
import com.soldedor.cache.PathBean;
import com.soldedor.filescan.ApkBean;
import com.soldedor.filescan.LogBean;
import com.soldedor.filescan.TmpBean;
import com.soldedor.ad.AdvBean;
import com.soldedor.residual.ResidualBean;
import com.soldedor.task.CheckSdkCallback;
import com.soldedor.task.Clean;
import com.soldedor.task.SoldeDor;
import com.pririvo.CleanApplication;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.AppCacheSizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.CacheFileSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SimpleSizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.RubbishCallback;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.RubbishShotor;
import com.valrinor.filemanager.R;

import debug.log.AppLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanModel implements CleanContract.Model, RubbishCallback {
    public final JunkGroup groupAd;
    public final JunkGroup groupLog;
    public final JunkGroup groupTmp;
    public final JunkGroup groupResidual;
    public final JunkGroup groupAppCache;
    public final JunkGroup groupApk;
    public final Resources mResource;
    public final List<JunkGroup> mGroups;
    public final RubbishShotor mShotor;
    /**
     * Fixed at construction. When true, every start() emits the fixed sham entry, and the one-shot
     * randomShamData entry is not used.
     */
    public final boolean isNeedShamData;
    /**
     * Counts Succeed callbacks across the six categories; checkIfCompleted compares it with 6, and
     * nothing in this class resets it.
     */
    public int mFinishCount;
    public PackageManager mMgr;
    public Clean mClean;
    /**
     * Gate read by onEmitOne and onCacheJunkEmitOne: items that arrive while it is false are
     * neither grouped nor forwarded. It is set in start() and cleared by error and onTimeOut.
     */
    public boolean mContinue = false;
    /**
     * The same list object the presenter owns, so packages it adds later are seen here, because
     * contains() is checked on each cache emission.
     */
    public List<String> whiteListPkgs;
    /**
     * Size of a one-shot sham ad entry: start() emits it only when positive, then resets it to 0
     * together with shamPkgName.
     */
    public long randomShamData;
    public String shamPkgName;

    public CleanModel(Context context, RubbishShotor shotor, boolean isNeedShamData, List<String> whiteListPkgs) {
        mShotor = shotor;
        this.isNeedShamData = isNeedShamData;
        this.whiteListPkgs = whiteListPkgs;
        mResource = context.getResources();
        mMgr = context.getPackageManager();
        // Group titles come from string resources, and the six groups match the six Succeed
        // callbacks counted toward completion.
        groupAd = new JunkGroup(mResource.getString(R.string.ad_caches));
        groupLog = new JunkGroup(mResource.getString(R.string.log_junk));
        groupTmp = new JunkGroup(mResource.getString(R.string.tmp_junk));
        groupResidual = new JunkGroup(mResource.getString(R.string.residual_junk));
        groupAppCache = new JunkGroup(mResource.getString(R.string.app_cache_junk));
        groupApk = new JunkGroup(mResource.getString(R.string.apk_junk));

        // 注意 : 此处分组添加的顺序,决定了最终展示在列表时的前后顺序
        mGroups = Arrays.asList(groupAppCache, groupResidual, groupApk, groupTmp, groupLog, groupAd);
    }

    /**
     * Stops further items from being accepted and reports the failure; mFinishCount is left
     * unchanged.
     */
    @Override
    public void error(int errorCode, Throwable throwable) {
        mContinue = false;
        mShotor.onInterrupted(errorCode, throwable);
    }

    @Override
    public Set<String> getCheckedPath() {
        HashSet<String> files = new HashSet<>();
        final List<JunkGroup> groups = prepareGroups();
        for (JunkGroup group : groups) {
            if (group.getChildCount() <= 0) {
                continue;
            }
            for (SizeSelector selector: group.getChildren()) {
                if (!selector.multiPart() && selector.getSelectState() == 1) {
                    files.add(selector.filePath());
                }
            }
        }
        return files;
    }

    @Override
    public boolean hasCheckedFiles() {
        // Returns at the first non-empty group that reports a checked item; empty groups are never
        // asked about hasChecked.
        for (JunkGroup group : mGroups) {
            if (group.getChildCount() > 0 && group.hasChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAdJunkEmitOne(AdvBean advBean) {
        Log.d("SoldeDor ", "onAdJunkEmitOne :: " + advBean);
        SimpleSizeSelector selector = new SimpleSizeSelector(advBean.getName());
        selector.setIcon(mResource.getDrawable(R.drawable.ic_ad));
        selector.setSize(advBean.getSize());
        selector.setPath(advBean.getPath());
        // Ad items start selected (state 1), so the presenter adds their size to its running total
        // as soon as they are emitted.
        selector.setSelectState(1);
        onEmitOne(groupAd, selector);
    }

    @Override
    public void onAdJunkSucceed() {
        ++mFinishCount;
        checkIfCompleted();
    }

    private void onEmitOne(JunkGroup group, SizeSelector selector) {
        Log.d("SoldeDor ", "onAdJunkEmitOne :: ".concat(String.valueOf(group.getTotalSize())));
        // Items that arrive after an error or a timeout, or before start() has set the flag, are
        // dropped here without reaching the group or the presenter.
        if (mContinue) {
            group.addJunk(selector);
            mShotor.onEmitOne(group, selector);
        }
    }

    private void checkIfCompleted() {
        // Six is one per group; because the test is >=, every Succeed call after the sixth also
        // reports completion.
        if (mFinishCount >= 6) {
            mShotor.onAllCompleted();
        }
    }

    @Override
    public void onApkJunkEmitOne(ApkBean apkBean) {
        SimpleSizeSelector itemBean = new SimpleSizeSelector(apkBean.getName());
        itemBean.setIcon(mResource.getDrawable(R.mipmap.ic_apk));
        itemBean.setPath(apkBean.getPath());
        itemBean.setSize(apkBean.getSize());
        itemBean.setSelectState(1);
        onEmitOne(groupApk, itemBean);
    }

    @Override
    public void onApkJunkScanSucceed() {
        ++mFinishCount;
        checkIfCompleted();
    }

    @Override
    public void onCacheJunkEmitOne(CacheBean cacheBean) {
        // Builds one AppCacheSizeSelector per package and one CacheFileSelector per cache path.
        // The parent is emitted before its children, so the group holds both.
        try {
            final String pkg = cacheBean.getPackageName();
            // Both checks happen before anything is built, so a stopped scan or a whitelisted
            // package produces no entries at all.
            if (!mContinue) {
                return;
            }
            if (whiteListPkgs.contains(pkg)) {
                return;
            }
            AppCacheSizeSelector selector = new AppCacheSizeSelector(mMgr, cacheBean.getAppName());
            selector.setPkg(pkg);
            onEmitOne(groupAppCache, selector);
            final List<PathBean> caches = cacheBean.getPathBeen();
            long totalSize = 0L;
            int count = 0;
            for (PathBean bean : caches) {
                final CacheFileSelector fs = new CacheFileSelector(bean);
                totalSize += fs.sizeOf();
                // Deep cache paths are added unselected; only shallow ones are counted toward the
                // parent's selection.
                if (!bean.isDeep()) {
                    fs.setSelectState(1);
                    count++;
                }
                selector.addCacheFile(fs);
                onEmitOne(groupAppCache, fs);
            }
            selector.setTotalSize(totalSize);
            // The parent's state follows its children: 0 when none are selected, 1 when all are, 2
            // when only some are. For example, three paths with one deep path give count 2 against
            // 3 children, so the state is 2.
            if (count == 0) {
                selector.setSelectState(0);
            } else if (count != selector.getChildCount()) {
                selector.setSelectState(2);
            } else {
                selector.setSelectState(1);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onTimeOut() {
        Log.d("SoldeDor ", "onTimeOut :: ");
        mContinue = false;
        mShotor.onAllCompleted();
    }

    @Override
    public void onCacheJunkSucceed() {
        ++mFinishCount;
        checkIfCompleted();
    }

    @Override
    public void onLogJunkEmitOne(LogBean logBean) {
        SimpleSizeSelector selector = new SimpleSizeSelector(logBean.getName());
        selector.setPath(logBean.getPath());
        selector.setSize(logBean.getSize());
        selector.setIcon(mResource.getDrawable(R.drawable.ic_log));
        selector.setSelectState(1);
        onEmitOne(groupLog, selector);
    }

    @Override
    public void onLogJunkScanSucceed() {
        ++mFinishCount;
        checkIfCompleted();
    }

    @Override
    public void onResidualEmitOne(ResidualBean residualBean) {
        // Residual items take their title from the bean's description rather than a name.
        SimpleSizeSelector simpleSizeSelector = new SimpleSizeSelector(residualBean.getDesc());
        simpleSizeSelector.setPath(residualBean.getPath());
        simpleSizeSelector.setSize(residualBean.getSize());
        simpleSizeSelector.setIcon(mResource.getDrawable(R.drawable.ic_log));
        simpleSizeSelector.setSelectState(1);
        onEmitOne(groupResidual, simpleSizeSelector);
    }

    @Override
    public void onResidualJunkSucceed() {
        ++mFinishCount;
        checkIfCompleted();
    }

    @Override
    public void onTmpJunkEmitOne(TmpBean tmpBean) {
        SimpleSizeSelector simpleSizeSelector = new SimpleSizeSelector(tmpBean.getName());
        simpleSizeSelector.setSelectState(1);
        simpleSizeSelector.setSize(tmpBean.getSize());
        simpleSizeSelector.setIcon(mResource.getDrawable(R.drawable.ic_log));
        simpleSizeSelector.setPath(tmpBean.getPath());
        onEmitOne(groupTmp, simpleSizeSelector);
    }

    @Override
    public void onTmpJunkScanSucceed() {
        ++mFinishCount;
        checkIfCompleted();
    }

    @Override
    public List<JunkGroup> prepareGroups() {
        return mGroups;
    }

    @Override
    public long getRandomShamData() {
        return randomShamData;
    }

    @Override
    public void setRandomShamData(long data) {
        this.randomShamData = data;
    }

    @Override
    public String getShamPkgName() {
        return shamPkgName;
    }

    @Override
    public void setShamPkgName(String shamPkgName) {
        this.shamPkgName = shamPkgName;
    }

    @Override
    public void start() {
        if (mClean == null) {
            SoldeDor.init(
                    CleanApplication.getContext(), new CheckSdkCallback() {
                        @Override
                        public void onError(String message) {
                            // An initialisation failure is reported with code -1.
                            mShotor.onInterrupted(-1, new RuntimeException(message));
                        }

                        @Override
                        public void onSuccess(Clean clean) {
                            mClean = clean;
                            if (mClean != null) {
                                // 3 * 60 * 1000 = 180000, which is three minutes when counted in
                                // milliseconds.
                                mClean.timeout(3 * 60 * 1000);
                                CleanModel.this.start();
                            }
                        }
                    }
            );
        } else {
            // The callback is registered and mContinue is set before startScan, so the earliest
            // emissions are not dropped by onEmitOne.
            mClean.setJunkScanCallback(this);
            mContinue = true;
            mClean.startScan();
            // Sham entries go through the ad callback, so they land in groupAd as selected items
            // and count toward the presenter's total; isNeedShamData takes precedence over
            // randomShamData.
            if (isNeedShamData) {
                AdvBean advBean = new AdvBean();
                advBean.setName("Temp Cache");
                advBean.setSize(2252341248L);
                onAdJunkEmitOne(advBean);
            } else if (randomShamData > 0) {
                AdvBean advBean = new AdvBean();
                if (!TextUtils.isEmpty(shamPkgName)) {
                    advBean.setName(shamPkgName);
                } else {
                    advBean.setName("Temp Cache");
                }
                advBean.setSize(randomShamData);
                onAdJunkEmitOne(advBean);
                // Cleared after use, so this entry appears in one scan only.
                shamPkgName = null;
                randomShamData = 0L;
            }
        }
    }

    @Override
    public void terminate() {
        if (mClean != null) {
            mClean.setJunkScanCallback(null);
            mClean.setCacheForOneScanCallBack(null);
            mClean.setBigFileScanCallBack(null);
            mClean.setSimilarScanCallBack(null);
            mClean.cancel();
            mClean = null;
        }
    }
}
