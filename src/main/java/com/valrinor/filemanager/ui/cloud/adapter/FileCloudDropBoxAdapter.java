/*
 * Binds rows and handles selection the same way as FileCloudAdapter, except that files whose
 * extension maps to an image MIME type get their thumbnail from the Dropbox thumbnail URI through
 * a Picasso instance. That instance is fetched once in the constructor from PicassoClient and
 * reused for every bind. Image rows cast the entry to FileCloudInfo, so the list must hold
 * FileCloudInfo objects for those files.
 */
package com.valrinor.filemanager.ui.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.BaseFileAdapter;
import com.valrinor.filemanager.controller.dropbox.PicassoClient;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FileCloudDropBoxAdapter extends FileCloudAdapter {
    public Picasso mPicasso;

    public FileCloudDropBoxAdapter(Context context, List<FileInfo> list, OnMenuClickListener onMenuClickListener) {
        super(context, list, onMenuClickListener);
        mPicasso = PicassoClient.getPicasso();
    }

    @Override
    public void fillViewDetail(BaseFileAdapter.BaseFileHolder holder, int pos) {
        // get file info
        FileInfo file = listFileInfo.get(pos);
        // Visibility, toggle state and time follow the same rules as
        // FileCloudAdapter.fillViewDetail, repeated here in full rather than by calling super.
        if( isInSelectionMode) {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.VISIBLE);
        } else {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.GONE);
        }
        // Detaching first keeps setChecked from running the holder's handler while the old
        // selection state is restored.
        holder.toggleSelect.setOnCheckedChangeListener(null);
        holder.toggleSelect.setChecked(file.isSelectItem);
        holder.toggleSelect.setOnCheckedChangeListener(holder);
        holder.title.setText(file.getName());
        if(holder.itemSizeCount != null)
            holder.itemSizeCount.setVisibility(View.GONE);
        if(holder.itemSizeCount != null)
            holder.itemSizeCount.setVisibility(View.GONE);
        if(holder.timeCreate!= null && file.modifyTime > 0) {
            holder.timeCreate.setVisibility(View.VISIBLE);
            holder.timeCreate.setText(Utils.getTimeString(context, file.modifyTime));
        } else if(holder.timeCreate!= null) {
            holder.timeCreate.setVisibility(View.GONE);
        }
        if(file.isDirectory) {
            holder.thumbnail.setImageResource(R.drawable.ic_folder);
        } else {
            // The extension is the text after the last dot, so "a.b.jpg" gives "jpg". A name with
            // no dot gives lastIndexOf -1, plus 1 is 0, so the whole name is looked up.
            String name = file.getName().substring(file.getName().lastIndexOf(".") +1);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String type = mimeTypeMap.getMimeTypeFromExtension(name); // Retrieving the file type
            // Only MIME types beginning with image/ use Picasso. An unknown extension gives null
            // and falls back to the local type icon, as do non-image types.
            if(type != null && type.startsWith("image/")) {
                RequestCreator requestCreator = mPicasso.load(((FileCloudInfo) file).dropboxThumbnailUri);
                // The same unknown-file image shows while loading and on failure; with a null
                // callback, nothing is notified when loading ends.
                requestCreator.placeholder(R.drawable.file_unknown);
                requestCreator.error(R.drawable.file_unknown);
                requestCreator.into(holder.thumbnail, null);
            } else {
                Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(file.getName()), holder.thumbnail);
            }

        }

    }
    /**
     * Same selection toggle and mode switching as the parent: a count of 0 leaves selection mode
     * and a first selection enters it, both redrawing all rows; any other change redraws only this
     * row.
     */
    @Override
    public void handleClickAtAnItem(int itemPosition) {
        FileInfo fileInfo = getItemAtPosition(itemPosition);
        fileInfo.isSelectItem = !fileInfo.isSelectItem;
        int numberSelected = getCountItemSelected();
        if (multiFilesSelectedListener != null) {
            multiFilesSelectedListener.onItemSelected(numberSelected, !fileInfo.isSelectItem);
        }
        if (numberSelected == 0) {
            isInSelectionMode = false;
            notifyDataSetChanged();
        } else if (numberSelected == 1 && fileInfo.isSelectItem) {
            isInSelectionMode = true;
            notifyDataSetChanged();
        } else {
            notifyItemChanged(itemPosition);
        }
    }
}
