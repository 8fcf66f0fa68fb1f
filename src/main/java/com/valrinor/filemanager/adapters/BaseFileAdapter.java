/*
 * Shows a list of FileInfo entries as RecyclerView rows or grid cells, each with a thumbnail, a
 * size or child count, a time or status line, and an optional checkbox for multi-select. Each
 * BaseFileHolder is its own click, long-click and checkbox listener. In selection mode, taps and
 * checkbox changes go to onLongClickListener, whose default toggles the item through
 * handleClickAtAnItem; otherwise taps go to onMenuClickListener. Selection is stored in each
 * FileInfo's isSelectItem flag together with the adapter's isInSelectionMode. The layout depends
 * on contentType and isGridView, so the fluent setters have to run before any holders are created.
 */
package com.valrinor.filemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.filemanager.listener.OnItemLongClickListener;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Advertisements;
import com.valrinor.filemanager.utils.AudioUtils;
import com.valrinor.filemanager.utils.BitmapUtils;
import com.valrinor.filemanager.utils.ConstAdsMob;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's fields are public and mutable, so callers can change contentType or the list
 * directly; those changes only appear after a notify call.
 */
public class BaseFileAdapter extends RecyclerView.Adapter<BaseFileAdapter.BaseFileHolder> {

    public Context context;
    public OnMenuClickListener onMenuClickListener;
    public OnItemLongClickListener onLongClickListener;
    /**
     * When true, rows show the checkbox instead of the more-option icon, and taps toggle selection
     * instead of opening the item.
     */
    public boolean isInSelectionMode = false;
    public List<FileInfo> listFileInfo = new ArrayList<>();
    /**
     * Compared against "image", "audio", "video", "folder", "recycler_bin" and "file_recent"; null
     * gives the plain folder icon and no media-folder handling.
     */
    public String contentType = null;
    /**
     * Read only in onCreateViewHolder, so changing it later affects only holders created after the
     * change.
     */
    public boolean isGridView;
    /**
     * When false, long clicks are consumed but do nothing, so selection mode can't be entered by
     * long press.
     */
    public boolean hasToggleSelect = true;

    public BaseFileAdapter(Context context, List<FileInfo> listFileInfo, OnMenuClickListener onMenuClickListener) {
        this.context = context;
        this.listFileInfo = listFileInfo;
        this.onMenuClickListener = onMenuClickListener;
        // The default long-click handler toggles the item itself, so the checkbox, a tap in
        // selection mode and a long press all share one selection path.
        onLongClickListener = new OnItemLongClickListener() {
            @Override
            public void onLongClick(View v, int position) {
                handleClickAtAnItem(position);
            }
        };
    }

    /**
     * With a caller-supplied listener, selection toggling happens only if that listener calls
     * handleClickAtAnItem itself.
     */
    public BaseFileAdapter(Context context, List<FileInfo> listFileInfo, OnMenuClickListener onMenuClickListener, OnItemLongClickListener onLongClickListener) {
        this.context = context;
        this.listFileInfo = listFileInfo;
        this.onMenuClickListener = onMenuClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public BaseFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Media content types in grid use item_media_grid, other grids use item_file_list's grid
        // counterpart item_file_grid, and every list view uses item_file_list.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = null;
        if (contentType != null && (contentType.equals("image") || contentType.equals("audio") || contentType.equals("video"))) {
            if (isGridView) {
                listItem = inflater.inflate(R.layout.item_media_grid, parent, false);
            } else {
                listItem = inflater.inflate(R.layout.item_file_list, parent, false);
            }
        } else {
            if (isGridView) {
                listItem = inflater.inflate(R.layout.item_file_grid, parent, false);
            } else {
                listItem = inflater.inflate(R.layout.item_file_list, parent, false);
            }
        }
        BaseFileHolder fileHolder = new BaseFileHolder(this, listItem);
        // Each holder is bound to the listeners current at creation time; replacing the adapter's
        // listener fields later leaves existing holders unchanged.
        fileHolder.bindListener(onMenuClickListener, onLongClickListener);
        return fileHolder;
    }

