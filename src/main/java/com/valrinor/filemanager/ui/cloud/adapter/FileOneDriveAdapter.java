/*
 * Shows OneDrive items from listFile in a RecyclerView as grid cells or list rows, with isGridView
 * choosing both the inflated layout and the bind method. An item is treated as a folder when its
 * folder field is non-null; folders get a fixed icon and no menu. Files show the first thumbnail's
 * large URL through Glide, or a type icon from the name when there are no thumbnails. List rows
 * also show size, the lastModifiedDateTime text and a downloading marker looked up by URL in the
 * shared UDCloudHelper. Taps reach Callback or OnMenuClickListener.
 */
package com.valrinor.filemanager.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FileOneDriveAdapter extends RecyclerView.Adapter<FileOneDriveAdapter.FileOneDriveHolder> {

    /**
     * The empty list only lasts until the constructor, which replaces it by reference with the
     * caller's list.
     */
    public List<FileOneDrive> listFile = new ArrayList<>();
    public boolean isGridView;
    /**
     * May be null, in which case row taps do nothing.
     */
    public Callback callback;
    public OnMenuClickListener onMenuClickListener;
    public Context context;

    public FileOneDriveAdapter(Context context,List<FileOneDrive> listFile, boolean isGridView,Callback callback, OnMenuClickListener onMenuClickListener) {
        this.context = context;
        this.listFile = listFile;
        this.isGridView = isGridView;
        this.callback = callback;
        this.onMenuClickListener = onMenuClickListener;
    }

    @Override
    public int getItemCount() {
        return listFile.size();
    }

    /**
     * Keys the query by the item's url with the ONE_DRIVE tag; the helper's state is read at bind
     * time only.
     */
    private boolean isFileDownloading(FileOneDrive fileOneDrive){
        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.file_url = fileOneDrive.url;
        cloudFileDownload.type = "ONE_DRIVE";
        return UDCloudHelper.getInstance().isFileDownloading(cloudFileDownload);
    }

    private void setGridView(FileOneDriveHolder holder, final int position){
        FileOneDrive fileOneDrive = listFile.get(position);
        holder.tvFolder.setText(fileOneDrive.name);

        // Show icon image is folder and file
        if (fileOneDrive.folder != null) {
            holder.ivPopupFolder.setVisibility(View.INVISIBLE);
            holder.ivFolder.setImageResource(R.drawable.ic_folder_grid);
        } else {

            holder.ivPopupFolder.setVisibility(View.VISIBLE);
            // Null or empty thumbnails fall back to a type icon chosen from the name; otherwise
            // only the first thumbnail entry is used.
            if(fileOneDrive.thumbnails == null || fileOneDrive.thumbnails.size() == 0){ // if not thumb
                Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(fileOneDrive.name), holder.ivFolder);
            }else{
                int res;
                // The drawable passed with the URL depends only on the name: the image icon for
                // names Utils.isImageFile accepts, otherwise the generic file icon.
                if(Utils.isImageFile(fileOneDrive.name)){
                    res = R.drawable.ic_image_file;
                }else{
                    res = R.drawable.ic_file;
                }
                Utils.loadImageWithGlide(context, fileOneDrive.thumbnails.get(0).getLarge().getUrl(), res, holder.ivFolder);
            }
        }

        // popup show menu

        holder.ivPopupFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view, position);
            }
        });

    }

    private void setViewList(FileOneDriveHolder holder, final int position){
        FileOneDrive fileOneDrive = listFile.get(position);
        holder.tvFolderList.setText(fileOneDrive.name);
        // Size and date are set for folders as well as files, and the date string is shown as
        // stored, without formatting.
        holder.tvSizeFileList.setText(Utils.convertSizeFile(fileOneDrive.size));
        holder.tvCreateTimeList.setText(fileOneDrive.lastModifiedDateTime);
        // Computed for every row and refreshed only when the row is bound again.
        holder.llDownloadingList.setVisibility(isFileDownloading(fileOneDrive) ? View.VISIBLE : View.GONE);
        if (fileOneDrive.folder != null) {
            holder.ivPopupFileList.setVisibility(View.INVISIBLE);
            holder.ivFolderList.setImageResource(R.drawable.ic_folder_grid);
        } else {

            holder.ivPopupFileList.setVisibility(View.VISIBLE);
            if(fileOneDrive.thumbnails == null || fileOneDrive.thumbnails.size() == 0){ // if not thumb
                Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(fileOneDrive.name), holder.ivFolderList);
            }else{
                int res;
                if(Utils.isImageFile(fileOneDrive.name)){
                    res = R.drawable.ic_image_file;
                }else{
                    res = R.drawable.ic_file;
                }
                Utils.loadImageWithGlide(context, fileOneDrive.thumbnails.get(0).getLarge().getUrl(), res, holder.ivFolderList);
            }
        }

        // process click options menu
        holder.ivPopupFileList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only at the position it was
        // created for.
        return position;
    }

    @Override
    public void onBindViewHolder(FileOneDriveHolder holder, final int position) {
        // Captured by the tap listener so a tap reports the item bound here.
        final FileOneDrive fileOneDrive = listFile.get(position);

        // If grid show grid view else get list view.
        if(isGridView) { // if grid
            setGridView(holder, position);
        }else{ // if list
            setViewList(holder,position);
        }

        // click view folder and file
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // folder is tested first; an item with neither folder nor file set produces no
                    // callback.
                    if (fileOneDrive.folder != null) {
                        callback.onFolderClicked(fileOneDrive);
                    } else if (fileOneDrive.file != null) {
                        callback.onFileClicked(fileOneDrive);
                    }
                }
            }
        });
    }

    @Override
    public FileOneDriveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // If grid show grid view else get list view.
        if(isGridView) { // grid view
             view = inflater.inflate(R.layout.item_cloud_grid, parent, false);
        }else{
             view = inflater.inflate(R.layout.item_cloud_list, parent, false);
        }
        return new FileOneDriveHolder(view);
    }

    /**
     * Row-tap targets; which one is called depends on whether the folder or file field is set.
     */
    public interface Callback{
        void onFolderClicked(FileOneDrive folder);
        void onFileClicked(FileOneDrive file);
    }

    /**
     * The grid and list fields for the thumbnail and the menu icon use the same ids, so each pair
     * refers to one view; fields whose id is missing from the inflated layout stay null.
     */
    public class FileOneDriveHolder extends RecyclerView.ViewHolder {

        public ImageView ivFile;
        public ImageView ivFolder;
        public TextView tvFolder;
        public ImageView ivPopupFolder;

        public ImageView ivFolderList;
        public TextView tvFolderList;
        public TextView tvCreateTimeList;
        public ImageView ivPopupFileList;
        public TextView tvSizeFileList;
        public LinearLayout llDownloadingList;

        public FileOneDriveHolder(View itemView) {
            super(itemView);
            ivFile = itemView.findViewById(R.id.iv_file);
            ivFolder = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolder = itemView.findViewById(R.id.tv_folder);
            ivPopupFolder = itemView.findViewById(R.id.item_more_option);

            // List view
            ivFolderList = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolderList = itemView.findViewById(R.id.item_name_folder);
            tvCreateTimeList = itemView.findViewById(R.id.item_create_time);
            ivPopupFileList = itemView.findViewById(R.id.item_more_option);
            tvSizeFileList = itemView.findViewById(R.id.item_size);
            llDownloadingList = itemView.findViewById(R.id.ll_downloading_status_list);
        }
    }
}
