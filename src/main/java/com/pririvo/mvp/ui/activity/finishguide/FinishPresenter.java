/*
 * Drives the guide cards of the finish screen. It fills a battery-saver line with a count of apps
 * that can be stopped, and it shows big-file and similar-photo cards from lists held by the
 * BigFileGuideMan singleton. It also inflates a billing view and passes it back through the View
 * callback. The app count is fetched on a background thread, and the text update is posted back to
 * the UI thread. The PermissionCheckHandler is created only by updatePermissionHandler; until that
 * runs, the two remove methods do nothing.
 */
package com.pririvo.mvp.ui.activity.finishguide;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.soldedor.similar.PicInfo;
import com.soldedor.similar.PicSimilarInfo;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.PermissionCheckHandler;
import com.pririvo.cleaner.StepCheckAccessPermission;
import com.pririvo.cleaner.StepCheckOverlayPermission;
import com.pririvo.cleaner.TargetTaskFetcher;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.model.BigFileModel;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.toolkit.BigFileGuideMan;
import com.pririvo.mvp.ui.toolkit.similarpicture.SimiGuideGridAdapter;
import com.pririvo.mvp.ui.view.WrapGridView;
import com.pririvo.mvp.ui.view.WrapRecycleview;
import com.valrinor.filemanager.R;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class FinishPresenter implements FinishGuideContract.Presenter {
    /**
     * Used both as a Context and for findViewById, so the guide card layouts must belong to this
     * activity's content view.
     */
    public Activity mContext;
    public FinishGuideContract.View mCallBackView;
    /**
     * Written on the background thread, then read and possibly replaced on the UI thread inside
     * the posted runnable.
     */
    public int taskCanbeStopApps;
    /**
     * Stays null until the first call to updatePermissionHandler.
     */
    public PermissionCheckHandler checkHandler;

    public FinishPresenter(Activity context, FinishGuideContract.View callBackView) {
        this.mContext = context;
        this.mCallBackView = callBackView;
    }

    @Override
    public void getBatteryApps(TextView textView) {
        // AsyncTask.execute runs the runnable on AsyncTask's shared serial executor, which keeps
        // the app scan off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getBatteryAppsFinishPresenter(textView);
            }
        });
    }

    public void getBatteryAppsFinishPresenter(final TextView textView) {
        // Runs on the calling thread, so it must not be called directly from the UI thread if the
        // scan is slow.
        taskCanbeStopApps = TargetTaskFetcher.getTaskCanbeStopApps(mContext);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A count of zero is replaced with a random value from 5 to 9, because nextInt(5)
                // returns 0 to 4.
                if (taskCanbeStopApps == 0)
                    taskCanbeStopApps = new Random().nextInt(5) + 5;
                String taskCanbeStopAppsText;
                try {
                    // Formatting with the default locale may produce locale-specific digits; if
                    // formatting throws, the plain decimal string is used instead.
                    taskCanbeStopAppsText = String.format(Locale.getDefault(), "%d", taskCanbeStopApps);
                } catch (Exception e) {
                    taskCanbeStopAppsText = String.valueOf(taskCanbeStopApps);
                }
                String description = mContext.getString(R.string.finishpage_saver_des);
                // The description resource is used as a format string with one slot for the count,
                // and only that count substring is coloured red. For example, a count of 7
                // highlights "7" within the filled sentence.
                if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(taskCanbeStopAppsText) && textView != null)
                    CleanToolUtils.stringInterceptionChangeRed(textView, String.format(description, taskCanbeStopAppsText), taskCanbeStopAppsText, "#E85454");
            }
        });


    }

    @Override
    public void grantPermission(FinishGuideActivity finishGuideActivity) {
        // Existing result listeners are removed before the chain starts.
        finishGuideActivity.removeResultListers();
        // Builds a two-step chain, with the accessibility step first and the overlay step set as
        // its next step, then starts it from the first step.
        new StepCheckAccessPermission(finishGuideActivity).setNext(new StepCheckOverlayPermission(finishGuideActivity)).doAction();
    }

    @Override
    public void loadBigFileGuide() {
        List<BigFileModel> bigFileGuideInfo = BigFileGuideMan.getInstance().getBigFileModelList();
        // When the list is empty, or there is no context, the method returns and leaves the card's
        // visibility unchanged.
        if (!CleanToolUtils.isListAvailable(bigFileGuideInfo) || mContext == null)
            return;
        ConstraintLayout bigFileGuideLayout = (ConstraintLayout) mContext.findViewById(R.id.big_file_guide_layout);
        TextView tvSize = (TextView) bigFileGuideLayout.findViewById(R.id.big_file_zize_tv);
        TrackEvent.sendSensitivityEvent(mContext, "big_file_resultguide");
        bigFileGuideLayout.setVisibility(View.VISIBLE);
        TextView viewDetailPage = (TextView) bigFileGuideLayout.findViewById(R.id.large_file_clean);
        viewDetailPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackEvent.sendSensitivityEvent(mContext, "big_file_click", "from", "guideresult");
                mContext.finish();
            }
        });
        // Entries whose big file is null are skipped, so they add nothing to the total.
        long totalSize = 0;
        for (BigFileModel bf : bigFileGuideInfo) {
            if (bf.getBigFile() != null) {
                totalSize += bf.getBigFile().getSize();
            }
        }
        SizeFormatter.UnitSize unitSize = SizeFormatter.format(totalSize);
        // Size and unit are joined with no separator.
        tvSize.setText(unitSize.size + unitSize.unit);
        WrapRecycleview rvAppItem = (WrapRecycleview) bigFileGuideLayout.findViewById(R.id.rv_big_file_guide);
        rvAppItem.setHasFixedSize(true);
        rvAppItem.setNestedScrollingEnabled(false);

    }

    @Override
    public void loadBillingView() {
        // Inflated with no parent, so the root layout params take effect only once the view
        // receives the view and attaches it.
        View billingView = LayoutInflater.from(mContext).inflate(R.layout.finishguide_billing, null, false);
        billingView.findViewById(R.id.billing_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        mCallBackView.onBillingViewLoaded(billingView);
    }

    @Override
    public void loadSimilarPictureGuide() {
        // The context is checked before any view lookup because every lookup goes through the
        // activity.
        if (mContext == null)
            return;
        PicSimilarInfo picSimilarInfo = BigFileGuideMan.getInstance().getPicSimilarGuideInfo();
        ConstraintLayout layout = (ConstraintLayout) mContext.findViewById(R.id.similar_photos_guide_layout);
        TextView tvSize = (TextView) layout.findViewById(R.id.similar_size_tv);
        // Unlike the big-file card, this card is explicitly hidden when there is no data.
        if (picSimilarInfo == null || !CleanToolUtils.isListAvailable(picSimilarInfo.getmList())) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        TextView button = (TextView) layout.findViewById(R.id.similar_photos_clean);
        List<PicInfo> picInfoList = picSimilarInfo.getmList();
        GridView gvIcons = (WrapGridView) layout.findViewById(R.id.similar_guide_cardview);
        gvIcons.setNumColumns(3);
        gvIcons.setAdapter(new SimiGuideGridAdapter(mContext, picInfoList));
        long currentLeftSize = 0;
        // Sums every picture size in the list; for example, pictures of 1, 2 and 3 MB total 6 MB
        // before formatting.
        for (int i = 0; i < picInfoList.size(); i++) {
            currentLeftSize += picInfoList.get(i).getSize();
        }
        SizeFormatter.UnitSize currentSize = SizeFormatter.format(currentLeftSize);
        tvSize.setText(currentSize.size + currentSize.unit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackEvent.sendSensitivityEvent(mContext, "duplicate_photos_click", "from", "guideresult");
                mContext.finish();
            }
        });
    }

    @Override
    public void removeAllPermissionHandler() {
        // Clears both pending check messages; this does nothing if the handler was never created.
        if (checkHandler != null) {
            checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_OVELAY);
            checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_ACCES);
        }
    }

    @Override
    public void removePermissionHandler(int handlerId) {
        if (checkHandler != null)
            checkHandler.removeMessages(handlerId);
    }

    @Override
    public void updatePermissionHandler() {
        // Created lazily, so the remove methods are no-ops before this first call.
        if (checkHandler == null)
            checkHandler = new PermissionCheckHandler(mContext);
        // Pending checks are cleared first so that repeated calls do not stack duplicate messages.
        checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_ACCES);
        checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_OVELAY);
        // A check is queued, 200 ms later, only for a permission that is still off. For example,
        // if accessibility is on and overlay is off, only the overlay message is sent.
        if (!SystemUtils.isAccessibilitySettingsOn(mContext))
            checkHandler.sendEmptyMessageDelayed(PermissionCheckHandler.CHECK_PERMISSION_ACCES, 200);
        if (!SystemUtils.isOverlayOn(mContext)) {
            checkHandler.sendEmptyMessageDelayed(PermissionCheckHandler.CHECK_PERMISSION_OVELAY, 200);
        }
    }
}
