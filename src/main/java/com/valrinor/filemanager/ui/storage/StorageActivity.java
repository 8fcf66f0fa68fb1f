/*
 * Shows the storage analyzer screen and fills its text views whenever a StoreObject arrives
 * through setDataForViews. Loading starts in onResume through StoragePresenter, first from the
 * cache and then from a fresh background scan; the menu's refresh item repeats only the scan. The
 * progress bar is toggled through showLoading and hideLoading. Two rows open HomeActivity, each
 * with its own action string.
 */
package com.valrinor.filemanager.ui.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.StoreObject;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.Utils;

import java.text.DecimalFormat;

public class StorageActivity extends BaseActivity implements View.OnClickListener, StorageListener, StorageMvp {

    public Context mContext;

    public ProgressBar progressBar;
    public Toolbar toolBarStore;
    public LinearLayout llBannerStore, llLargeFile, llRecentFile, llInternalStore, llSdcardStore;
    public TextView tvTotalInternal, tvFreeInternal, tvImageTotalInternal, tvAudioTotalInternal, tvDocumentTotalInternal, tvAppTotalInternal, tvVideoTotalInternal, tvOthersTotalInternal;
    public TextView tvTotalSdcard, tvFreeSdcard, tvImageTotalSdcard, tvAudioTotalSdcard, tvDocumentTotalSdcard, tvAppTotalSdcard, tvVideoTotalSdcard, tvOthersTotalSdcard;
    public ImageView ivChartInternal, ivChartSdcard;
    /**
     * Created in onCreate and detached in onDestroy; onResume and the refresh item call it to
     * start loading.
     */
    public StoragePresenter presenter;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_store);
        mContext = StorageActivity.this;
        // The activity serves both as the listener that receives data and, through attachView, as
        // the view.
        presenter = new StoragePresenter(mContext, this);
        presenter.attachView(this);
        // initViews must come before actionViews, which sets listeners on the views it looks up.
        initViews();
        actionViews();
        loadAdvertisements();
    }

    private void actionViews() {
        llLargeFile.setOnClickListener(this);
        llRecentFile.setOnClickListener(this);
        llInternalStore.setOnClickListener(this);
        llSdcardStore.setOnClickListener(this);

        // The toolbar's back arrow closes the screen directly.
        toolBarStore.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressbar_storage);
        toolBarStore = findViewById(R.id.tool_bar_store);
        llBannerStore = findViewById(R.id.ll_banner_storage);
        llLargeFile = findViewById(R.id.ll_large_file);
        llRecentFile = findViewById(R.id.ll_recent_file);
        llInternalStore = findViewById(R.id.ll_internal_analyzer);
        llSdcardStore = findViewById(R.id.ll_sdcard_analyzer);
        tvTotalInternal = findViewById(R.id.tv_total_internal);
        tvFreeInternal = findViewById(R.id.tv_free_internal);
        tvImageTotalInternal = findViewById(R.id.tv_total_image_internal);
        tvAudioTotalInternal = findViewById(R.id.tv_total_audio_internal);
        tvVideoTotalInternal = findViewById(R.id.tv_total_video_internal);
        tvDocumentTotalInternal = findViewById(R.id.tv_total_document_internal);
        tvAppTotalInternal = findViewById(R.id.tv_total_app_internal);
        tvOthersTotalInternal = findViewById(R.id.tv_total_others_internal);
        tvTotalSdcard = findViewById(R.id.tv_total_sdcard);
        tvFreeSdcard = findViewById(R.id.tv_free_sdcard);
        tvImageTotalSdcard = findViewById(R.id.tv_total_image_sdcard);
        tvAudioTotalSdcard = findViewById(R.id.tv_total_audio_sdcard);
        tvVideoTotalSdcard = findViewById(R.id.tv_total_video_sdcard);
        tvDocumentTotalSdcard = findViewById(R.id.tv_total_document_sdcard);
        tvAppTotalSdcard = findViewById(R.id.tv_total_app_sdcard);
        tvOthersTotalSdcard = findViewById(R.id.tv_total_others_sdcard);
        ivChartInternal = findViewById(R.id.iv_chart_internal);
        ivChartSdcard = findViewById(R.id.iv_chart_sdcard);

        // The SD card section is hidden when no card is present, though updateHomeUI still fills
        // its text views.
        if (Utils.isExistSDCard(this)) {
            llSdcardStore.setVisibility(View.VISIBLE);
        } else {
            llSdcardStore.setVisibility(View.GONE);
        }

        // The toolbar is installed as the action bar first, so getSupportActionBar returns it for
        // the title and up arrow.
        setSupportActionBar(toolBarStore);
        getSupportActionBar().setTitle(R.string.txt_store_analyzer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadAdvertisements() {
    }

    /**
     * Writes every value of storeObject into the views. Totals and free space are already in GB
     * and use two decimals, so 57.3 becomes "57.30 GB"; category sizes go through
     * Utils.convertSizeFile.
     */
    private void updateHomeUI(StoreObject storeObject) {
        try {
            // internal
            // total
            DecimalFormat df = new DecimalFormat("#0.00");
            tvTotalInternal.setText(getString(R.string.lbl_total) + df.format(storeObject.totalInternal) + " GB");
            String sdAvailSize = df.format(storeObject.freeInternal);
            tvFreeInternal.setText(getString(R.string.lbl_free) + sdAvailSize + " GB");
            // total image
            tvImageTotalInternal.setText(Utils.convertSizeFile(storeObject.totalImageInternal));
            // total audio
            tvAudioTotalInternal.setText(Utils.convertSizeFile(storeObject.totalAudioInternal));
            // total document
            tvDocumentTotalInternal.setText(Utils.convertSizeFile(storeObject.totalDocumentInternal));
            // total app
            tvAppTotalInternal.setText(Utils.convertSizeFile(storeObject.totalAppInternal));
            // total video
            tvVideoTotalInternal.setText(Utils.convertSizeFile(storeObject.totalVideoInternal));
            // total others
            tvOthersTotalInternal.setText(Utils.convertSizeFile(storeObject.totalOthersInternal));
            // sdcard
            // total
            tvTotalSdcard.setText(getString(R.string.lbl_total) + df.format(storeObject.totalSdcard) + " GB");
            tvFreeSdcard.setText(getString(R.string.lbl_free) + df.format(storeObject.freeSdcard) + " GB");
            // total image
            tvImageTotalSdcard.setText(Utils.convertSizeFile(storeObject.totalImageSdcard));
            // total audio
            tvAudioTotalSdcard.setText(Utils.convertSizeFile(storeObject.totalAudioSdcard));
            // total document
            tvDocumentTotalSdcard.setText(Utils.convertSizeFile(storeObject.totalDocumentSdcard));
            // total app
            tvAppTotalSdcard.setText(Utils.convertSizeFile(storeObject.totalAppSdcard));
            // total video
            tvVideoTotalSdcard.setText(Utils.convertSizeFile(storeObject.totalVideoSdcard));
            // total others
            tvOthersTotalSdcard.setText(Utils.convertSizeFile(storeObject.totalOthersSdcard));

            // Used space as a share of a half circle: with 64 GB total and 16 GB free, 48 GB is
            // used and the angle is 180 * 48 / 64 = 135. Float division with a zero total, as with
            // no SD card, gives NaN rather than an exception.
            float angleInternal = 0f;
            float angleSdcard = 0f;
            double tmtInternal = (storeObject.totalInternal - storeObject.freeInternal);
            double tmpSdcard = (storeObject.totalSdcard - storeObject.freeSdcard);
            angleInternal = 180f * (float) tmtInternal / (float) storeObject.totalInternal;
            angleSdcard = 180f * (float) tmpSdcard / (float) storeObject.totalSdcard;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen shows cached values and starts a new
        // scan.
        presenter.initDataStorage();
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_storage_analyzer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; refresh starts a new scan without reading the cache first.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.i("appdebug", "finish");
                finish();
                break;
            case R.id.menu_refresh:
                presenter.refreshDataStorage();
                break;
        }
        // super is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the large-file and recent-file rows have cases; clicks on the internal and SD card
        // rows, also registered in actionViews, match none.
        switch (view.getId()) {
            case R.id.ll_large_file:
                Intent intentLarge = new Intent(this, HomeActivity.class);
                intentLarge.setAction("ACTION_LARGE");
                startActivity(intentLarge);
                break;
            case R.id.ll_recent_file:
                Intent intentStore = new Intent(this, HomeActivity.class);
                // The two intents differ only in their action string.
                intentStore.setAction("ACTION_STORE");
                startActivity(intentStore);
                break;
        }
    }

    @Override
    public void showLoading() {
        // Guarded because progressBar is assigned only in initViews.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDataForViews(StoreObject storeObject) {
        updateHomeUI(storeObject);
        hideLoading();
    }
}
