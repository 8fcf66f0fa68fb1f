/*
 * Adapter for the sort sheet's rows. Each row shows the bean's name. The selected bean is drawn in
 * black with the medium Roboto font, and other beans in black_80 with the regular font. Both fonts
 * are loaded once in the constructor and reused for every bind.
 */
package com.pririvo.mvp.ui.toolkit.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pririvo.mvp.ui.toolkit.bean.TypeBean;
import com.valrinor.filemanager.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SortAdapter extends BaseQuickAdapter<TypeBean, BaseViewHolder> {

    public Context context;
    public Typeface selectColorFont;
    public Typeface unselectColorFont;

    public SortAdapter(Context context, List<TypeBean> data) {
        super(R.layout.item_bigfile_type, data);
        this.context = context;
        selectColorFont = ResourcesCompat.getFont(context, R.font.roboto_medium);
        unselectColorFont = ResourcesCompat.getFont(context, R.font.roboto_regular);

    }

    @Override
    public void convert(BaseViewHolder helper, TypeBean item) {
        TextView tv = (TextView) helper.getView(R.id.file_name_tv);
        tv.setText(item.getName());

        // Both branches set the color and the typeface, so a recycled row never keeps the style of
        // the bean it showed before.
        if (item.isSelected()) {
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setTypeface(selectColorFont);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.black_80));
            tv.setTypeface(unselectColorFont);
        }
    }
}
