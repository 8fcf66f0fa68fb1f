/*
 * Header row for a group of recent files, showing the group's title and its item count. Clicks on
 * the whole row are reported with the current adapter position to OnClickGroupItem, which the
 * adapter uses to expand or collapse the group. The two-argument constructor leaves the listener
 * null, and onClick then does nothing.
 */
package com.valrinor.filemanager.adapters.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.GroupRecentFiles;

import lib.expandable.recyclerview.viewholders.BaseGroupViewHolder;

public class GroupRecentFilesHolder extends BaseGroupViewHolder implements View.OnClickListener {
    public TextView tvDayOrHourGroup;
    public TextView tvTotalFileGroup;
    public OnClickGroupItem onClickGroupItem;
    public Context context;
    public GroupRecentFilesHolder(View view, Context context) {
        super(view);
        tvDayOrHourGroup = view.findViewById(R.id.tv_day_group);
        tvTotalFileGroup = view.findViewById(R.id.tv_total_file_group);
        this.context = context;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onClickGroupItem != null) {
            onClickGroupItem.onClickGroupItem(v, getAdapterPosition());
        }
    }

    public void setGroupTitle(GroupRecentFiles groupRecentFiles) {
        if (groupRecentFiles != null) {
            tvDayOrHourGroup.setText(groupRecentFiles.title);
            // The count is the group's full item list, not the rows currently visible, so a
            // collapsed or partly shown group still shows its total. Only counts above 1 use the
            // plural label: 3 gives "(3 " + lbl_items + ")", while 0 and 1 use lbl_item.
            int numberOfChild = groupRecentFiles.items.size();
            if(numberOfChild > 1) {
                tvTotalFileGroup.setText("(" + numberOfChild + " " + context.getString(R.string.lbl_items) + ")");
            } else {
                tvTotalFileGroup.setText("(" + numberOfChild + " " + context.getString(R.string.lbl_item) + ")");
            }
        }
    }

    public GroupRecentFilesHolder(View itemView, Context context, OnClickGroupItem onClickGroupItem) {
        this(itemView, context);
        this.onClickGroupItem = onClickGroupItem;
    }

    public interface OnClickGroupItem {
        void onClickGroupItem(View view, int position);
    }
}
