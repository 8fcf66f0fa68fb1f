/*
 * Shows groups of similar pictures. Each row of the outer BaseQuickAdapter list is one
 * PicSimilarInfo group, drawn as a three-column WrapGridView. The grid's inner GridAdapter draws
 * each PicInfo with its image, a marker for the best shot and a checkbox. When a checkbox is
 * toggled, the new state is written into that PicInfo and then passed to the registered
 * OnItemCheckChangedListener. Selection state therefore lives in the shared model objects, not in
 * the views.
 */
package com.pririvo.mvp.ui.toolkit.similarpicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.similar.PicInfo;
import com.soldedor.similar.PicSimilarInfo;
import com.pririvo.mvp.ui.view.WrapGridView;
import com.valrinor.filemanager.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SimiPictureAdapter extends BaseQuickAdapter<PicSimilarInfo, BaseViewHolder> {
    public Context mContext;
    public List<PicSimilarInfo> mList;

    public OnItemCheckChangedListener onItemCheckChangedListener;


    /**
     * The list is handed to the superclass and also kept in mList, so both fields refer to the
     * same list object.
     */
    public SimiPictureAdapter(Context mContext, List<PicSimilarInfo> mList) {
        super(R.layout.item_simi_card, mList);
        this.mContext = mContext;
        this.mList = mList;
    }

    public interface OnItemCheckChangedListener {
        void onCheckedChanged(boolean isChecked, PicInfo picInfo);
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one. Passing null turns
     * forwarding off, because the checkbox handler checks for null.
     */
    public void setOnItemCheckChangedListener(OnItemCheckChangedListener monItemCheckChangedListener) {
        this.onItemCheckChangedListener = monItemCheckChangedListener;
    }


    @Override
    public void convert(BaseViewHolder helper, PicSimilarInfo item) {
        WrapGridView mGv = helper.getView(R.id.simi_item_cardview);
        mGv.setNumColumns(3);
        // A fresh GridAdapter is made each time a row is bound, so the inner grid keeps no state
        // between bindings. It reads the group's own PicInfo list directly.
        mGv.setAdapter(new GridAdapter(item.getmList()));
    }

    public class GridAdapter extends BaseAdapter {
        public List<PicInfo> picInfos = new ArrayList<>();

        /**
         * The given list replaces the empty default without being copied. It must not be null,
         * because getCount and getItem call it directly.
         */
        public GridAdapter(List<PicInfo> picInfos) {
            this.picInfos = picInfos;
        }

        @Override
        public int getCount() {
            return picInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return picInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so an id belongs to a slot, not to a particular
            // picture.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {

            ViewHolder holder;

            // A ViewHolder is built only when a view is first inflated and is stored as its tag.
            // Recycled views reuse it and skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simi_photos, null);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.item_iv);
                holder.mHdTv = convertView.findViewById(R.id.tv_item_hd);
                holder.checkBox = convertView.findViewById(R.id.item_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //bindView
            PicInfo picInfo = picInfos.get(position);
            if (null != picInfo) {
                Glide.with(mContext)
                        .load(picInfo.getPath())
                        .into(holder.imageView);

                // The marker is shown only for the best picture. It is hidden explicitly in the
                // other case because a recycled view may still show it from an earlier binding.
                if (picInfo.isBest()) {
                    holder.mHdTv.setVisibility(View.VISIBLE);
                } else {
                    holder.mHdTv.setVisibility(View.GONE);
                }
                // The old listener must be removed before setChecked. On a recycled view it still
                // points at another PicInfo, and setChecked would fire it, changing that picture's
                // selection and notifying the outside listener of a change the user never made.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(picInfo.isSelected());
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The model is updated before the outside listener runs, so the listener
                        // already sees the new selection state.
                        picInfo.setSelected(isChecked);
                        if (null != onItemCheckChangedListener) {
                            onItemCheckChangedListener.onCheckedChanged(isChecked, picInfo);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one grid cell so that rebinding doesn't look them up again.
     */
    public class ViewHolder {
        public CheckBox checkBox;
        public ImageView imageView;
        public TextView mHdTv;
    }
}
