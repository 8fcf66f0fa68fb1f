/*
 * Drives the similar-picture screen. The flow is: start checks storage permission, run initializes
 * the SoldeDor SDK, and once a Clean instance arrives, startScanSimiPicture collects the groups
 * streamed through SimilarScanCallBack while adding up the size and count of pictures that arrive
 * already selected. When the scan finishes or fails, the groups and totals go to the view.
 * mTotalSize and mSelectedCount are shared by three places: the scan callbacks, the recount in
 * onSwitchChanged, and the confirm dialog, which passes mTotalSize as the amount to clean.
 */
package com.pririvo.mvp.ui.toolkit.similarpicture;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.soldedor.similar.PicInfo;
import com.soldedor.similar.PicSimilarInfo;
import com.soldedor.task.CheckSdkCallback;
import com.soldedor.task.Clean;
import com.soldedor.task.SoldeDor;
import com.soldedor.task.SimilarScanCallBack;
import com.pririvo.CleanApplication;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.toolkit.dialog.ConfimDialog;
import com.obtazo.talent.permissions.PermissionCallbacks;
import com.obtazo.talent.permissions.PermissionsDog;
import com.obtazo.talent.permissions.Request;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimiPicturePresenter implements SimiPictureContract.Presenter, Runnable {
    public Activity mContext;

    public SimiPictureContract.View mView;

    public Clean mClean;

    /**
     * Sum of getSize over the selected pictures. It grows during the scan and is rebuilt from zero
     * by onSwitchChanged.
     */
    public long mTotalSize;

    /**
     * Holds the groups in the order they arrive until the scan finishes, when the list is reversed
     * in place.
     */
    public List<PicSimilarInfo> picSimilarInfos = new ArrayList<>();

    public long mSelectedCount;
    public String from;

    public SimiPicturePresenter(Activity context, SimiPictureContract.View view, String from) {
        mContext = context;
        mView = view;
        this.from = from;
    }


    @Override
    public Set<String> getSelectedPaths(List<PicInfo> list) {
        // A null or empty list returns null, not an empty set. A non-empty list with nothing
        // selected returns an empty set. Only selected pictures with a non-empty path are
        // included, and repeated paths collapse into one entry.
        if (null != list && list.size() > 0) {
            Set<String> deletePaths = new HashSet<>();
            for (PicInfo picInfo : list) {
                if (picInfo.isSelected() && !TextUtils.isEmpty(picInfo.getPath())) {
                    deletePaths.add(picInfo.getPath());
                }
            }
            return deletePaths;
        }
        return null;
    }

    /**
     * @param isChecked 列表item的选择状态
     * @param infoList  列表数据
     */
    @Override
    public void onSwitchChanged(boolean isChecked, List<PicSimilarInfo> infoList) {
        // A null or empty list changes nothing and sends nothing to the view. Otherwise both
        // totals restart at zero and are recounted over every group. Turning the switch off clears
        // every picture. Turning it on selects every non-best picture and leaves each best
        // picture's state as it was. Example: a group holds an unselected best of 3 MB plus others
        // of 2 MB and 1 MB. After switching on, the count is 2 and the total is 3 MB.
        if (null != infoList && infoList.size() > 0) {
            mTotalSize = 0;
            mSelectedCount = 0;

            for (PicSimilarInfo similarInfo : infoList) {
                List<PicInfo> picInfos = similarInfo.getmList();
                if (null != picInfos && picInfos.size() > 0) {
                    for (PicInfo picInfo : picInfos) {
                        if (!isChecked) {
                            picInfo.setSelected(false);
                        } else {
                            if (!picInfo.isBest()) {
                                picInfo.setSelected(true);
                            }
                        }
                        if (picInfo.isSelected()) {
                            mTotalSize += picInfo.getSize();
                            mSelectedCount++;
                        }
                    }
                }
            }
            // The data refresh comes before the totals, so the list already shows the new checkbox
            // states when the totals are reported.
            mView.onDataChanged();
            mView.onTotalSizeChanged(mTotalSize, mSelectedCount);
        }
    }

    /**
     * run a checksdk task to scan
     */
    @Override
    public void run() {
        // An SDK error is ignored, so no scan starts and the view gets no callback. The scan
        // starts only when onSuccess delivers a non-null Clean.
        SoldeDor.init(CleanApplication.getContext(), new CheckSdkCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(Clean clean) {
                mClean = clean;
                if (null != mClean) {
                    mClean.timeout(18000);
                    startScanSimiPicture();
                }
            }
        });
    }

    @Override
    public void showConfimDialog(List<PicInfo> list) {
        // A null or empty list returns before any tracking event is sent or any dialog is built.
        if (null == list || list.size() == 0) {
            return;
        }

        TrackEvent.sendSensitivityEvent(mContext, "duplicate_photos_clean_click", "from", from);

        // The count covers every entry in the list, selected or not. Example: one entry uses the
        // singular unit, giving "1 " plus that unit; five entries use the plural unit.
        int dataSize = list.size();
        String unit = dataSize == 1 ? mContext.getString(R.string.photo_unit) : mContext.getString(R.string.photos_units);
        String title = mContext.getString(R.string.photos_delete_confim_title);
        title = String.format(title, dataSize + " " + unit);
        ConfimDialog dialog = new ConfimDialog(mContext, title, "");
        dialog.setOnConfimCallBack(new ConfimDialog.OnConfimCallBack() {
            @Override
            public void onConfim() {
                // The paths and mTotalSize are read when the user confirms, not when the dialog
                // opens. Any selection change made while the dialog is showing is therefore
                // included.
                mView.startClean(getSelectedPaths(list), mTotalSize);
            }
        });
        dialog.show();
    }

    @Override
    public void start() {

        // When no request is needed, the scan starts right away on the calling thread. Otherwise
        // the permission chain runs, and its granted callback calls run.
        if (!PermissionsDog.getDefault().shouldRequestPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Skip request permission if already grant.
            run();
        } else {
            PermissionsDog.getDefault()
                    .newChain(mContext)
                    .requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .maxRationCount(1)
                    .maxRetryCount(1)
                    .rationaleBundle(mContext.getString(R.string.permission_requested),
                            mContext.getString(R.string.permission_float_btn),
                            mContext.getString(R.string.permission_allow),
                            mContext.getString(R.string.clean_permission_description), 0)
                    .appSettingsBundle(mContext.getString(R.string.permission_requested),
                            mContext.getString(R.string.permission_float_btn),
                            mContext.getString(R.string.permission_forcee_stop),
                            mContext.getString(R.string.clean_permission_disable_description), 0)
                    .addFlags(Request.FLAG_IGNORE_EXCEPTIONS)
                    .addFlags(Request.FLAG_NOTICE_DENIED_PERMANENTLY)
                    .runOnGrantedBeforeRequest(this)
                    .callback(new PermissionCallbacks() {
                        @Override
                        public void onPermissionGranted(int requestCode, List<String> perms, boolean once) {
                            run();
                            TrackEvent.sendEvent(mContext, "permission_fileaccess_successed");
                            TrackEvent.sendEvent(mContext, "permission_fileaccess", "access", String.valueOf(true));

                        }

                        @Override
                        public void onPermissionDenied(int requestCode, List<String> denyPerms, List<String> allDenyPerms) {
                            TrackEvent.sendEvent(mContext, "permission_fileaccess_failed");
                            TrackEvent.sendEvent(mContext, "permission_fileaccess", "access", String.valueOf(false));
                        }

                        @Override
                        public void onFinishPermissionRequest(int finishReason) {
                            // The activity is finished for every finish reason except 1.
                            if (finishReason != 1) {
                                mContext.finish();
                            }
                        }
                    })
                    .build()
                    .request();
        }
    }


    public void startScanSimiPicture() {
        // The callback is registered before startSimilarScan so that no emitted group is missed.
        mClean.setSimilarScanCallBack(new SimilarScanCallBack() {

            @Override
            public void onSmilarEmitOne(PicSimilarInfo picSimilarInfo) {
                // A null group is ignored. Every other group is kept, even one with nothing
                // selected. Only pictures the SDK marks as already selected add to the count and
                // size.
                if (null != picSimilarInfo) {
                    picSimilarInfos.add(picSimilarInfo);
                    List<PicInfo> infoList = picSimilarInfo.getmList();
                    if (null != infoList && infoList.size() > 0) {
                        for (PicInfo picInfo : infoList) {
                            if (picInfo.isSelected()) {
                                mSelectedCount += 1;
                                mTotalSize += picInfo.getSize();
                                SizeFormatter.UnitSize toSelectedUS = SizeFormatter.format(mTotalSize);
                                String cleanSize = toSelectedUS.size;
                                String cleanUnit = toSelectedUS.unit;
                            }
                        }
                    }
                }
            }

            @Override
            public void onSmilarScanFinish() {
                if (null != mView) {
                    // Reversing in place puts the last emitted group first. The same list object
                    // is then given to the view, so the view and the presenter share it.
                    Collections.reverse(picSimilarInfos);
                    mView.onDataLoaded(picSimilarInfos);
                    mView.onTotalSizeChanged(mTotalSize, mSelectedCount);
                    SizeFormatter.UnitSize selectedUS = SizeFormatter.format(mTotalSize);
                }
            }

            @Override
            public void onSmilarleError(int errorCode) {
                if (null != mView) {
                    // On error, the groups collected so far are delivered in arrival order,
                    // without the reversal applied on normal finish.
                    mView.onDataLoaded(picSimilarInfos);
                    mView.onTotalSizeChanged(mTotalSize, mSelectedCount);
                }
            }
        });
        mClean.startSimilarScan();

    }

    @Override
    public void stopScan() {
        // Before the SDK has delivered a Clean instance this does nothing. After that, it cancels
        // the general task and the similar, big-file and per-cache scans.
        if (null != mClean) {
            mClean.cancel();
            mClean.cancelSimilarScan();
            mClean.cancelBigFileScan();
            mClean.cancelCacheForOneScan();
        }
    }

}
