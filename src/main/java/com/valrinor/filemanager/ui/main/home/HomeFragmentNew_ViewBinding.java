/*
 * Connects HomeFragmentNew's view fields to the views inside a given root view. The constructor
 * looks up each view by id and stores it on the fragment. unbind() later sets every one of those
 * fields back to null and drops the fragment reference. unbind() can run only once per binding,
 * and a second call throws.
 */
package com.valrinor.filemanager.ui.main.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.valrinor.filemanager.R;

public class HomeFragmentNew_ViewBinding implements Unbinder {
    /**
     * Holds the fragment between binding and unbind. A null value here marks the bindings as
     * already cleared.
     */
    public HomeFragmentNew target;

    /**
     * Must run on the main thread, because it reads views from the hierarchy.
     */
    @UiThread
    public HomeFragmentNew_ViewBinding(HomeFragmentNew target, View source) {
        // Stored so that unbind() can reach the same fragment later and clear its fields.
        this.target = target;

        // Each lookup searches source for the id and casts the view to the given class. In
        // ButterKnife, a missing or wrongly typed view throws IllegalStateException, and the
        // message includes the quoted field description.
        target.tvCountImage = Utils.findRequiredViewAsType(source, R.id.tv_count_image, "field 'tvCountImage'", TextView.class);
        // Each category here has a count TextView and a clickable LinearLayout container, bound in
        // pairs: image, audio, video, document, app, download, compress and recycle bin.
        target.btnImageHome = Utils.findRequiredViewAsType(source, R.id.btn_image_home, "field 'btnImageHome'", LinearLayout.class);
        target.tvCountAudio = Utils.findRequiredViewAsType(source, R.id.tv_count_audio, "field 'tvCountAudio'", TextView.class);
        target.btnAudioHome = Utils.findRequiredViewAsType(source, R.id.btn_audio_home, "field 'btnAudioHome'", LinearLayout.class);
        target.tvCountVideo = Utils.findRequiredViewAsType(source, R.id.tv_count_video, "field 'tvCountVideo'", TextView.class);
        target.btnVideoHome = Utils.findRequiredViewAsType(source, R.id.btn_video_home, "field 'btnVideoHome'", LinearLayout.class);
        target.tvCountDocument = Utils.findRequiredViewAsType(source, R.id.tv_count_document, "field 'tvCountDocument'", TextView.class);
        target.btnDocumentHome = Utils.findRequiredViewAsType(source, R.id.btn_document_home, "field 'btnDocumentHome'", LinearLayout.class);
        target.tvCountApp = Utils.findRequiredViewAsType(source, R.id.tv_count_app, "field 'tvCountApp'", TextView.class);
        target.btnAppHome = Utils.findRequiredViewAsType(source, R.id.btn_app_home, "field 'btnAppHome'", LinearLayout.class);
        target.tvCountDownload = Utils.findRequiredViewAsType(source, R.id.tv_count_download, "field 'tvCountDownload'", TextView.class);
        target.btnDownloadHome = Utils.findRequiredViewAsType(source, R.id.btn_download_home, "field 'btnDownloadHome'", LinearLayout.class);
        target.tvCountCompress = Utils.findRequiredViewAsType(source, R.id.tv_count_compress, "field 'tvCountCompress'", TextView.class);
        target.btnCompressHome = Utils.findRequiredViewAsType(source, R.id.btn_compress_home, "field 'btnCompressHome'", LinearLayout.class);
        target.tvCountRecyclebin = Utils.findRequiredViewAsType(source, R.id.tv_count_recyclebin, "field 'tvCountRecyclebin'", TextView.class);
        target.btnRecyclebinHome = Utils.findRequiredViewAsType(source, R.id.btn_recyclebin_home, "field 'btnRecyclebinHome'", LinearLayout.class);
        // Storage section: labels and containers for the SD card and internal storage, then two
        // more containers without labels.
        target.tvSdcard = Utils.findRequiredViewAsType(source, R.id.tv_sdcard, "field 'tvSdcard'", TextView.class);
        target.llSdcardHome = Utils.findRequiredViewAsType(source, R.id.ll_sdcard_home, "field 'llSdcardHome'", LinearLayout.class);
        target.tvInternalStorage = Utils.findRequiredViewAsType(source, R.id.tv_internal_storage, "field 'tvInternalStorage'", TextView.class);
        target.llInternalHome = Utils.findRequiredViewAsType(source, R.id.ll_internal_home, "field 'llInternalHome'", LinearLayout.class);
        target.llCloundHome = Utils.findRequiredViewAsType(source, R.id.ll_clound_home, "field 'llCloundHome'", LinearLayout.class);
        target.llPcHome = Utils.findRequiredViewAsType(source, R.id.ll_pc_home, "field 'llPcHome'", LinearLayout.class);
        // The only binding of a different widget type. It must match a NestedScrollView in the
        // layout, or the cast check fails.
        target.scrollHome = Utils.findRequiredViewAsType(source, R.id.scrollHome, "field 'scrollHome'", NestedScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragmentNew target = this.target;
        // Makes unbind one-shot. A second call finds target already null and throws instead of
        // silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the stored reference first means that later calls see the cleared state, even
        // though the fragment's fields are reset below through the local copy.
        this.target = null;

        // Nulling every bound field lets the fragment drop its references to the view hierarchy
        // once that hierarchy is destroyed.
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
