package com.pririvo.mvp.ui.hiboard.whitelist.clean;

import com.valrinor.filemanager.R;

import d.l.a.a_2;

import java.util.List;

/**
 * Binds only the icon and name. Removal goes through the activity's child-click listener on the
 * remove view.
 */
public class CleanWhiteListAdapter extends a_2<CleanWhiteListBean, d.l.a.f.a_2> {

    public CleanWhiteListPresenter mWhiteListPresenter;

    public CleanWhiteListAdapter(List<CleanWhiteListBean> data,CleanWhiteListPresenter presenter) {
        super(R.layout.item_clean_whitelist, data);
        mWhiteListPresenter = presenter ;
    }

    @Override
    public void convert(d.l.a.f.a_2 helper, CleanWhiteListBean item) {
        helper.a(R.id.iv_item_app_icon,item.getDrawable());
        helper.a(R.id.tv_item_app_name,item.getAppName());
    }
}
