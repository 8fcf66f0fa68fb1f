/*
 * Binds a plain child row, showing a checkbox, name, formatted size and icon from a SizeSelector,
 * and reports clicks on the row. A click toggles the checkbox first, then passes its new state,
 * the adapter position and the stored group and child indexes to the listener.
 */
package com.pririvo.mvp.ui.hiboard.cleaner;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.OnChildCheckChangedListener;
import com.pririvo.mvp.ui.hiboard.cleaner.view.ChildViewHolder;
import com.valrinor.filemanager.R;

public class ItemViewHolder extends ChildViewHolder implements View.OnClickListener{

    public Checkable checkable;
    public TextView mNameTex;
    public TextView mSizeDisplayTex;
    public CheckBox mCheckedTex;
    public ImageView mImageIcon;
    public OnChildCheckChangedListener mListener;

    public ItemViewHolder(View itemView) {
        super(itemView);
        mCheckedTex = itemView.findViewById(R.id.checkbox);
        mNameTex = itemView.findViewById(R.id.name);
        mImageIcon = itemView.findViewById(R.id.icon);
        mSizeDisplayTex = itemView.findViewById(R.id.sizeDisplay);
        itemView.setOnClickListener(this);
    }

    public Checkable getCheckable() {
        return mCheckedTex;
    }

    public void onBindViewHolder(Context context, SizeSelector selector, int position) {
        // The checkable is only assigned here, so a click before the first bind is ignored.
        checkable =  getCheckable();
        // Only select state 1 shows as checked; any other state leaves the box unchecked.
        boolean selected = selector.getSelectState() == 1;
        checkable.setChecked(selected);

        mNameTex.setText(selector.name());
        SizeFormatter.UnitSize sizeDisplay = SizeFormatter.format(selector.sizeOf());
        // Number and unit are joined with no space, so 1536 bytes shows as "1.50" followed by the
        // KB unit text.
        mSizeDisplayTex.setText(sizeDisplay.size + sizeDisplay.unit);
        mImageIcon.setImageDrawable(selector.icon());
    }

    @Override
    public void onClick(View view) {
        if (checkable != null) {
            checkable.toggle();
            if (mListener != null) {
                mListener.onChildCheckChanged(view, checkable.isChecked(), getAdapterPosition(), getGp(), getCp());
            }
        }
    }

    public void setOnChildCheckedListener(OnChildCheckChangedListener listener) {
        mListener = listener;
    }
}
