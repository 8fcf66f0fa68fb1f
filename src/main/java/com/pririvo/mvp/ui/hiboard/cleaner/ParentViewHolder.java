/*
 * Binds a group header row: title, size text, a multi-state check image, an arrow whose rotation
 * shows the expand state, and progress and done indicators. During binding the selection level is
 * stored as the size view's tag. A click on that view reads the tag back and forwards it, with the
 * layout position and group index, to the group listener; other clicks go to the base holder.
 * setJunkGroup must run before the size view can be clicked, because the tag is cast to int.
 */
package com.pririvo.mvp.ui.hiboard.cleaner;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.OnGroupCheckChangedListener;
import com.pririvo.mvp.ui.hiboard.cleaner.view.GroupViewHolder;
import com.valrinor.filemanager.R;

public class ParentViewHolder extends GroupViewHolder {

    public TextView mTitleTex;
    public TextView mRightTex;
    public ImageView mImageArrow;
    public View mShadowView;
    public ProgressBar progressBar;
    public ImageView greenRight;

    public OnGroupCheckChangedListener mGroupCheckedChangedListener;

    public ParentViewHolder(View itemView) {
        super(itemView);

        mTitleTex = itemView.findViewById(R.id.categoryName);
        mRightTex = itemView.findViewById(R.id.checkedBox);
        mImageArrow = itemView.findViewById(R.id.list_item_genre_arrow);
        mShadowView = itemView.findViewById(R.id.shadowView);
        progressBar = itemView.findViewById(R.id.progressbar);
        greenRight = itemView.findViewById(R.id.iv_scan_finish);

        mRightTex.setOnClickListener(this);
    }

    //for groupViewHolder
    @Override
    public void collapse() {
        // Collapsed headers show the arrow at 0 degrees and expanded ones at 180.
        mImageArrow.setRotation(0);
    }

    @Override
    public void expand() {
        mImageArrow.setRotation(180);
    }

    @Override
    public void onClick(View v) {
        if (v == mRightTex) {
            int state = (int) v.getTag();
            if (mGroupCheckedChangedListener != null) {
                mGroupCheckedChangedListener.onGroupCheckedChanged(getLayoutPosition(), getGp(), state);
            }
        } else {
            super.onClick(v);
        }
    }

    public void setGroupCheckedChangedListener(OnGroupCheckChangedListener listener) {
        this.mGroupCheckedChangedListener = listener;
    }

    public void setJunkGroup(Context context, JunkGroup group) {
        mTitleTex.setText(group.name);

        // The sum of the children's sizes is used for named groups; a group with a null name shows
        // getTotalSize instead.
        long sSize = 0;
        for (SizeSelector sizeSelector : group.getChildren()) {
            sSize += sizeSelector.sizeOf();
        }

        if (group.name == null) {
            SizeFormatter.UnitSize sizeDisplay = SizeFormatter.format(group.getTotalSize());
            mRightTex.setText(sizeDisplay.size + sizeDisplay.unit);
        } else if (group.name.equals(context.getString(R.string.app_cache_junk))) {
            // The app cache group shows half of its children's sum, so children adding up to 40 MB
            // display as 20 MB.
            SizeFormatter.UnitSize sizeDisplay = SizeFormatter.format(sSize / 2);
            mRightTex.setText(sizeDisplay.size + sizeDisplay.unit);
        } else {
            SizeFormatter.UnitSize sizeDisplay = SizeFormatter.format(sSize);
            mRightTex.setText(sizeDisplay.size + sizeDisplay.unit);
        }

        LevelListDrawable drawable = (LevelListDrawable) ContextCompat.getDrawable(context, R.drawable.checkbox_multi_drawable);
        int level = group.getSelectState();
        drawable.setLevel(level);
        mRightTex.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // The tag keeps the level shown here so onClick can pass the same state on.
        mRightTex.setTag(level);

        // An enabled group hides the progress and done indicators and shows the size view.
        if (group.enable()) {
            progressBar.setVisibility(View.GONE);
            greenRight.setVisibility(View.GONE);
            mRightTex.setVisibility(View.VISIBLE);
        } else if (
            (group.hasChecked() && !"APP Cache".equals(group.name))
                ||
                group.getIsAlready()
        ) {
            // A disabled group shows the done mark when it is already finished, or has checked
            // items and is not named "APP Cache"; otherwise the indicator visibility is left as it
            // was.
            progressBar.setVisibility(View.GONE);
            greenRight.setVisibility(View.VISIBLE);
        }
    }
}
