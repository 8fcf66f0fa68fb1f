/*
 * A grid adapter that shows one thumbnail per PicInfo, using the classic ViewHolder pattern on a
 * plain BaseAdapter. Each cell loads the picture's path through Glide, with center-crop and a
 * default image used both while loading and on error. The cell shows the HD label only for the
 * picture marked best. The checkbox in the cell layout is always hidden, so the grid displays
 * pictures but does not select them.
 */
package com.pririvo.mvp.ui.toolkit.similarpicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.similar.PicInfo;
import com.valrinor.filemanager.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SimiGuideGridAdapter extends BaseAdapter {
    /**
     * The constructor replaces this default with the list it is given. A null argument would
     * therefore make getCount fail.
     */
    public List<PicInfo> picInfos = new ArrayList<>();
    public Context mContext;

    public SimiGuideGridAdapter(Context context, List<PicInfo> picInfos) {
        this.picInfos = picInfos;
        this.mContext = context;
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
        // The position is used as the item id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simi_photos, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_iv);
            holder.mHdTv = (TextView)convertView.findViewById(R.id.tv_item_hd);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            // The holder is stored as the view's tag. A recycled convertView then skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The checkbox is hidden on every bind, not only when the cell is first inflated.
        holder.checkBox.setVisibility(View.GONE);

        PicInfo info = picInfos.get(position);
        if (info != null) {
            Glide.with(mContext).load(info.getPath())
                    .apply(new RequestOptions()
                            .centerCrop().placeholder(R.mipmap.ic_simi_default)
                            .error(R.mipmap.ic_simi_default))
                    .into(holder.imageView);
            // The visibility is set in both branches, so a recycled cell does not keep the HD
            // label from an earlier picture.
            if(info.isBest()){
                holder.mHdTv.setVisibility(View.VISIBLE);
            }else{
                holder.mHdTv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView mHdTv;
        public ImageView imageView;
        public CheckBox checkBox;
    }

}
