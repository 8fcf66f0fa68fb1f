/*
 * Displays cloud FileInfo entries through the shared BaseFileAdapter row holder, sorting the list
 * once at construction, and adds a multi-select mode. fillViewDetail binds name, time and
 * thumbnail and shows the check toggle only while isInSelectionMode is set. handleClickAtAnItem
 * toggles an item's selection, reports the new count to MultiFilesSelectedListener and turns the
 * mode on or off.
 */
package com.valrinor.filemanager.ui.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.BaseFileAdapter;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

import java.util.List;

public class FileCloudAdapter extends BaseFileAdapter {

    public MultiFilesSelectedListener multiFilesSelectedListener;
    /**
     * listener for changes in the number of selected items
     */
    public interface MultiFilesSelectedListener{
        void onItemSelected(int numberSelected, boolean isUnselected);
    }
    public FileCloudAdapter(Context context, List<FileInfo> list, OnMenuClickListener onMenuClickListener) {
        super(context, list, onMenuClickListener);
        // Sorting runs once, in the constructor; later changes to the list are not re-sorted here.
        sortData(false);
    }

    @Override
    public void fillViewDetail(BaseFileAdapter.BaseFileHolder holder, int pos) {
        // get file info
        FileInfo file = listFileInfo.get(pos);
        // The more-option icon is hidden in both modes; only the toggle's visibility follows the
        // selection mode.
        if( isInSelectionMode) {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.VISIBLE);
        } else {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.GONE);
        }
        // The holder's checked handler is detached while the stored state is restored, because
        // setChecked on a recycled toggle would otherwise fire it for a change the user did not
        // make.
        holder.toggleSelect.setOnCheckedChangeListener(null);
        holder.toggleSelect.setChecked(file.isSelectItem);
        holder.toggleSelect.setOnCheckedChangeListener(holder);
        holder.title.setText(file.getName());
        if(holder.itemSizeCount != null)
            holder.itemSizeCount.setVisibility(View.GONE);
        if(holder.itemSizeCount != null)
            holder.itemSizeCount.setVisibility(View.GONE);
        // A zero or negative modifyTime counts as unknown and hides the time; timeCreate may be
        // null in layouts that lack it.
        if(holder.timeCreate!= null && file.modifyTime > 0) {
            holder.timeCreate.setVisibility(View.VISIBLE);
            holder.timeCreate.setText(Utils.getTimeString(context, file.modifyTime));
        } else if(holder.timeCreate!= null) {
            holder.timeCreate.setVisibility(View.GONE);
        }
        if(file.isDirectory) {
            holder.thumbnail.setImageResource(R.drawable.ic_folder);
        } else {
            // A remote thumbnail is loaded only for non-document files with a non-empty path, with
            // the type icon passed along with it; otherwise only the type icon is shown.
            if(file.thumbnailPath != null && !file.thumbnailPath.isEmpty() && !Utils.isDocumentFile(file.getName())) {
                Utils.loadImageWithGlide(context, file.thumbnailPath, Utils.getIconCloudFileType(file.getName()), holder.thumbnail);
            } else {
                Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(file.getName()), holder.thumbnail);
            }
        }
    }
    @Override
    public void handleClickAtAnItem(int itemPosition) {
        FileInfo fileInfo = getItemAtPosition(itemPosition);
        fileInfo.isSelectItem = !fileInfo.isSelectItem;
        int numberSelected = getCountItemSelected();
        if (multiFilesSelectedListener != null) {
            multiFilesSelectedListener.onItemSelected(numberSelected, !fileInfo.isSelectItem);
        }
        // Example: selecting the first item gives a count of 1 with the item selected, so
        // selection mode starts and all rows redraw to show their toggles. Going from 2 to 1 by
        // unselecting redraws only this row. Unselecting the last item gives 0, which ends the
        // mode and redraws every row to hide the toggles.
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

    public void setMultiFilesSelectedListener(MultiFilesSelectedListener multiFilesSelectedListener) {
        this.multiFilesSelectedListener = multiFilesSelectedListener;
    }
}
