/*
 * Lists folders for a move destination, showing each one's name and creation time formatted with
 * the system date-time format. A tap on a row sends that folder's path to FolderListener. The
 * container of the row at position 0 is hidden but still takes an adapter slot.
 */
package com.valrinor.filemanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

import java.util.List;

public class FolderMoveAdapter extends RecyclerView.Adapter<FolderMoveAdapter.FolderMoveHolder> {

    public Context mContext;
    public List<FileInfo> listFolder;
    public FolderListener mFolderListener;

    public FolderMoveAdapter(Context context, List<FileInfo> listFolder, FolderListener folderListener) {
        this.mContext = context;
        this.listFolder = listFolder;
        this.mFolderListener = folderListener;
    }

    @Override
    public FolderMoveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated from the adapter's stored context instead of the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false);
        return new FolderMoveHolder(view);
    }

    @Override
    public int getItemCount() {
        return listFolder.size();
    }

    /**
     * Receives the full path of the tapped folder.
     */
    public interface FolderListener {
        void onFolderClick(String path);
    }

    public class FolderMoveHolder extends RecyclerView.ViewHolder {
        public TextView tvFolder;
        public TextView tvCreateTimeFolder;
        public ViewGroup viewGroupItemFolder;

        public FolderMoveHolder(View itemView) {
            super(itemView);
            tvFolder = (TextView) itemView.findViewById(R.id.tv_name_folder);
            tvCreateTimeFolder = (TextView) itemView.findViewById(R.id.tv_date_create_folder);
            viewGroupItemFolder = (ViewGroup) itemView.findViewById(R.id.view_group_item_folder);
        }
    }

    @Override
    public void onBindViewHolder(FolderMoveHolder holder, int position) {
        final FileInfo fileInfo = listFolder.get(position);

        // The first item is hidden
        if (position == 0) {
            holder.viewGroupItemFolder.setVisibility(View.GONE);
        } else {
            holder.viewGroupItemFolder.setVisibility(View.VISIBLE);
        }

        holder.tvFolder.setText(fileInfo.getName());
        // The creation time is read from the file at its path each time the row is bound.
        holder.tvCreateTimeFolder.setText(Utils.getTimeCreateFile(fileInfo.getPath(), Utils.getDateTimeFormatSystem(mContext)));

        // A new click listener is attached at every bind so it captures the FileInfo for the
        // current position.
        holder.viewGroupItemFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFolderListener.onFolderClick(fileInfo.getPath());
            }
        });
    }
}
