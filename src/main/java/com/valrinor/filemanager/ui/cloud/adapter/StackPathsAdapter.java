/*
 * Binds a stack of FileInfo path entries to rows of R.layout.item_current_path, showing each
 * entry's name, colouring the last entry differently from the rest, and giving recognised location
 * names an icon and a background. Row taps go through PathViewHolder to the
 * DialogInterface.OnClickListener given to the constructor, with the tapped position as the second
 * argument. The Context captured in onCreateViewHolder is shared state that
 * handleShowThumbnailPath reads while binding, so binding relies on RecyclerView creating a holder
 * before it binds one. newData swaps the whole list and redraws every row.
 */
package com.valrinor.filemanager.ui.cloud.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

public class StackPathsAdapter extends RecyclerView.Adapter<StackPathsAdapter.PathViewHolder> {

	/**
	 * Null until the first onCreateViewHolder call, then reassigned from the parent on each holder
	 * creation; name lookups in handleShowThumbnailPath depend on it.
	 */
	public Context mContext;

	/**
	 * Held by reference and indexed directly by getItemCount and onBindViewHolder, so the row
	 * count and contents follow whatever list is stored here.
	 */
	public List<? extends FileInfo> stackPaths;

	public DialogInterface.OnClickListener onClickListener;

	public StackPathsAdapter(List<? extends FileInfo> stackPaths, DialogInterface.OnClickListener onClickListener) {
		this.stackPaths = stackPaths;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getItemCount() {
		return stackPaths.size();
	}

	/**
	 * Replaces the list reference and signals a full data-set change rather than per-item changes,
	 * so every visible row is rebound.
	 */
	public void newData(List<FileInfo> newSkPaths) {
		this.stackPaths = newSkPaths;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(PathViewHolder holder, int position) {
		FileInfo fileInfo = stackPaths.get(position);
		holder.title.setText(fileInfo.getName());
		// Only the final entry gets colorPrimary; with three entries, position 2 is coloured and
		// positions 0 and 1 get black_gray. Both branches set a colour because a recycled holder
		// would otherwise keep the colour from its previous position.
		if (position == stackPaths.size() - 1) {
			holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.colorPrimary));
		} else {
			holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.black_gray));
		}
		handleShowThumbnailPath(fileInfo.getName(), holder.ivThumbnailPath, holder.ivBackground, holder.ivNext);
	}

	@Override
	public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Kept for handleShowThumbnailPath, which has no other access to a Context when it
		// resolves the location strings and drawables.
		mContext = parent.getContext();
		return new
		 PathViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_path, parent, false), onClickListener);
	}

	public static class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView title;

		public ImageView ivThumbnailPath;

		public ImageView ivBackground;

		public ImageView ivNext;
		public DialogInterface.OnClickListener onClickListener;


		public PathViewHolder(View itemView, DialogInterface.OnClickListener onClickListener) {
			super(itemView);
			this.title = itemView.findViewById(R.id.title);
			this.ivThumbnailPath = itemView.findViewById(R.id.iv_thumbnail_type);
			this.ivBackground = itemView.findViewById(R.id.iv_background);
			this.ivNext = itemView.findViewById(R.id.iv_next);
			this.onClickListener = onClickListener;
			// The holder listens to taps on the whole row, not just the title or icons.
			itemView.setOnClickListener(this);
		}


		@Override
		public void onClick(View v) {
			if (onClickListener != null) {
				// No dialog exists here, so null is passed as the dialog; the index is the adapter
				// position at the moment of the tap, read from the holder.
				onClickListener.onClick(null, getAdapterPosition());
			}
		}
	}

	// Shows an icon and background for known root locations; hides them for any other path segment.
	private void handleShowThumbnailPath(String name, ImageView ivThumbnailType, ImageView ivBackground, ImageView ivNext) {
		// All three images are made visible first because a recycled row may still be hidden from
		// a previous unmatched name.
		ivThumbnailType.setVisibility(View.VISIBLE);
		ivBackground.setVisibility(View.VISIBLE);
		ivNext.setVisibility(View.VISIBLE);
		// Names are compared without regard to case against localised strings, and the first match
		// wins; for example, a name equal to txt_sdcard gets the SD card icon and the btn_sdcard
		// background.
		if (name.equalsIgnoreCase(mContext.getString(R.string.txt_sdcard))) {
			ivThumbnailType.setImageResource(R.drawable.ic_sd_card_24dp);
			// The background is replaced only when this version check passes; otherwise the row
			// keeps its existing background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_sdcard));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.txt_internal_storage))) {
			ivThumbnailType.setImageResource(R.drawable.ic_internal_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_created_internal));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.txt_download))) {
			ivThumbnailType.setImageResource(R.drawable.ic_download_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_download));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.txt_images))) {
			ivThumbnailType.setImageResource(R.drawable.ic_download_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_photo_image));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.txt_audios))) {
			ivThumbnailType.setImageResource(R.drawable.ic_download_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_audio_home));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.txt_videos))) {
			ivThumbnailType.setImageResource(R.drawable.ic_download_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_video_home));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.txt_documents))) {
			ivThumbnailType.setImageResource(R.drawable.ic_download_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_document_home));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.txt_apps))) {
			ivThumbnailType.setImageResource(R.drawable.ic_download_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_application_home));
			}
		} else if (name.equalsIgnoreCase(mContext.getString(R.string.lbl_compress))) {
			ivThumbnailType.setImageResource(R.drawable.ic_download_24dp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ivBackground.setBackground(mContext.getDrawable(R.drawable.btn_compress_home));
			}
		} else {
			// Any name that matches none of the strings above, such as an ordinary folder name,
			// hides the icon, the background and the next arrow together.
			ivThumbnailType.setVisibility(View.GONE);
			ivBackground.setVisibility(View.GONE);
			ivNext.setVisibility(View.GONE);
		}
	}
}
