/*
 * Shows Dropbox entries from mFiles in a RecyclerView, either as grid cells or as list rows.
 * isGridView decides both the layout inflated in onCreateViewHolder and the setter used in
 * onBindViewHolder. Each bind reads the entry at its position and shows a folder icon, a Picasso
 * thumbnail for image files, or a Glide file-type icon. In list mode the row also shows size, date
 * and a downloading marker asked from the shared UDCloudHelper. Row taps go to Callback by entry
 * type, and taps on the more-options icon go to OnMenuClickListener with the position.
 */
package com.valrinor.filemanager.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.utils.CommonUtils;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.dropbox.FileThumbnailRequestHandler;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.utils.Utils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FileDropBoxAdapter extends RecyclerView.Adapter<FileDropBoxAdapter.FileDropBoxHolder> {
    /**
     * Held by reference, not copied, so the caller's later changes to this list are what
     * getItemCount and each bind read.
     */
    public List<Metadata> mFiles;
    /**
     * Used only for image thumbnails; folders and other files are drawn from a drawable resource
     * or through Glide.
     */
    public final Picasso mPicasso;
    public final Callback mCallback;
    /**
     * Read both when inflating and when binding, so a holder inflated in one mode is bound with
     * the other mode's setter if this flag changes in between; holders must be recreated after
     * changing it.
     */
    public boolean isGridView;
    public OnMenuClickListener onMenuClickListener;
    public Context context;

    /**
     * Receives row taps, with folders and files sent to separate methods; any other Metadata
     * subclass produces no call.
     */
    public interface Callback {
        void onFolderClicked(FolderMetadata folder);
        void onFileClicked(FileMetadata file);
    }

    public FileDropBoxAdapter(Context context, List<Metadata> files, boolean isGridView, OnMenuClickListener onMenuClickListener,
                              Picasso mPicasso, Callback mCallback) {
        this.mFiles = files;
        this.mPicasso = mPicasso;
        this.mCallback = mCallback;
        this.isGridView = isGridView;
        this.onMenuClickListener = onMenuClickListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    /**
     * Builds a lookup key from the lower-case Dropbox path tagged DROPBOX and asks the shared
     * UDCloudHelper whether a matching download is in progress; the answer is taken at bind time,
     * so the marker only changes when the row is bound again.
     */
    private boolean isFileDownloading(FileMetadata fileMetadata){
        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.path_lower = fileMetadata.getPathLower();
        cloudFileDownload.type = "DROPBOX";
        return UDCloudHelper.getInstance().isFileDownloading(cloudFileDownload);
    }

    private void setViewGrid(FileDropBoxHolder holder, final int position){
        Metadata metadata = mFiles.get(position);
        // Takes the text after the last dot as the extension: for photo.jpg lastSeparator is 5 and
        // the extension is jpg, while a name with no dot gives -1, so the whole name is looked up
        // and MimeTypeMap returns null unless that name is itself a known extension, which leads
        // to the icon branch.
        int lastSeparator = metadata.getName().lastIndexOf(".");
        String fileExtension = metadata.getName().substring(lastSeparator + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        holder.tvFolder.setText(metadata.getName());
        // Visibility and scale type are reset to the file defaults before branching, so a holder
        // last bound to a folder or an image does not keep a hidden menu or a crop.
        holder.ivPopupFolder.setVisibility(View.VISIBLE);
        holder.ivFolder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Folders are tested first, so a folder whose name ends in an image extension still gets
        // the folder icon and no menu.
        if (metadata instanceof FolderMetadata) {
            holder.ivFolder.setImageResource(R.drawable.ic_folder_grid);
            holder.ivPopupFolder.setVisibility(View.INVISIBLE);
        } else if (mime != null && mime.startsWith("image/")) {
            FileMetadata fileMetadata =(FileMetadata) metadata;
            // Image case, then the thumbnail uri represents a uri que picasso knows how to load
            RequestCreator requestCreator = mPicasso.load(FileThumbnailRequestHandler.buildPicassoUri(fileMetadata));
            // Placeholder and error both use the generic image icon, so a thumbnail that fails to
            // load leaves that icon showing.
            requestCreator.placeholder(R.drawable.ic_image_file);
            requestCreator.error(R.drawable.ic_image_file);
            requestCreator.into(holder.ivFolder, null);
            holder.ivFolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // File case, we have an icon image here, not a thumbnail
            Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(metadata.getName()), holder.ivFolder);
        }
        // A new listener is set on every bind so the menu reports the position this holder was
        // last bound to.
        holder.ivPopupFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view , position);
            }
        });
    }

    private void setViewList(FileDropBoxHolder holder, final int position){
        Metadata metadata = mFiles.get(position);
        int lastSeparator = metadata.getName().lastIndexOf(".");
        String fileExtension = metadata.getName().substring(lastSeparator + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        holder.ivPopupFolderList.setVisibility(View.VISIBLE);
        holder.tvSizeFileList.setVisibility(View.VISIBLE);
        holder.tvCreateTimeList.setVisibility(View.VISIBLE);
        holder.tvFolderList.setText(metadata.getName());
        // The downloading indicator shows only while this file is downloading.
        holder.llDownloadingList.setVisibility(metadata instanceof FileMetadata && isFileDownloading((FileMetadata) metadata) ? View.VISIBLE : View.GONE);
        holder.ivFolderList.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (metadata instanceof FolderMetadata) {
            holder.ivFolderList.setImageResource(R.drawable.ic_folder_grid);
            holder.ivPopupFolderList.setVisibility(View.INVISIBLE);
            holder.tvSizeFileList.setVisibility(View.GONE);
            holder.tvCreateTimeList.setVisibility(View.GONE);
        } else {
            if (mime != null && mime.startsWith("image/")) {
                FileMetadata fileMetadata =(FileMetadata) metadata;
                // Image case, then the thumbnail uri represents a uri que picasso knows how to load
                RequestCreator requestCreator = mPicasso.load(FileThumbnailRequestHandler.buildPicassoUri(fileMetadata));
                requestCreator.placeholder(R.drawable.ic_image_file);
                requestCreator.error(R.drawable.ic_image_file);
                requestCreator.into(holder.ivFolderList, null);
                holder.ivFolderList.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // File case, we have an icon image here, not a thumbnail
                Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(metadata.getName()), holder.ivFolderList);
            }
            // Any entry that is not a FolderMetadata must be a FileMetadata here, or this cast
            // throws ClassCastException.
            FileMetadata fileMetadata =(FileMetadata) metadata;
            holder.tvSizeFileList.setText(Utils.convertSizeFile(fileMetadata.getSize()));
            // getTime gives milliseconds since the epoch, formatted with a day-month-year pattern.
            holder.tvCreateTimeList.setText(CommonUtils.AppUtils.formatDate(fileMetadata.getServerModified().getTime(),"dd-MM-yyyy"));
        }
        holder.ivPopupFolderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view , position);
            }
        });
    }

    @Override
    public void onBindViewHolder(final FileDropBoxHolder holder, final int position) {
        // Captured by the row listener below, so a tap dispatches the entry bound here.
        final Metadata metadata = mFiles.get(position);

        // If grid show grid view else get list view.
        if(isGridView) { // grid view
            setViewGrid(holder, position);
        }else{
            setViewList(holder, position);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCallback is called without a null check, so the adapter must be built with a
                // non-null Callback.
                if (metadata instanceof FolderMetadata) {
                    mCallback.onFolderClicked((FolderMetadata) metadata);
                } else if (metadata instanceof FileMetadata) {
                    mCallback.onFileClicked((FileMetadata) metadata);
                }
            }
        });
    }

    @Override
    public FileDropBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // If grid show grid view else get list view.
        View view;
        if(isGridView) { // grid view
            view = inflater.inflate(R.layout.item_cloud_grid, parent, false);
        }else{
            view = inflater.inflate(R.layout.item_cloud_list, parent, false);
        }
        return new FileDropBoxHolder(view);
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only at the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the views of both layouts; the grid and list fields for the thumbnail and the
     * more-options icon use the same ids, so each pair points to one view, and findViewById leaves
     * a field null when its id is missing from the inflated layout.
     */
    public class FileDropBoxHolder extends RecyclerView.ViewHolder {

        public ImageView ivFile;
        public ImageView ivFolder;
        public TextView tvFolder;
        public ImageView ivPopupFolder;

        public ImageView ivFolderList;
        public TextView tvFolderList;
        public TextView tvCreateTimeList;
        public ImageView ivPopupFolderList;
        public TextView tvSizeFileList;
        public LinearLayout llDownloadingList;

        public FileDropBoxHolder(View itemView) {
            super(itemView);
            ivFile = itemView.findViewById(R.id.iv_file);
            ivFolder = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolder = itemView.findViewById(R.id.tv_folder);
            ivPopupFolder = itemView.findViewById(R.id.item_more_option);

            // List view
            ivFolderList = itemView.findViewById(R.id.item_thumbnail_image);
            tvFolderList = itemView.findViewById(R.id.item_name_folder);
            tvCreateTimeList = itemView.findViewById(R.id.item_create_time);
            ivPopupFolderList = itemView.findViewById(R.id.item_more_option);
            tvSizeFileList = itemView.findViewById(R.id.item_size);
            llDownloadingList = itemView.findViewById(R.id.ll_downloading_status_list);
        }
    }
}
