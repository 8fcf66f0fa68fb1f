/*
 * Binds one FileInfo to a recent-file row. The row shows a thumbnail chosen from the path's file
 * type, the name, the formatted size, and either the modification time or a status line. The
 * status line is used for installed APKs and for audio files, where it shows the duration. Both
 * the whole row and the popup icon send the same FileInfo to OnMenuClickChildListener, so the
 * listener tells the two apart only by the clicked View. Each bind resets every view it touches,
 * because RecyclerView reuses the holder for other files.
 */
package com.valrinor.filemanager.adapters.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickChildListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.AudioUtils;
import com.valrinor.filemanager.utils.BitmapUtils;
import com.valrinor.filemanager.utils.Utils;

import lib.expandable.recyclerview.viewholders.BaseViewHolder;

public class ChildFileHolder extends BaseViewHolder {
    public LinearLayout llChildRecent;
    public ImageView ivThumbnailRecent;
    public TextView titleTextView;
    public TextView modifyTimeTextView;
    public ImageView ivPopupRecent;
    public TextView sizeTextView;
    public TextView statusTextView;
    public Context context;
    public OnMenuClickChildListener onMenuClickChildListener;
    public ChildFileHolder(View itemView, OnMenuClickChildListener onMenuClickListener, Context contxt) {
        super(itemView);
        this.onMenuClickChildListener = onMenuClickListener;
        context = contxt;

        llChildRecent = itemView.findViewById(R.id.ll_child_recent);
        ivThumbnailRecent = itemView.findViewById(R.id.iv_thumbnail_list);
        titleTextView = itemView.findViewById(R.id.tv_title_List);
        modifyTimeTextView = itemView.findViewById(R.id.tv_date_create_list);
        ivPopupRecent = itemView.findViewById(R.id.iv_popup_list_recent);
        sizeTextView = itemView.findViewById(R.id.tv_file_sise);
        statusTextView = itemView.findViewById(R.id.tv_file_status);
    }


    @SuppressLint("SetTextI18n")
    public void binChildViews(FileInfo fileInfo) {
        // The thumbnail is set first, and the same path drives the status branch below.
        viewThumbnailFile(fileInfo.getPath(), ivThumbnailRecent);
        titleTextView.setText(fileInfo.getName());
        sizeTextView.setText(Utils.convertSizeFile(fileInfo.sizeFile));

        // The checks run in this order, so an installed APK shows its status label even if another
        // rule would match. Only the last branch shows the time. Each branch sets both
        // visibilities, because a recycled row may still carry the other layout.
        if (Utils.isAPKFile(fileInfo.getName()) && Utils.appInstalledOrNot(context, fileInfo.getPath())) {
            modifyTimeTextView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(context.getString(R.string.status_app_installed));
        } else if (Utils.isMusicFile(fileInfo.getPath())) {
            modifyTimeTextView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(AudioUtils.getDurationAudio(context, fileInfo.getPath()));
        } else {
            modifyTimeTextView.setVisibility(View.VISIBLE);
            modifyTimeTextView.setText(Utils.getTimeString(context, fileInfo.modifyTime));
            statusTextView.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind so that each one captures the FileInfo now
        // shown, not the one from an earlier use of the holder.
        llChildRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickChildListener.onClickChildItem(v, fileInfo);
            }
        });

        ivPopupRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickChildListener.onClickChildItem(v, fileInfo);
            }
        });
    }

    private void viewThumbnailFile(String mPath, ImageView thumbnailImageView) {
        Uri mUri = Utils.getUriFromPath(context, mPath);
        // Reset to CENTER_INSIDE each time, because an earlier image or video bind on this
        // recycled view may have left CENTER_CROP.
        thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The first matching type wins, so a path counted as music never reaches the image or
        // video checks.
        if (Utils.isMusicFile(mPath)) {
            thumbnailImageView.setImageResource(R.drawable.file_mp3);
        } else if (Utils.isImageFile(mPath)) {
            // Images and videos fall back to a static type icon when no Uri can be built.
            // Otherwise they are cropped to fill and loaded through Glide with the type icon
            // passed along.
            if (mUri == null) {
                thumbnailImageView.setImageResource(R.drawable.file_jpg);
            } else {
                thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Utils.loadObjectImageWithGlideRecent(context, mUri, thumbnailImageView, R.drawable.file_jpg);
            }
        } else if (Utils.isVideoFile(mPath)) {
            if (mUri == null) {
                thumbnailImageView.setImageResource(R.drawable.file_mov);
            } else {
                thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Utils.loadObjectImageWithGlideRecent(context, mUri, thumbnailImageView, R.drawable.file_mov);
            }
        } else if (Utils.isAPKFile(mPath)) {
            // APK rows get the icon read from the package file itself instead of a fixed drawable.
            BitmapUtils.loadIconAppInAPKFile(context, mPath, thumbnailImageView);
        } else if (Utils.isZipFile(mPath)) {
            thumbnailImageView.setImageResource(R.drawable.file_zip);
        } else if (Utils.isDocumentFile(mPath)) {
            handleDocumentFileThumbnail(mPath, thumbnailImageView);
        }  else {
            thumbnailImageView.setImageResource(R.drawable.file_unknown);
        }
    }

    private void handleDocumentFileThumbnail(String mPath, ImageView thumbnailImageView) {
        // The extension match ignores case, so "Report.PDF" gets file_pdf. Document types not
        // listed here get file_unknown.
        if (mPath.toLowerCase().endsWith(".txt")) {
            thumbnailImageView.setImageResource(R.drawable.file_txt);
        } else if (mPath.toLowerCase().endsWith(".doc") || mPath.toLowerCase().endsWith(".docx")) {
            thumbnailImageView.setImageResource(R.drawable.file_doc);
        } else if (mPath.toLowerCase().endsWith(".html")) {
            thumbnailImageView.setImageResource(R.drawable.file_html);
        } else if (mPath.toLowerCase().endsWith(".pdf")) {
            thumbnailImageView.setImageResource(R.drawable.file_pdf);
        } else if (mPath.toLowerCase().endsWith(".xls") || mPath.toLowerCase().endsWith(".xlsx")) {
            thumbnailImageView.setImageResource(R.drawable.file_xls);
        } else if (mPath.toLowerCase().endsWith(".ppt") || mPath.toLowerCase().endsWith(".pptx")) {
            thumbnailImageView.setImageResource(R.drawable.file_ppt);
        } else {
            thumbnailImageView.setImageResource(R.drawable.file_unknown);
        }
    }
}
