/*
 * Binds a child row whose selector is multi-part, drawing its check state as a level-list image
 * beside the size text instead of a CheckBox. It keeps the bound group and selector, so a long
 * press on the inner layout can hand both to the listener. A plain click sends only the layout
 * position and the group and child indexes, leaving the state change to the adapter.
 */
package com.pririvo.mvp.ui.hiboard.cleaner;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinor.filemanager.R;

import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.MultiItemClickListener;
import com.pririvo.mvp.ui.hiboard.cleaner.view.ChildViewHolder;

public class MultiPartItemViewHolder extends ChildViewHolder
    implements View.OnClickListener, View.OnLongClickListener {
    public ImageView mIconView;
    public TextView mNameView;
    public TextView mRightCheckBox;
    public RelativeLayout cleanItemLayout;
    public MultiItemClickListener mListener;
    public JunkGroup mJunkGroup;
    public SizeSelector mSizeSelector;

    public MultiPartItemViewHolder(View itemView) {
        super(itemView);
        mIconView = itemView.findViewById(R.id.icon);
        mNameView = itemView.findViewById(com.valrinor.filemanager.R.id.name);
        cleanItemLayout = itemView.findViewById(com.valrinor.filemanager.R.id.clean_sub_item_layout);
        mRightCheckBox = itemView.findViewById(com.valrinor.filemanager.R.id.checkbox);
        // The long press listens on the inner layout while the plain click listens on the whole
        // item view.
        cleanItemLayout.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void onBind(Context context, SizeSelector selector, JunkGroup group) {
        mJunkGroup = group;
        mSizeSelector = selector;
        // A fresh drawable is fetched on every bind, and its level is set to the selector's select
        // state so each state shows its own image.
        LevelListDrawable drawable = (LevelListDrawable) context.getResources().getDrawable(com.valrinor.filemanager.R.drawable.checkbox_multi_drawable);
        drawable.setLevel(selector.getSelectState());
        mRightCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mNameView.setText(selector.name());
        SizeFormatter.UnitSize sizeDisplay = SizeFormatter.format(selector.sizeOf());
        mRightCheckBox.setText(sizeDisplay.size + sizeDisplay.unit);
        mIconView.setImageDrawable(selector.icon());
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // Unlike the plain row, nothing is toggled locally; the adapter changes the state and
            // redraws the row.
            mListener.onCheckedChanged(this.itemView, getLayoutPosition(), getGp(), getCp());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mListener == null) {
            return false;
        }
        mListener.onLongItemClickListener(mJunkGroup, mSizeSelector);
        // Returning true consumes the long press.
        return true;
    }

    public void setMultiPartCheckedListener(MultiItemClickListener listener) {
        mListener = listener;
    }
}
