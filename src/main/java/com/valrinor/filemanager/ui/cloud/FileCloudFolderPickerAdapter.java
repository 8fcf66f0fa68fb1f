/*
 * Lists folders in the picker dialog, reusing FolderMoveAdapter's holder and list but replacing
 * its binding. A tap now reports the row position to a FolderClickListener, and the dialog reads
 * that row through getItemAtPosition. setNewData replaces the whole list when a new folder's
 * listing arrives.
 */
package com.valrinor.filemanager.ui.cloud;

import android.content.Context;
import android.view.View;

import com.valrinor.filemanager.adapters.FolderMoveAdapter;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

import java.util.List;

public class FileCloudFolderPickerAdapter extends FolderMoveAdapter {

    public interface FolderClickListener{
        void click(int position);
    }

    public FolderClickListener clickListener;

    public FileCloudFolderPickerAdapter(Context context, List<FileInfo> listFolder, FolderListener folderListener) {
        super(context, listFolder, folderListener);
    }

    public FileCloudInfo getItemAtPosition(int position){
        // The list is typed as FileInfo, so this cast expects every item to be a FileCloudInfo.
        return (FileCloudInfo) listFolder.get(position);
    }

    public void setClickListener(FolderClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setNewData(List<FileInfo> listFolder){
        // Refreshes the rows only if a list was already set. Replacing a null list just stores the
        // new one without redrawing.
        boolean shouldNotify = this.listFolder != null;
        this.listFolder = listFolder;
        if (shouldNotify){
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final FolderMoveHolder holder, int position) {
        final FileInfo item = listFolder.get(position);
        holder.tvFolder.setText(item.getName());

        holder.viewGroupItemFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    // Reads the holder's position at click time rather than the bound position, so
                    // the row index matches the current data after setNewData.
                    clickListener.click(holder.getAdapterPosition());
                }
            }
        });

        // A modifyTime of zero or less hides the time field. Layouts without that view leave the
        // holder field null, and those layouts are skipped.
        if (holder.tvCreateTimeFolder != null && item.modifyTime > 0) {
            holder.tvCreateTimeFolder.setVisibility(View.VISIBLE);
            holder.tvCreateTimeFolder.setText(Utils.getTimeString(
                    holder.tvCreateTimeFolder.getContext(),
                    item.modifyTime));
        } else if (holder.tvCreateTimeFolder != null) {
            holder.tvCreateTimeFolder.setVisibility(View.GONE);
        }
    }
}
