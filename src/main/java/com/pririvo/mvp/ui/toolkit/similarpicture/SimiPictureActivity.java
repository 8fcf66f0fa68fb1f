/*
 * Scans for groups of similar photos, lists them and lets the user delete the ones chosen.
 * onCreate starts the scan animation and a SimiPicturePresenter. The presenter reports groups
 * through onDataLoaded, which keeps the animation up for at least ANIMATION_TIME before showData
 * replaces it with the list. Checkbox changes from SimiPictureAdapter update mTotalSize and
 * mSelectedCount, and these drive the delete button's label and clickability. Delete passes the
 * selected pictures to the presenter's confirm dialog. The presenter later calls startClean, and
 * cleanRunnable then opens CleanResultActivity at once or on the next onResume.
 */
package com.pririvo.mvp.ui.toolkit.similarpicture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.soldedor.similar.PicInfo;
import com.soldedor.similar.PicSimilarInfo;
import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.LoadPointTextView;
import com.pririvo.mvp.ui.activity.BaseActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanResultActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.JunkCleanMan;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SimiPictureActivity extends BaseActivity implements SimiPictureContract.View, View.OnClickListener, SimiPictureAdapter.OnItemCheckChangedListener {


    public TextView mSimiActionTv;
    public TextView mScanTitle;
    public TextView mScanningTv;

    public RecyclerView mRv;
    public SimiPictureAdapter simiPictureAdapter;
    public ImageView mBackImg;
    public SimiPicturePresenter picturePresenter;
    public List<PicSimilarInfo> picSimilarInfos;
    public ConstraintLayout mScanLayout;

    public TextView mSelectedCountTv;
    /**
     * This is the byte total of the selected pictures. It is changed step by step by
     * onCheckedChanged, set by onTotalSizeChanged and recomputed from scratch by getSelectedInfo.
     */
    public long mTotalSize;
    public long mSelectedCount;
    public TextView mSelectedUnitTv;
    public TextView mEmptyTitleTv;
    public TextView mTitltTv;
    public ImageView mScanBackImg;
    public RelativeLayout mEmptyBackLayout;
    public ConstraintLayout mEmptyLayout;
    public LottieAnimationView mScanLottie;
    public LoadPointTextView mLoadPointTv;
    public SwitchCompat mBestSwitch;

    /**
     * This is the time the scan began, set at the end of initView. onDataLoaded measures against
     * it.
     */
    public long startTime ;

    public static final long ANIMATION_TIME = 2000l;
    public String from;
    public Set<String> path;
    /**
     * This is set when a clean finishes while the app has no counted activities, so that onResume
     * can show the result later.
     */
    public boolean isHomedWhenCleanFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simi_picture);
        // from is passed to the tracking events, the presenter and CleanResultActivity, and it may
        // stay null.
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
        }
        TrackEvent.sendSensitivityEvent(SimiPictureActivity.this,
                "duplicate_photos_scanning_pv",
                "from", from);
        initView();
        picturePresenter = new SimiPicturePresenter(this, this,from);
        picturePresenter.start();
    }

    private void initView() {
        mRv = (RecyclerView) findViewById(R.id.simi_rv);
        mScanLayout = (ConstraintLayout) findViewById(R.id.big_file_scan_layout);
        mEmptyLayout = (ConstraintLayout) findViewById(R.id.simi_photo_empty_layout);
        mScanLottie = (LottieAnimationView) findViewById(R.id.lottie_bigfile_scan);
        mLoadPointTv = (LoadPointTextView) findViewById(R.id.tv_load_point_txt);
        mScanningTv = (TextView) findViewById(R.id.scaning_tv);
        mScanningTv.setText(getString(R.string.scanning_similar_photos));

        mBestSwitch = (SwitchCompat) findViewById(R.id.switchcompat_keep_the_best);
        // The switch starts on. This is done before the listener is attached, so the initial state
        // does not reach the presenter.
        mBestSwitch.setChecked(true);

        mBestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The presenter call is delayed by 200 ms. isChecked is captured as final, so the
                // runnable uses the value from the moment of the toggle.
                mBestSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The groups are null until the scan reports back, so toggling during the
                        // scan is ignored.
                        if(picSimilarInfos != null){
                            picturePresenter.onSwitchChanged(isChecked, picSimilarInfos);
                        }

                    }
                },200);
            }
        });


        mSimiActionTv = (TextView) findViewById(R.id.tv_simi_picture_action);
        mSimiActionTv.setOnClickListener(this);
        mScanTitle = (TextView) findViewById(R.id.tv_scan_title);

        mSelectedCountTv = (TextView) findViewById(R.id.selectedCountTv);
        mSelectedUnitTv = (TextView) findViewById(R.id.selectedTip_tv);

        mEmptyTitleTv = findViewById(R.id.tv_title_name);
        mTitltTv = findViewById(R.id.tv_title);
        mScanTitle.setText(R.string.toolkit_duplicate_photos);
        mTitltTv.setText(R.string.toolkit_duplicate_photos);
        mEmptyTitleTv.setText(R.string.toolkit_duplicate_photos);

        mScanBackImg = findViewById(R.id.iv_back);
        mBackImg = (ImageView) findViewById(R.id.iv_simi_photo_back);
        mEmptyBackLayout = findViewById(R.id.back_layout);// for simi pht empty layout
        mScanBackImg.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mEmptyBackLayout.setOnClickListener(this);

        mScanLottie.setAnimation("big_file_scan.json");
        mScanLottie.setImageAssetsFolder("bigfile/");
        mScanLottie.setVisibility(View.VISIBLE);
        mScanLottie.setRepeatCount(ValueAnimator.INFINITE);
        mScanLottie.playAnimation();
        mLoadPointTv.startLoadingAnim();

        if (!Preferences.hasUseSimiPhotoFunction(this)) {
            Preferences.setHasUseSimiPhotoFunction(this);
        }

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_simi_picture_action:
                // getSelectedInfo also recounts mTotalSize and refreshes the button label. It
                // returns null when there are no groups.
                picturePresenter.showConfimDialog(getSelectedInfo(picSimilarInfos));
                break;
            case R.id.back_layout:
            case R.id.iv_simi_photo_back:
            case R.id.iv_back:
                startToMain();
                finish();
                break;
        }
    }

    private void startToMain() {
    }

    @Override
    public void onDataLoaded(final List<PicSimilarInfo> picInfos) {
        this.picSimilarInfos = picInfos;
        TrackEvent.sendSensitivityEvent(SimiPictureActivity.this,
                "duplicate_photos_list",
                "from", from);
        // keep the scan animation visible for at least ANIMATION_TIME
        final long scanTime = System.currentTimeMillis() - startTime;
        // This pads the scan screen to ANIMATION_TIME. For example, a scan that took 500 ms waits
        // another 1500 ms, and one that took 2500 ms shows the data at once.
        if (scanTime >= ANIMATION_TIME) {
            showData();
        } else {
            // The Handler is created on the calling thread's looper, so onDataLoaded is expected
            // to be called on a thread that has a looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showData();
                }
            }, ANIMATION_TIME - scanTime);
        }

    }

    public void showData() {
        dismissLoadingLayout();
        // An empty or null result shows the empty layout, and the delete button stays hidden.
        if (picSimilarInfos == null || picSimilarInfos.size() <= 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        mSimiActionTv.setVisibility(View.VISIBLE);
        simiPictureAdapter = new SimiPictureAdapter(SimiPictureActivity.this, picSimilarInfos);
        simiPictureAdapter.setOnItemCheckChangedListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // showData adds a new decoration on each call, so it is meant to run once per list.
        mRv.addItemDecoration(new SimilarItemDecoration(this));
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setAdapter(simiPictureAdapter);
    }

    private void dismissLoadingLayout() {
        // This fades the scan layout out over 300 ms and then sets it to GONE, so it no longer
        // covers the list or takes touches.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mScanLayout, "alpha", 1f, 0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mScanLayout.setVisibility(View.GONE);
            }
        });
        anim.start();

        mLoadPointTv.stopLoadingAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHomedWhenCleanFinished) {
            // This is the deferred launch from cleanRunnable. The flag is cleared so the result
            // screen opens only once.
            CleanResultActivity.launch(this, mTotalSize, from, System.currentTimeMillis(), 7);
            isHomedWhenCleanFinished = false;
        }
    }

    @Override
    public void startClean(final Set<String> path, long totalSize) {
        this.path = path;
        TrackEvent.sendSensitivityEvent(SimiPictureActivity.this,
                "duplicate_photos_cleaning",
                "from", from);
        // Posting onto the view's queue runs the cleanup on the main thread, after the current
        // message has finished.
        mSimiActionTv.post(cleanRunnable);
    }

    public Runnable cleanRunnable = new Runnable() {
        @Override
        public void run() {
            JunkCleanMan.prepareCachePath(path);

            // app is in background: show the result once the activity resumes
            if (CleanApplication.getInstance().getActivityCount() == 0) {
                isHomedWhenCleanFinished = true;
                return;
            }
            CleanResultActivity.launch(SimiPictureActivity.this, mTotalSize, from, System.currentTimeMillis(), 7);
        }
    };

    @Override
    public void onCheckedChanged(boolean isChecked, PicInfo picInfo) {
        if (isChecked) {
            // The running totals move by one picture at a time. For example, 3 pictures at 2 MB,
            // minus an unchecked 1 MB picture, become 2 pictures at 1 MB.
            mTotalSize += picInfo.getSize();
            mSelectedCount += 1;
        } else {
            mTotalSize -= picInfo.getSize();
            mSelectedCount -= 1;
        }
        onTotalSizeChanged(mTotalSize, mSelectedCount);
    }

    @Override
    public void onDataChanged() {
        if (simiPictureAdapter != null) {
            simiPictureAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Stopping the scan here covers both the back buttons and onBackPressed, because both end
        // in finish.
        picturePresenter.stopScan();
        mLoadPointTv.stopLoadingAnim();
    }

    @Override
    public void onTotalSizeChanged(long totalSize, long selectedCount) {
        mTotalSize = totalSize;
        mSelectedCount = selectedCount;
        // A total of zero or less greys out the button and makes it unclickable, so nothing can be
        // deleted with an empty selection.
        if (totalSize <= 0) {
            mSimiActionTv.setBackgroundResource(R.drawable.bg_txt_shape_unselected);
            mSimiActionTv.setClickable(false);
        } else {
            mSimiActionTv.setClickable(true);
            mSimiActionTv.setBackgroundResource(R.drawable.bg_finish_txt_shape);
        }
        // Counts of 0 and 1 use the singular unit, and larger counts use the plural. A space
        // follows the unit.
        String countUnit = selectedCount <= 1 ? CleanToolUtils.upperCase(getString(R.string.file_unit)) + " " : CleanToolUtils.upperCase(getString(R.string.files_unit)) + " ";
        mSelectedUnitTv.setText(countUnit);

        String countStr = String.valueOf(selectedCount);
        mSelectedCountTv.setText(countStr);
        setSelectedSize(mTotalSize);
    }

    private void setSelectedSize(long totalSize) {
        SizeFormatter.UnitSize formatTotal = SizeFormatter.format(totalSize);
        String size = formatTotal.size + formatTotal.unit;
        String cleanStr = getString(R.string.similar_photos_delete) + " (" + size + ")";
        mSimiActionTv.setText(cleanStr);
    }

    private List<PicInfo> getSelectedInfo(List<PicSimilarInfo> picSimilarInfos) {
        if (picSimilarInfos != null && picSimilarInfos.size() > 0) {
            // The total is rebuilt from each picture's isSelected flag, not from the running
            // count. mSelectedCount is left unchanged.
            mTotalSize = 0L;
            List<PicInfo> selectedInfo = new ArrayList<>();
            for (PicSimilarInfo picSimilarInfo : picSimilarInfos) {
                List<PicInfo> picInfos = picSimilarInfo.getmList();
                if (picInfos != null && picInfos.size() > 0) {
                    for (PicInfo picInfo : picInfos) {
                        if (picInfo.isSelected()) {
                            mTotalSize += picInfo.getSize();
                            selectedInfo.add(picInfo);
                        }
                    }
                }
            }
            // When nothing is selected, only the background changes. The label keeps its last size
            // text.
            if (mTotalSize <= 0) {
                mSimiActionTv.setBackgroundResource(R.drawable.bg_txt_shape_unselected);
            } else {
                mSimiActionTv.setBackgroundResource(R.drawable.bg_finish_txt_shape);
                setSelectedSize(mTotalSize);
            }
            return selectedInfo;
        }

        return null;
    }

    /**
     * The caller supplies the "from" extra that onCreate reads back.
     */
    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, SimiPictureActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        startToMain();
        super.onBackPressed();
    }
}
