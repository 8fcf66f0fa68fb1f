package com.valrinor.filemanager.ui.main.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;

import c.c.c_2;

import com.valrinor.filemanager.R;

/**
 * Binds the home fragment's views by id in the constructor and clears them in unbind. Each binding
 * can be unbound only once.
 */
public class HomeFragmentNew_ViewBinding implements Unbinder {
    public HomeFragmentNew target;

    @UiThread
    public HomeFragmentNew_ViewBinding(HomeFragmentNew target, View source) {
        this.target = target;

        // Every field bound here must also be cleared in unbind, or the fragment keeps references
        // to these views after unbinding.
        target.tvCountImage = c_2.b(source, R.id.tv_count_image, "field 'tvCountImage'", TextView.class);
        target.btnImageHome = c_2.b(source, R.id.btn_image_home, "field 'btnImageHome'", LinearLayout.class);
        target.tvCountAudio = c_2.b(source, R.id.tv_count_audio, "field 'tvCountAudio'", TextView.class);
        target.btnAudioHome = c_2.b(source, R.id.btn_audio_home, "field 'btnAudioHome'", LinearLayout.class);
        target.tvCountVideo = c_2.b(source, R.id.tv_count_video, "field 'tvCountVideo'", TextView.class);
        target.btnVideoHome = c_2.b(source, R.id.btn_video_home, "field 'btnVideoHome'", LinearLayout.class);
        target.tvCountDocument = c_2.b(source, R.id.tv_count_document, "field 'tvCountDocument'", TextView.class);
        target.btnDocumentHome = c_2.b(source, R.id.btn_document_home, "field 'btnDocumentHome'", LinearLayout.class);
        target.tvCountApp = c_2.b(source, R.id.tv_count_app, "field 'tvCountApp'", TextView.class);
        target.btnAppHome = c_2.b(source, R.id.btn_app_home, "field 'btnAppHome'", LinearLayout.class);
        target.tvCountDownload = c_2.b(source, R.id.tv_count_download, "field 'tvCountDownload'", TextView.class);
        target.btnDownloadHome = c_2.b(source, R.id.btn_download_home, "field 'btnDownloadHome'", LinearLayout.class);
        target.tvCountCompress = c_2.b(source, R.id.tv_count_compress, "field 'tvCountCompress'", TextView.class);
        target.btnCompressHome = c_2.b(source, R.id.btn_compress_home, "field 'btnCompressHome'", LinearLayout.class);
        target.tvCountRecyclebin = c_2.b(source, R.id.tv_count_recyclebin, "field 'tvCountRecyclebin'", TextView.class);
        target.btnRecyclebinHome = c_2.b(source, R.id.btn_recyclebin_home, "field 'btnRecyclebinHome'", LinearLayout.class);
        target.tvSdcard = c_2.b(source, R.id.tv_sdcard, "field 'tvSdcard'", TextView.class);
        target.llSdcardHome = c_2.b(source, R.id.ll_sdcard_home, "field 'llSdcardHome'", LinearLayout.class);
        target.tvInternalStorage = c_2.b(source, R.id.tv_internal_storage, "field 'tvInternalStorage'", TextView.class);
        target.llInternalHome = c_2.b(source, R.id.ll_internal_home, "field 'llInternalHome'", LinearLayout.class);
        target.llCloundHome = c_2.b(source, R.id.ll_clound_home, "field 'llCloundHome'", LinearLayout.class);
        target.llPcHome = c_2.b(source, R.id.ll_pc_home, "field 'llPcHome'", LinearLayout.class);
        target.scrollHome = c_2.b(source, R.id.scrollHome, "field 'scrollHome'", NestedScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragmentNew target = this.target;
        // A second unbind call throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target marks this binding as used, so any later call hits the check above.
        this.target = null;

        target.tvCountImage = null;
        target.btnImageHome = null;
        target.tvCountAudio = null;
        target.btnAudioHome = null;
        target.tvCountVideo = null;
        target.btnVideoHome = null;
        target.tvCountDocument = null;
        target.btnDocumentHome = null;
        target.tvCountApp = null;
        target.btnAppHome = null;
        target.tvCountDownload = null;
        target.btnDownloadHome = null;
        target.tvCountCompress = null;
        target.btnCompressHome = null;
        target.tvCountRecyclebin = null;
        target.btnRecyclebinHome = null;
        target.tvSdcard = null;
        target.llSdcardHome = null;
        target.tvInternalStorage = null;
        target.llInternalHome = null;
        target.llCloundHome = null;
        target.llPcHome = null;
        target.scrollHome = null;
    }
}
