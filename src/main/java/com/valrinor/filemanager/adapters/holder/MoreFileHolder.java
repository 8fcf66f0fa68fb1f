/*
 * Holder for the "more" row. It binds no data and only reports taps, with its current adapter
 * position, to OnClickMoreItem, which the adapter uses to reveal the group's next batch of
 * children.
 */
package com.valrinor.filemanager.adapters.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MoreFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public OnClickMoreItem onClick;
    public MoreFileHolder(View view, OnClickMoreItem onClickMoreItem) {
        super(view);
        view.setOnClickListener(this);

        this.onClick = onClickMoreItem;
    }

    @Override
    public void onClick(View v) {
        if (onClick != null) {
            onClick.onClickMoreItem(v, getAdapterPosition());
        }
    }

    public interface OnClickMoreItem {
        void onClickMoreItem(View mView, int position);
    }
}
