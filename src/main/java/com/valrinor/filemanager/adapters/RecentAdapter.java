/*
 * Shows recent files as collapsible groups in a RecyclerView by flattening the groups into one row
 * list that mixes headers, file rows and a trailing "more" row. listRawFileInfo holds the groups
 * and listRealFileInfo holds the visible rows, and each row's class picks its view type and
 * holder. Tapping a header toggles its group: expanding inserts a "more" row and then up to ten
 * children in front of it, and collapsing deletes every row up to the next header. Tapping "more"
 * reveals the next ten children, and the "more" row is removed once the rest fit. The constructor
 * expands the first group without notifying.
 */
package com.valrinor.filemanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.holder.ChildFileHolder;
import com.valrinor.filemanager.adapters.holder.GroupRecentFilesHolder;
import com.valrinor.filemanager.adapters.holder.MoreFileHolder;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickChildListener;
import com.valrinor.filemanager.models.GroupRecentFiles;
import com.valrinor.filemanager.models.ItemMoreRecent;
import com.valrinor.filemanager.models.actionfile.FileInfo;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoreFileHolder.OnClickMoreItem,
        GroupRecentFilesHolder.OnClickGroupItem {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_FILE = 2;
    public static final int ITEM_TYPE_MORE = 4;
    public static final int ITEM_TYPE_UNDEFINE = -2;
    public List<GroupRecentFiles> listRawFileInfo;
    /**
     * Flattened rows in display order: GroupRecentFiles headers, FileInfo children and
     * ItemMoreRecent rows. Positions reported by the holders index into this list, not into
     * listRawFileInfo.
     */
    public List<Object> listRealFileInfo;
    public OnMenuClickChildListener onMenuClickListener;
    public Context context;

    public RecentAdapter(Context context, List<GroupRecentFiles> listRawFileInfo, OnMenuClickChildListener onMenuClickListener) {
        this.context = context;
        this.listRawFileInfo = listRawFileInfo;
        this.onMenuClickListener = onMenuClickListener;
        initRealListFileInfo();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                viewHolder = new GroupRecentFilesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_recent, parent, false), context, this);
                break;
            case ITEM_TYPE_FILE:
                viewHolder = new ChildFileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_recent, parent, false), onMenuClickListener, context);
                break;
            case ITEM_TYPE_MORE:
                viewHolder = new MoreFileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_recent, parent, false), this);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only headers and files are bound here; the "more" row needs no per-position data,
        // because its holder reads its own position when it is clicked.
        switch (viewHolder.getItemViewType()) {
            case ITEM_TYPE_HEADER:
                try {
                    GroupRecentFilesHolder parentVH = (GroupRecentFilesHolder) viewHolder;
                    if (listRealFileInfo != null) {
                        parentVH.setGroupTitle((GroupRecentFiles) listRealFileInfo.get(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ITEM_TYPE_FILE:
                FileInfo fileInfo = (FileInfo) (listRealFileInfo.get(position));
                ChildFileHolder childVH = (ChildFileHolder) viewHolder;
                childVH.binChildViews(fileInfo);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's class alone decides its type, so any object that is neither a header nor a
        // FileInfo is shown as a "more" row.
        Object item = listRealFileInfo.get(position);
        if (item instanceof GroupRecentFiles) {
            return ITEM_TYPE_HEADER;
        } else if (item instanceof FileInfo) {
            return ITEM_TYPE_FILE;
        } else {
            return ITEM_TYPE_MORE;
        }
    }

    @Override
    public int getItemCount() {
        return listRealFileInfo.size();
    }

    /**
     * Rebuilds the visible rows from scratch: every group is added as a header, then the first
     * group is expanded in place. Row 0 is right for group 0 because no children have been
     * inserted yet. An empty or null group list leaves zero rows.
     */
    private void initRealListFileInfo() {
        listRealFileInfo = new ArrayList<>();
        if (listRawFileInfo != null && !listRawFileInfo.isEmpty()) {
            listRealFileInfo.addAll(listRawFileInfo);
            expandGroup(0, 0, false);
        }
    }

    /**
     * groupPosition indexes listRawFileInfo, while parentPositionInRawList is the header's row in
     * listRealFileInfo. The "more" row goes in directly under the header first, so addMore can
     * insert children in front of it and push it below them.
     */
    private void expandGroup(int groupPosition, int parentPositionInRawList, boolean needNotify) {
        listRealFileInfo.add(parentPositionInRawList + 1, createItemMore(groupPosition));
        listRawFileInfo.get(groupPosition).isExpanding = true;
        addMore(groupPosition, parentPositionInRawList, parentPositionInRawList + 1, needNotify);
    }

    private void addMore(int groupPosition, int parentPositionInRawList, int currentPosition, boolean needNotify) {
        GroupRecentFiles groupFile = listRawFileInfo.get(groupPosition);
        if (groupFile != null && groupFile.items != null) {
            // shows up to 10 more children of the group before the "more" item
            int maxPosition = currentPosition - 1 - parentPositionInRawList + 10;
            // currentPosition - 1 - parentPositionInRawList is how many children are already
            // shown. With 25 children and the header at row 0, the first call inserts children 0-9
            // at row 1 and moves "more" to row 11. A tap there inserts children 10-19. A tap at
            // row 21 gives 30, which is not below 25, so "more" is removed and children 20-24 take
            // its place. With exactly 10 children, "more" is dropped on the first call.
            if (maxPosition < groupFile.items.size()) {
                listRealFileInfo.addAll(currentPosition, groupFile.items.subList(currentPosition - 1 - parentPositionInRawList, maxPosition));
            } else {
                listRealFileInfo.remove(currentPosition);
                listRealFileInfo.addAll(currentPosition, groupFile.items.subList(currentPosition - 1 - parentPositionInRawList, groupFile.items.size()));
            }

            if (needNotify) {
                notifyDataSetChanged();
            }
        }
    }

    private ItemMoreRecent createItemMore(int groupPosition) {
        ItemMoreRecent itemMore = new ItemMoreRecent();
        itemMore.title = context.getString(R.string.txt_more);
        itemMore.groupIndex = groupPosition;
        return itemMore;
    }

    /**
     * Marks the group collapsed and deletes every row after the header up to the next header or
     * the end, which removes its children and its "more" row together. When the header is the last
     * row, the method returns before notifying, since nothing follows it.
     */
    private void collapseGroup(int parentPosition) {
        ((GroupRecentFiles) listRealFileInfo.get(parentPosition)).isExpanding = false;

        int i = parentPosition + 1;
        if (i >= listRealFileInfo.size()) {
            return;
        }

        while (!(i >= listRealFileInfo.size() || listRealFileInfo.get(i) instanceof GroupRecentFiles)) {
            listRealFileInfo.remove(i);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onClickMoreItem(View view, int position) {
        try {
            ItemMoreRecent itemMoreRecent = (ItemMoreRecent) listRealFileInfo.get(position);

            // Walks back from the "more" row to its header, because addMore needs the header's row
            // to work out how many children are already shown. Children and "more" rows always sit
            // below their own header.
            int parentPositionInRawList = position;
            do {
                parentPositionInRawList--;
            } while (!(listRealFileInfo.get(parentPositionInRawList) instanceof GroupRecentFiles));

            addMore(itemMoreRecent.groupIndex, parentPositionInRawList, position, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClickGroupItem(View view, int position) {
        try {
            GroupRecentFiles groupFile = (GroupRecentFiles) listRealFileInfo.get(position);
            // indexOf gives the group's index in listRawFileInfo for expandGroup, while position
            // stays its row in listRealFileInfo. Any exception, such as get(-1) when the holder
            // reports RecyclerView.NO_POSITION, is logged instead of propagated.
            int parentPositionInRawList = listRawFileInfo.indexOf(groupFile);

            if (groupFile.isExpanding) {
                collapseGroup(position);
            } else {
                expandGroup(parentPositionInRawList, position, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
