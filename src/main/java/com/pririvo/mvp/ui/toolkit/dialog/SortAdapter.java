package com.pririvo.mvp.ui.toolkit.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import b.b.k.o;

import com.pririvo.mvp.ui.toolkit.bean.TypeBean;
import com.valrinor.filemanager.R;

import d.l.a.a_2;

import java.util.List;

/**
 * Binds sort type names. The selected entry is drawn black in the medium font, the others black_80
 * in the regular font.
 */
public class SortAdapter extends a_2<TypeBean, d.l.a.f.a_2> {

    public Context context;
    public Typeface selectColorFont;
    public Typeface unselectColorFont;

    public SortAdapter(Context context, List<TypeBean> data) {
        super(R.layout.item_bigfile_type, data);
        this.context = context;
        // Both typefaces are resolved once per adapter, not on every bind.
        selectColorFont = o.j_2.b(context, R.font.roboto_medium);
        unselectColorFont = o.j_2.b(context, R.font.roboto_regular);

    }

    @Override
    public void convert(d.l.a.f.a_2 helper, TypeBean item) {
        TextView tv = (TextView) helper.a(R.id.file_name_tv);
        tv.setText(item.getName());

        // Both branches set color and typeface, because a recycled row keeps the styling of its
        // previous item.
        if (item.isSelected()) {
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setTypeface(selectColorFont);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.black_80));
            tv.setTypeface(unselectColorFont);
        }
    }
}
