/*
 * Shows Google Drive files from listFile in a RecyclerView as grid cells or list rows, with
 * isGridView choosing both the inflated layout and the bind method. A file counts as a folder when
 * its MIME type contains google-apps.folder. Folders get a fixed icon and no menu. Other files get
 * their icon or thumbnail link through Glide, or a type icon from the name when neither link is
 * set. List rows also show creation time, size and a downloading marker asked from the shared
 * UDCloudHelper by file id. Row taps go to CallBack and menu taps go to OnMenuClickListener with
 * the position.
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

import app.core.utils.CommonUtils;

import com.google.api.services.drive.model.File;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.utils.Utils;

import java.util.List;

public class FileGoogleAdapter extends RecyclerView.Adapter<FileGoogleAdapter.FileCloudHolder> {

    /**
     * Held by reference, so the caller's later edits to this list are what binding and
     * getItemCount read.
     */
    public List<File> listFile;
    public boolean isGridView;
    /**
     * May be null, in which case row taps do nothing.
     */
    public CallBack mCallBack;
    public OnMenuClickListener onMenuClickListener;
    public Context context;

    public FileGoogleAdapter(Context context,List<File> listFile, boolean isGridView, OnMenuClickListener onMenuClickListener ,CallBack callback) {
        this.context = context;
        this.listFile = listFile;
        this.isGridView = isGridView;
        this.onMenuClickListener = onMenuClickListener;
        this.mCallBack = callback;
    }

    @Override
    public FileCloudHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // If grid show grid view else get list view.
        if(isGridView) { // grid view
            view = inflater.inflate(R.layout.item_cloud_grid, parent, false);
        }else{
            view = inflater.inflate(R.layout.item_cloud_list, parent, false);
        }
        return new FileCloudHolder(view);
    }

    /**
     * Prefers the icon link over the thumbnail link and returns an empty string, never null, when
     * both are null or empty; callers test isEmpty to fall back to a type icon chosen from the
     * file name.
     */
    private String getThumbnailLink(File file) {
        if (file.getIconLink() != null && !file.getIconLink().isEmpty()) {
            return file.getIconLink();
        } else if (file.getThumbnailLink() != null && !file.getThumbnailLink().isEmpty()) {
            return file.getThumbnailLink();
        } else {
            return "";
        }
    }

    /**
     * Keys the query by Drive file id with the GOOGLE_DRIVE tag; the answer reflects the moment of
     * binding only.
     */
    private boolean isFileDownloading(File file){
        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.file_id = file.getId();
        cloudFileDownload.type = "GOOGLE_DRIVE";
        return UDCloudHelper.getInstance().isFileDownloading(cloudFileDownload);
    }

    private void setViewGrid(FileCloudHolder holder, final int position){
        File file = listFile.get(position);
        holder.tvFolder.setText(file.getName());

        // check if item is folder or file
        if (file.getMimeType().contains("google-apps.folder")) {
            holder.ivFolder.setImageResource(R.drawable.ic_folder_grid);
            holder.ivPopupFolder.setVisibility(View.INVISIBLE);
        } else {
            // set icon file
            String thumbnailLink = getThumbnailLink(file);
            // Set explicitly because a recycled holder may last have shown a folder with the menu
            // hidden.
            holder.ivPopupFolder.setVisibility(View.VISIBLE);
            if (!thumbnailLink.isEmpty()) {
                // The link is passed to Glide together with the generic file icon.
                Utils.loadImageWithGlide(context, thumbnailLink, R.drawable.ic_file, holder.ivFolder);
            } else {
                Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(file.getName()), holder.ivFolder);
            }


        }

        // process click open menu
        holder.ivPopupFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view, position);
            }
        });
    }

    private void setViewList(FileCloudHolder holder, final int position){
        File file = listFile.get(position);
        holder.tvFolderList.setText(file.getName());
        // Asked for every row, folders included, and only refreshed when the row is rebound.
        holder.llDownloadingList.setVisibility(isFileDownloading(file) ? View.VISIBLE : View.GONE);

        // set time create file
        if(file.getCreatedTime() != null){
            holder.tvCreateTimeList.setVisibility(View.VISIBLE);
            holder.tvCreateTimeList.setText(CommonUtils.AppUtils.formatDate(file.getCreatedTime().getValue(), "yyyy-MM-dd HH:mm"));
        }else{
            holder.tvCreateTimeList.setVisibility(View.GONE);
            holder.tvCreateTimeList.setText("");
        }

        if (file.getMimeType().contains("google-apps.folder")) {
            holder.ivFolderList.setImageResource(R.drawable.ic_folder_grid);
            // Cleared for folders so a recycled row does not keep a previous file's size.
            holder.tvSizeFileList.setText("");
            holder.ivPopupFolderList.setVisibility(View.INVISIBLE);
        } else {
            // set icon file
            String thumbnailLink = getThumbnailLink(file);
            if (!thumbnailLink.isEmpty()) {
                Utils.loadImageWithGlide(context, thumbnailLink, R.drawable.ic_file, holder.ivFolderList);
            } else {
                Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(file.getName()), holder.ivFolderList);
            }

            // set size file
            if(file.getSize() != null){
                holder.tvSizeFileList.setText(Utils.convertSizeFile(file.getSize()));
            }else{
                holder.tvSizeFileList.setText("");
            }

            holder.ivPopupFolderList.setVisibility(View.VISIBLE);
        }

        // process click open menu
        holder.ivPopupFolderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public void onBindViewHolder(FileCloudHolder holder, final int position) {
        // Captured by the row listener so a tap reports the file bound here, not whatever sits at
        // that index later.
        final File file = listFile.get(position);

        // If grid show grid view else get list view.
        if(isGridView){ // if grid
            setViewGrid(holder, position);
        }else{ // if list
            setViewList(holder, position);
        }

        // view folder and view file
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check item is folder
                if (mCallBack != null) {
                    if (file.getMimeType().contains("google-apps.folder")) {
                        mCallBack.onFolderClick(file);
                    } else {
                        mCallBack.onFileClick(file);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listFile.size();
    }

    /**
     * The grid and list fields for the thumbnail and the menu icon use the same ids, so each pair
     * refers to one view; fields whose id is missing from the inflated layout stay null.
     */
    public class FileCloudHolder extends RecyclerView.ViewHolder {

        public ImageView ivFile;
        public ImageView ivFolder;
        public TextView tvFolder;
        public ImageView ivPopupFolder;

        public ImageView ivFolderList;
        public TextView tvFolderList;
        public ImageView ivPopupFolderList;
        public TextView tvCreateTimeList;
        public TextView tvSizeFileList;
        public LinearLayout llDownloadingList;

        public FileCloudHolder(View itemView) {
            super(itemView);
            ivFile = itemView.findViewById(R.id.iv_file);
            ivFolder = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolder = itemView.findViewById(R.id.tv_folder);
            ivPopupFolder = itemView.findViewById(R.id.item_more_option);

            // List view
            ivFolderList = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolderList = itemView.findViewById(R.id.item_name_folder);
            ivPopupFolderList = itemView.findViewById(R.id.item_more_option);
            tvCreateTimeList = itemView.findViewById(R.id.item_create_time);
            tvSizeFileList = itemView.findViewById(R.id.item_size);
            llDownloadingList = itemView.findViewById(R.id.ll_downloading_status_list);
        }
    }

    /**
     * Row-tap targets, chosen in onBindViewHolder by the same google-apps.folder MIME test used
     * for the icons.
     */
    public interface CallBack{
        void onFolderClick(File file);

        void onFileClick(File file);
    }
}
