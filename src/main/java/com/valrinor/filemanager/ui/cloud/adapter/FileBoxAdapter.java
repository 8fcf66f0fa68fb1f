/*
 * Shows Box files and folders in a RecyclerView, inflating grid or list rows according to the
 * isGridView flag read in onCreateViewHolder. onBindViewHolder hands each row to setViewGrid or
 * setViewList, then wires the row tap to CallBack, split into folder and file. The more-option
 * icon instead reports the position to OnMenuClickListener. In list mode, each bind asks the
 * shared UDCloudHelper instance whether a file is downloading, so a row shows that state only as
 * of its last bind.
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

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FileBoxAdapter extends RecyclerView.Adapter<FileBoxAdapter.FileBoxHolder> {

    public Context context;
    public List<BoxItem> listBoxItem = new ArrayList<>();
    public boolean isGridView;
    public CallBack mCallback;
    public OnMenuClickListener onMenuClickListener;

    public interface CallBack {
        void onFileClick(BoxFile boxFile);

        void onFolderClick(BoxFolder boxFolder);
    }

    public FileBoxAdapter(Context context, List<BoxItem> listBoxItem, boolean isGridView, OnMenuClickListener listener, CallBack callBack) {
        this.context = context;
        this.listBoxItem = listBoxItem;
        this.isGridView = isGridView;
        this.onMenuClickListener = listener;
        this.mCallback = callBack;
    }

    /**
     * Builds a lookup object that holds only the Box id and the type tag "BOX" and asks the shared
     * helper about it; no other file fields are set.
     */
    private boolean isFileDownloading(BoxFile file) {
        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.file_id = file.getId();
        cloudFileDownload.type = "BOX";
        return UDCloudHelper.getInstance().isFileDownloading(cloudFileDownload);
    }

    @Override
    public FileBoxAdapter.FileBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // The layout is chosen each time a holder is created, and both layouts share
        // FileBoxHolder, which looks up the views of either layout.
        if (isGridView) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_grid, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_list, parent, false);
        }
        return new FileBoxAdapter.FileBoxHolder(itemView);
    }

    private void setViewGrid(FileBoxHolder holder, final int position) {
        BoxItem boxItem = listBoxItem.get(position);
        holder.tvFolder.setText(boxItem.getName());
        if (boxItem instanceof BoxFolder) {
            holder.ivFolder.setImageResource(R.drawable.ic_folder_grid);
            // Folders get no menu. INVISIBLE rather than GONE keeps the icon's space in the
            // layout.
            holder.ivPopupFolder.setVisibility(View.INVISIBLE);
        } else {
            int resID = Utils.getIconCloudFileType(boxItem.getName());
            Utils.loadImageWithGlide(context, resID, holder.ivFolder);
            holder.ivPopupFolder.setVisibility(View.VISIBLE);
        }
        // The listener is attached for folders too, but there the icon is invisible and so
        // receives no taps.
        holder.ivPopupFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onItemClick(v, position);
            }
        });
    }

    private void setViewList(FileBoxHolder holder, final int position) {
        BoxItem boxItem = listBoxItem.get(position);
        holder.tvFolderList.setText(boxItem.getName());
        // The download status row shows only while this file is downloading.
        holder.llDownloadingList.setVisibility(boxItem instanceof BoxFile && isFileDownloading((BoxFile) boxItem) ? View.VISIBLE : View.GONE);
        // The creation time is shown in the pattern yyyy-MM-dd HH:mm; a missing date hides the
        // field instead of leaving a recycled row's old text visible.
        if (boxItem.getCreatedAt() != null) {
            holder.tvCreateTimeList.setVisibility(View.VISIBLE);
            holder.tvCreateTimeList.setText(CommonUtils.AppUtils.formatDate(boxItem.getCreatedAt().getTime(), "yyyy-MM-dd HH:mm"));
        } else {
            holder.tvCreateTimeList.setVisibility(View.GONE);
        }
        // A null size leaves the size text view untouched.
        if (boxItem.getSize() != null) {
            holder.tvSizeFileList.setText(Utils.convertSizeFile(boxItem.getSize()));
        }
        // Same folder and file split as the grid layout: folders hide the menu icon, files get an
        // icon chosen from their name.
        if (boxItem instanceof BoxFolder) {
            holder.ivFolderList.setImageResource(R.drawable.ic_folder_grid);
            holder.ivPopupFileList.setVisibility(View.INVISIBLE);
        } else {
            boxItem.getSharedLink();
            int resID = Utils.getIconCloudFileType(boxItem.getName());
            Utils.loadImageWithGlide(context, resID, holder.ivFolderList);
            holder.ivPopupFileList.setVisibility(View.VISIBLE);
        }
        holder.ivPopupFileList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listBoxItem.size();
    }

    @Override
    public void onBindViewHolder(FileBoxHolder holder, final int position) {
        // The item is read here and captured for the tap handler, so a tap acts on the item that
        // was bound at this position.
        final BoxItem item = listBoxItem.get(position);
        if (isGridView) {
            setViewGrid(holder, position);
        } else {
            setViewList(holder, position);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the row tap does nothing. Any item that is not a BoxFolder is
                // cast to BoxFile.
                if (mCallback != null) {
                    if (item instanceof BoxFolder) {
                        mCallback.onFolderClick((BoxFolder) item);
                    } else {
                        mCallback.onFileClick((BoxFile) item);
                    }
                }
            }
        });
    }

    /**
     * Holds lookups for both the grid and the list layouts; ids missing from the inflated layout
     * give null fields. ivFolder and ivFolderList, as well as ivPopupFolder and ivPopupFileList,
     * resolve to the same views because they share ids.
     */
    public class FileBoxHolder extends RecyclerView.ViewHolder {
        public ImageView ivFile, ivFolder, ivPopupFolder, ivFolderList, ivPopupFileList;
        public TextView tvFolder, tvSizeFileList, tvFolderList, tvCreateTimeList;
        public LinearLayout llDownloadingList;

        public FileBoxHolder(View itemView) {
            super(itemView);
            ivFile = itemView.findViewById(R.id.iv_file);
            ivFolder = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolder = itemView.findViewById(R.id.tv_folder);
            ivPopupFolder = itemView.findViewById(R.id.item_more_option);

            ivFolderList = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolderList = itemView.findViewById(R.id.item_name_folder);
            tvCreateTimeList = itemView.findViewById(R.id.item_create_time);
            ivPopupFileList = itemView.findViewById(R.id.item_more_option);
            tvSizeFileList = itemView.findViewById(R.id.item_size);
            llDownloadingList = itemView.findViewById(R.id.ll_downloading_status_list);
        }
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position. onCreateViewHolder ignores the type and picks the layout from
     * isGridView alone.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