    @Override
    public void onBindViewHolder(BaseFileHolder holder, int position) {
        this.fillViewDetail(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the list is reordered or replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a recycled holder is only ever reused at the
        // same position; viewType itself is ignored when inflating.
        return position;
    }

    /**
     * Toggles one item and refreshes only as much as needed. For example, with nothing selected,
     * toggling position 3 gives a count of 1 with the item selected, so the mode turns on and
     * every row is rebound to show checkboxes. Deselecting the last item gives 0, which leaves the
     * mode and rebinds all rows. Any other change rebinds just that row. An out-of-range position
     * (such as -1) toggles a throwaway FileInfo.
     */
    public void handleClickAtAnItem(int position) {
        FileInfo fileInfo = this.getItemAtPosition(position);

        fileInfo.isSelectItem = !fileInfo.isSelectItem;

        // Count the selected items
        int countSelected = getCountItemSelected();

        if (countSelected == 0) {
            isInSelectionMode = false;
            notifyDataSetChanged();
        } else if (countSelected == 1 && fileInfo.isSelectItem) {
            isInSelectionMode = true;
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    @SuppressLint("SetTextI18n")
    public void fillViewDetail(final BaseFileHolder holder, int position) {
        // Only the second row reveals its ad frame and puts the shared native ad view into it; all
        // other rows hide the frame.
        if (position == 1) {
            holder.frNativeAds.setVisibility(View.VISIBLE);
            Advertisements.addViewToContainer(holder.frNativeAds, ConstAdsMob.unifiedNativeAdViewOther);
        } else {
            holder.frNativeAds.setVisibility(View.GONE);
        }

        FileInfo fileInfo = listFileInfo.get(position);
        String strPathFile = fileInfo.getPath();
        Uri fileUri = Utils.getUriFromPath(context, fileInfo.getPath());

        if (isInSelectionMode) {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.VISIBLE);
        } else {
            holder.moreOption.setVisibility(View.VISIBLE);
            holder.toggleSelect.setVisibility(View.GONE);
        }

        // The listener is removed before setChecked; otherwise restoring the state during bind
        // would fire onCheckedChanged and toggle the selection a second time.
        holder.toggleSelect.setOnCheckedChangeListener(null);
        holder.toggleSelect.setChecked(fileInfo.isSelectItem);
        holder.toggleSelect.setOnCheckedChangeListener(holder);

        holder.title.setText(fileInfo.getName());

        // An entry is treated as a file only if both the stored flag and the filesystem say it
        // isn't a directory.
        if (!fileInfo.isDirectory && !new File(fileInfo.getPath()).isDirectory()) {
            // The extension match or the adapter's contentType chooses the branch, so every file
            // in an "audio" list gets the mp3 icon whatever its extension.
            if (Utils.isMusicFile(strPathFile) || "audio".equals(contentType)) {
                holder.thumbnail.setImageResource(R.drawable.file_mp3);
            } else if (Utils.isImageFile(strPathFile) || "image".equals(contentType)) {
                Utils.loadObjectImageWithGlide(context, Utils.getUriFromPath(context, strPathFile), holder.thumbnail, R.drawable.file_jpg);
            } else if (Utils.isVideoFile(strPathFile) || "video".equals(contentType)) {
                // fileUri comes from the same path lookup; when it is null the static video icon
                // is used instead of a Glide load.
                if (fileUri == null) {
                    holder.thumbnail.setImageResource(R.drawable.file_mov);
                } else {
                    Utils.loadObjectImageWithGlide(context, fileUri, holder.thumbnail, R.drawable.file_mov);
                }
            } else {
                // Documents and APKs are matched on the display name, not on the path.
                if (Utils.isDocumentFile(fileInfo.getName())) {
                    handleDocumentFileThumbnail(strPathFile, holder.thumbnail);
                } else if (Utils.isAPKFile(fileInfo.getName())) {
                    BitmapUtils.loadIconAppInAPKFile(context, fileInfo.getPath(), holder.thumbnail);
                } else {
                    Utils.loadImageWithGlide(context, Utils.getIconCloudFileType(fileInfo.getName()), holder.thumbnail);
                }
            }
        } else {
            handleFolderThumbWithContentType(fileInfo, fileUri, holder);
        }
        // Layouts without tv_size_item_list give null here, so this whole block is skipped for
        // them.
        if (holder.itemSizeCount != null) {
            if (fileInfo.isDirectory) {
                int totalItemSize;
                // Folder and recycle-bin lists count children on disk at every bind, while other
                // lists use the precomputed childFiles.
                if ("folder".equals(contentType) || "recycler_bin".equals(contentType)) {
                    totalItemSize = Utils.getCountTypeFile(fileInfo.getPath());
                } else {
                    totalItemSize = fileInfo.childFiles;
                }
                // Only counts above 1 take the plural label, so 0 shows "(0 " plus lbl_item and 5
                // shows "(5 " plus lbl_items.
                if (totalItemSize > 1) {
                    holder.itemSizeCount.setText("(" + totalItemSize + " " + context.getString(R.string.lbl_items) + ")");
                } else {
                    holder.itemSizeCount.setText("(" + totalItemSize + " " + context.getString(R.string.lbl_item) + ")");
                }
            } else {
                holder.itemSizeCount.setText(Utils.convertSizeFile(fileInfo.sizeFile));
            }
        }

        if (holder.timeCreate != null) {
            if (fileInfo.isDirectory) {
                if (holder.itemStatus != null) {
                    holder.itemStatus.setVisibility(View.GONE);
                }
                if (fileInfo.modifyTime > 0) {
                    holder.timeCreate.setVisibility(View.VISIBLE);
                    holder.timeCreate.setText(Utils.getTimeString(context, fileInfo.modifyTime));
                } else {
                    holder.timeCreate.setVisibility(View.GONE);
                }
            } else {
                // In the recycle bin, installed-APK and audio-duration statuses are skipped, so
                // those files show the modified time instead.
                if (Utils.isAPKFile(fileInfo.getName()) && Utils.appInstalledOrNot(context, fileInfo.getPath())
                        && !"recycler_bin".equals(contentType)) {
                    if (holder.itemStatus != null) {
                        holder.itemStatus.setVisibility(View.VISIBLE);
                        holder.itemStatus.setText(context.getString(R.string.status_app_installed));

                    }
                    holder.timeCreate.setVisibility(View.GONE);
                } else if (Utils.isMusicFile(fileInfo.getPath()) && !"recycler_bin".equals(contentType)) {
                    if (holder.itemStatus != null) {
                        holder.itemStatus.setVisibility(View.VISIBLE);
                        holder.itemStatus.setText(AudioUtils.getDurationAudio(context, fileInfo.getPath()));
                    }
                    holder.timeCreate.setVisibility(View.GONE);
                } else {
                    if (fileInfo.modifyTime > 0) {
                        holder.timeCreate.setVisibility(View.VISIBLE);
                        holder.timeCreate.setText(Utils.getTimeString(context, fileInfo.modifyTime));
                    } else {
                        holder.timeCreate.setVisibility(View.GONE);
                    }
                    if (holder.itemStatus != null) {
                        holder.itemStatus.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private void handleFolderThumbWithContentType(FileInfo fileInfo, Uri fileUri, BaseFileHolder holder) {
        if (contentType == null) {
            holder.thumbnail.setImageResource(R.drawable.ic_folder);
        } else {
            if (fileInfo.childFiles > 0 && isGridView) {
                if (fileInfo.childFiles == 1) {
                    holder.title.setText(fileInfo.getName() + " (" + fileInfo.childFiles + " " + context.getString(R.string.lbl_item) + ")");
                } else {
                    holder.title.setText(fileInfo.getName() + " (" + fileInfo.childFiles + " " + context.getString(R.string.lbl_items) + ")");
                }
            }

            // The three media folder types always hide the more-option icon, even outside
            // selection mode; the default follows isInSelectionMode, as in fillViewDetail.
            switch (contentType) {
                case "image":
                    holder.moreOption.setVisibility(View.GONE);
                    // Media image folders show their thumbnailPath image, with the folder-image
                    // drawable as the placeholder.
                    Utils.loadObjectImageWithGlide(context, Utils.getUriFromPath(context, fileInfo.thumbnailPath), holder.thumbnail, R.drawable.btn_folder_image);
                    break;
                case "video":
                    holder.moreOption.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.btn_folder_video);
                    break;
                case "audio":
                    holder.moreOption.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.btn_folder_audio);
                    break;
                default:
                    holder.moreOption.setVisibility(isInSelectionMode ? View.GONE : View.VISIBLE);
                    holder.thumbnail.setImageResource(R.drawable.ic_folder);
                    break;
            }
        }
    }

    /**
     * Matches the extension without regard to case; anything not listed, such as ".rtf", gets
     * file_unknown.
     */
    private void handleDocumentFileThumbnail(String path, ImageView imageView) {
        if (path.toLowerCase().endsWith(".txt")) {
            imageView.setImageResource(R.drawable.file_txt);
        } else if (path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx")) {
            imageView.setImageResource(R.drawable.file_doc);
        } else if (path.toLowerCase().endsWith(".html")) {
            imageView.setImageResource(R.drawable.file_html);
        } else if (path.toLowerCase().endsWith(".pdf")) {
            imageView.setImageResource(R.drawable.file_pdf);
        } else if (path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx")) {
            imageView.setImageResource(R.drawable.file_xls);
        } else if (path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx")) {
            imageView.setImageResource(R.drawable.file_ppt);
        } else {
            imageView.setImageResource(R.drawable.file_unknown);
        }
    }

    @Override
    public int getItemCount() {
        return listFileInfo.size();
    }

    public List<FileInfo> getData() {
        return listFileInfo;
    }

    public int getAdapterPositionClick(FileInfo fileInfo) {
        // The lookup relies on FileInfo equality and returns -1 when the item is absent.
        return listFileInfo.indexOf(fileInfo);
    }

    /**
     * Has no effect unless selection mode is already on, so it can't start selection by itself.
     */
    public void selectAll() {
        if (!isInSelectionMode) {
            return;
        }

        for (FileInfo fileInfo : listFileInfo) {
            fileInfo.isSelectItem = true;
        }
        isInSelectionMode = true;
        notifyDataSetChanged();
    }

    public void addMoreData(List<FileInfo> fileInfoList) {
        // Appends to the list object the adapter currently holds, which may be the caller's own
        // list.
        listFileInfo.addAll(fileInfoList);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions get a fresh, unattached FileInfo instead of an exception, so callers
     * can't tell it from a real item by its type.
     */
    public FileInfo getItemAtPosition(int position) {
        if (position >= 0 && position < getItemCount()) {
            return listFileInfo.get(position);
        }
        return new FileInfo();
    }

    public int getCountItemSelected() {
        int selectedCount = 0;
        for (int position = 0; position < listFileInfo.size(); position++) {
            if (listFileInfo.get(position).isSelectItem) {
                selectedCount++;
            }
        }

        return selectedCount;
    }

    /**
     * An empty list never counts as all selected, even though 0 equals 0.
     */
    public boolean isAllItemSelected() {
        return isInSelectionMode && !listFileInfo.isEmpty() && getCountItemSelected() == listFileInfo.size();
    }

    public void clearSelected() {
        AppLogger.log("");
        for (FileInfo fileInfo : listFileInfo) {
            fileInfo.isSelectItem = false;
        }
        isInSelectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Paths are returned in list order, one for each selected item.
     */
    public ArrayList<String> getAllFileSelected() {
        ArrayList<String> listPathSelected = new ArrayList<>();
        listPathSelected.clear();
        for (int i = 0; i < listFileInfo.size(); i++) {
            FileInfo fileInfo = listFileInfo.get(i);
            if (fileInfo.isSelectItem) {
                listPathSelected.add(fileInfo.getPath());
            }
        }
        return listPathSelected;
    }

    /**
     * Returns the first selected FileInfo, not a position, or a new empty FileInfo when nothing is
     * selected.
     */
    public FileInfo getPositionSelected() {
        if (this.listFileInfo.isEmpty()) {
            return new FileInfo();
        }

        for (int i = 0; i < this.listFileInfo.size(); i++) {
            FileInfo fileInfo = listFileInfo.get(i);
            if (fileInfo.isSelectItem) {
                return fileInfo;
            }
        }
        return new FileInfo();
    }

    public List<Integer> getPositionListFilesSelected() {
        ArrayList<Integer> listPositionFile = new ArrayList<>();
        for (int position = 0; position < this.listFileInfo.size(); position++) {
            FileInfo fileInfo = listFileInfo.get(position);
            if (fileInfo.isSelectItem) {
                listPositionFile.add(position);
            }
        }

        return listPositionFile;
    }

    public List<FileInfo> getListFilesSelected() {
        ArrayList<FileInfo> listFilesSelected = new ArrayList<>();
        for (int position = 0; position < this.listFileInfo.size(); position++) {
            FileInfo fileInfo = listFileInfo.get(position);
            if (fileInfo.isSelectItem) {
                listFilesSelected.add(fileInfo);
            }
        }

        return listFilesSelected;
    }

    public boolean isInSelectionMode() {
        return isInSelectionMode;
    }

    /**
     * Switching it off calls clearSelected, which already notifies, and then notifies a second
     * time; setting the same value returns early without notifying.
     */
    public void setInSelectionMode(boolean inSelectionMode) {
        if (this.isInSelectionMode == inSelectionMode) {
            return;
        }
        this.isInSelectionMode = inSelectionMode;
        if (!this.isInSelectionMode) {
            clearSelected();
        }
        notifyDataSetChanged();
    }


    public void setNewData(List<FileInfo> listFileInfo, String contentType) {
        // contentType is set before the sort so that a "file_recent" list keeps its given order.
        this.contentType = contentType;
        setNewData(listFileInfo);
    }

    /**
     * The given list becomes the adapter's list and is sorted with the stored preferences. In
     * selection mode, clearSelected resets the flags on the new items and leaves the mode.
     * Otherwise a refresh is sent only if a previous list existed.
     */
    public void setNewData(List<FileInfo> listFileInfo) {
        boolean hasData = this.listFileInfo != null;
        this.listFileInfo = listFileInfo;
        sortData(false);
        if (isInSelectionMode) {
            clearSelected();
        } else {
            if (hasData) {
                notifyDataSetChanged();
            }
        }
    }

    public void sortData(boolean isNotify) {
        // Sort type and direction come from values stored through ViewUtils for this context.
        sortDataByType(ViewUtils.getSortType(context), ViewUtils.isAscending(context), null, isNotify);
    }

    public void sortDataByType(String sortType, boolean ascending, String sort_recent, boolean isNotify) {
        // Recent-file lists are never reordered here, so their order stays as supplied.
        if (!"file_recent".equals(contentType)) {
            Utils.sortListFile(sortType, context, listFileInfo, ascending);
        }
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseFileHolder holder) {
        // Clears any running item animation when the row leaves the screen, so a recycled view
        // doesn't carry it over.
        holder.itemView.clearAnimation();
    }

    /**
     * The fluent setters return this so they can be chained right after construction.
     */
    public BaseFileAdapter isGridView(boolean isGridView) {
        this.isGridView = isGridView;
        return this;
    }

    public BaseFileAdapter hasToggleSelect(boolean hasToggleSelect) {
        this.hasToggleSelect = hasToggleSelect;
        return this;
    }

    public BaseFileAdapter contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Turns selection mode on without selecting anything, so checkboxes appear with every item
     * unchecked.
     */
    public void handleSelectTitleMenu() {
        isInSelectionMode = true;
        notifyDataSetChanged();
    }

    /**
     * A single object acts as the click, long-click and checkbox listener for its row.
     */
    public static class BaseFileHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public TextView title;
        public TextView timeCreate;
        public ImageView thumbnail;
        public TextView itemSizeCount;
        public TextView itemStatus;
        public ImageView moreOption;
        public CheckBox toggleSelect;
        public FrameLayout frNativeAds;

        public BaseFileAdapter adapter;
        public OnItemLongClickListener onLongClickListener;
        public OnMenuClickListener onMenuClickListener;

        /**
         * Views missing from the inflated layout come back as null; fillViewDetail checks for this
         * only on itemSizeCount, timeCreate and itemStatus.
         */
        public BaseFileHolder(BaseFileAdapter adapter, View v) {
            super(v);
            this.adapter = adapter;
            title = (TextView) v.findViewById(R.id.item_name_folder);
            timeCreate = (TextView) v.findViewById(R.id.item_create_time);
            itemSizeCount = (TextView) v.findViewById(R.id.tv_size_item_list);
            itemStatus = (TextView) v.findViewById(R.id.tv_file_status);
            thumbnail = (ImageView) v.findViewById(R.id.item_thumbnail_image);
            moreOption = (ImageView) v.findViewById(R.id.item_more_option);
            toggleSelect = (CheckBox) v.findViewById(R.id.item_toggle_select);
            frNativeAds = (FrameLayout) v.findViewById(R.id.fr_native_ad);
        }

        public void bindListener(OnMenuClickListener onMenuClickListener, OnItemLongClickListener onLongClickListener) {
            this.onLongClickListener = onLongClickListener;
            this.onMenuClickListener = onMenuClickListener;

            // Register click and long click events
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // The checkbox listener set here is detached and re-attached at every bind.
            if (toggleSelect != null) {
                toggleSelect.setOnCheckedChangeListener(this);
            }
            if (moreOption != null) {
                moreOption.setOnClickListener(this);
            }
        }

        // Handle long click event
        @Override
        public boolean onLongClick(View view) {
            // Exceptions from the listener are printed and swallowed. Returning true consumes the
            // long press, so no click follows it.
            try {
                if (adapter.hasToggleSelect) {
                    if (onLongClickListener != null) {
                        onLongClickListener.onLongClick(view, getAdapterPosition());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            // In selection mode a tap goes through the long-click listener, so it toggles the item
            // instead of opening it.
            if (adapter.isInSelectionMode()) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(v, getAdapterPosition());
                }
            } else {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (onLongClickListener != null) {
                onLongClickListener.onLongClick(buttonView, getAdapterPosition());
            }
        }
    }

}
