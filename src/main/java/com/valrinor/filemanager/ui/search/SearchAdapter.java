/*
 * Shows file rows for the search screen and filters them by name. It holds two source lists:
 * listInstanceFiles, shown when the query is empty, and listDataSearch, matched against any
 * non-empty query. publishResults swaps in the visible list listFilterFiles, stores the query for
 * highlighting and reports the result through ItemSearchListener. Binding picks a title, a path
 * and a thumbnail per file type, and each row's click passes its adapter position back to the
 * listener.
 */
package com.valrinor.filemanager.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.BitmapUtils;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> implements Filterable {
    /**
     * The list RecyclerView draws. It is either the same object as listInstanceFiles or a fresh
     * filter result.
     */
    public List<FileInfo> listFilterFiles = new ArrayList<>();
    public List<FileInfo> listInstanceFiles = new ArrayList<>();
    public List<FileInfo> listDataSearch = new ArrayList<>();

    public Context mContext;
    public ItemSearchListener itemSearchListener;
    /**
     * The last published query. A non-empty value makes titles show highlighted.
     */
    public CharSequence mTextSearch = "";

    // constructor
    public SearchAdapter(Context context, ItemSearchListener itemListener) {
        this.mContext = context;
        this.itemSearchListener = itemListener;
        listFilterFiles = new ArrayList<>();
        listDataSearch = new ArrayList<>();
    }

    /**
     * Returns the visible list itself, which the activity uses to open a file along with its
     * neighbours.
     */
    public List<FileInfo> getCurrentData() {
        return listFilterFiles;
    }

    @Override
    public int getItemCount() {
        return listFilterFiles.size();
    }

    /**
     * Changes only the match source, so the visible rows stay until the filter runs again.
     */
    public SearchAdapter onListDataSearch(List<FileInfo> listDataBackup) {
        this.listDataSearch = listDataBackup;
        this.mTextSearch = "";

        return this;
    }

    /**
     * Both fields point to the same list, so before any query the rows are the initial files.
     */
    public SearchAdapter onListInstanceFiles(List<FileInfo> list) {
        this.listInstanceFiles = list;
        this.listFilterFiles = list;

        return this;
    }

    public Filter mFilter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            AppLogger.error("[charSequence] : " + charSequence);
            FilterResults results = new FilterResults();
            List<FileInfo> filteredList = new ArrayList<>();

            // An empty or null query returns the initial list object as is.
            if (TextUtils.isEmpty(charSequence)) {
                results.count = listInstanceFiles.size();
                results.values = listInstanceFiles;
            } else {
                // The match is a case-insensitive substring test on the name only. For example,
                // the query "Doc" matches "MyDocs.txt" but not a file whose folder name alone
                // contains it.
                for (FileInfo fileItem : listDataSearch) {
                    if (fileItem.getName().toLowerCase().contains(charSequence.toString().toLowerCase()))
                        filteredList.add(fileItem);
                }

                results.count = filteredList.size();
                results.values = filteredList;
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A zero count gives a fresh empty list, including the empty-query case when the
            // initial list is empty.
            if (filterResults != null && filterResults.count > 0) {
                listFilterFiles = (List<FileInfo>) filterResults.values;
            } else {
                listFilterFiles = new ArrayList<>();
            }

            // The query is stored before notifyDataSetChanged so that rebound rows highlight with
            // it.
            mTextSearch = charSequence;
            itemSearchListener.onResultListData(listFilterFiles);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_list_search, parent, false);

        return new SearchHolder(layoutView, itemSearchListener);
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, int position) {
        fillViewDetail(holder, position);

    }

    @SuppressLint("SetTextI18n")
    private void fillViewDetail(SearchHolder holder, int position) {
        // position stays within listFilterFiles because getItemCount reads the same list.
        FileInfo fileInfo = listFilterFiles.get(position);
        String pathFile = fileInfo.getPath();

        Uri uri = Utils.getUriFromPath(mContext, fileInfo.getPath());

        if (!mTextSearch.toString().isEmpty()) {
            holder.title.setText(Utils.highlightText(mTextSearch.toString(), fileInfo.getName()));
        } else {
            holder.title.setText(fileInfo.getName());
        }

        holder.path.setText(fileInfo.getPath());

        // Either the stored flag or a check on disk marks the row as a folder.
        if (fileInfo.isDirectory || new File(fileInfo.getPath()).isDirectory()) {
            handleFolderThumbWithContentType(fileInfo, uri, holder);

        } else {
            // The type checks run in this order and the first match sets the thumbnail. The last
            // branch uses an icon chosen from the file name.
            if (Utils.isMusicFile(pathFile)) {
                holder.thumbnail.setImageResource(R.drawable.file_mp3);

            } else if (Utils.isImageFile(pathFile)) {
                Utils.loadObjectImageWithGlide(mContext, Utils.getUriFromPath(mContext, pathFile),
                        holder.thumbnail, R.drawable.file_jpg);

            } else if (Utils.isVideoFile(pathFile)) {
                // With no uri there is nothing to load, so the static video icon is shown.
                if (uri == null) {
                    holder.thumbnail.setImageResource(R.drawable.file_mov);
                } else {
                    Utils.loadObjectImageWithGlide(mContext, uri, holder.thumbnail, R.drawable.file_mov);
                }

            } else if (Utils.isDocumentFile(fileInfo.getName())) {
                handleDocumentFileThumbnail(pathFile, holder.thumbnail);

            } else if (Utils.isAPKFile(fileInfo.getName())) {
                BitmapUtils.loadIconAppInAPKFile(mContext, fileInfo.getPath(), holder.thumbnail);

            } else {
                Utils.loadImageWithGlide(mContext, Utils.getIconCloudFileType(fileInfo.getName()), holder.thumbnail);
            }
        }
    }

    /**
     * Sets the folder icon for every folder row.
     */
    private void handleFolderThumbWithContentType(FileInfo fileInfo, Uri uri, SearchHolder holder) {
        holder.thumbnail.setImageResource(R.drawable.ic_folder);
    }

    private void handleDocumentFileThumbnail(String pathFile, ImageView imageView) {
        // Extension checks ignore case, so "Report.PDF" gets file_pdf. An extension not listed,
        // such as ".csv", gets file_unknown.
        if (pathFile.toLowerCase().endsWith(".txt")) {
            imageView.setImageResource(R.drawable.file_txt);
        } else if (pathFile.toLowerCase().endsWith(".doc") || pathFile.toLowerCase().endsWith(".docx")) {
            imageView.setImageResource(R.drawable.file_doc);
        } else if (pathFile.toLowerCase().endsWith(".html")) {
            imageView.setImageResource(R.drawable.file_html);
        } else if (pathFile.toLowerCase().endsWith(".pdf")) {
            imageView.setImageResource(R.drawable.file_pdf);
        } else if (pathFile.toLowerCase().endsWith(".xls") || pathFile.toLowerCase().endsWith(".xlsx")) {
            imageView.setImageResource(R.drawable.file_xls);
        } else if (pathFile.toLowerCase().endsWith(".ppt") || pathFile.toLowerCase().endsWith(".pptx")) {
            imageView.setImageResource(R.drawable.file_ppt);
        } else {
            imageView.setImageResource(R.drawable.file_unknown);
        }
    }

    /**
     * Returns null instead of throwing when position is out of range, for example -1 (NO_POSITION)
     * from a click during a layout change.
     */
    public FileInfo getItemAtPosition(int position) {
        FileInfo file;
        try {
            file = listFilterFiles.get(position);
        } catch (Exception ex) {
            file = null;
        }
        return file;
    }

    /**
     * Holds the row views. A click on the row root forwards the holder's current adapter position
     * to the listener.
     */
    public static class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView title;
        public TextView path;
        public LinearLayout rootView;
        public ItemSearchListener itemSearchListener;

        public SearchHolder(View itemView, ItemSearchListener listener) {
            super(itemView);
            this.itemSearchListener = listener;

            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail_search);
            title = (TextView) itemView.findViewById(R.id.tv_title_search);
            path = (TextView) itemView.findViewById(R.id.tv_path_search);
            rootView = (LinearLayout) itemView.findViewById(R.id.ll_item_search);

            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemSearchListener.onItemClickSearch(view, getAdapterPosition());
        }
    }
}
