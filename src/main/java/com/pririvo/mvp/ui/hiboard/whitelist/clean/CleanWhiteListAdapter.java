/*
 * Binds each CleanWhiteListBean row to its app icon and name. Taps on the row's remove button are
 * handled by CleanWhiteListActivity, which registers that view id.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.clean;

import com.valrinor.filemanager.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CleanWhiteListAdapter extends BaseQuickAdapter<CleanWhiteListBean, BaseViewHolder> {

    public CleanWhiteListPresenter mWhiteListPresenter;

    public CleanWhiteListAdapter(List<CleanWhiteListBean> data,CleanWhiteListPresenter presenter) {
        super(R.layout.item_clean_whitelist, data);
        mWhiteListPresenter = presenter ;
    }

    @Override
    public void convert(BaseViewHolder helper, CleanWhiteListBean item) {
        helper.setImageDrawable(R.id.iv_item_app_icon,item.getDrawable());
        helper.setText(R.id.tv_item_app_name,item.getAppName());
    }
}
