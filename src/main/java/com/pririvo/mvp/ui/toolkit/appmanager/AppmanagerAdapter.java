/*
 * Binds each PkgModel to an item_appmanager row: name, icon, size text, and install time formatted
 * through TimeUtils.getTime. A row whose model is marked as deleting shows a progress bar instead
 * of the selection icon.
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import com.pririvo.app.utils.TimeUtils;
import com.pririvo.mvp.model.PkgModel;
import com.valrinor.filemanager.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AppmanagerAdapter extends BaseQuickAdapter<PkgModel, BaseViewHolder> {


    public AppmanagerAdapter(List<PkgModel> data) {
        super(R.layout.item_appmanager, data);
    }

    @Override
    public void convert(BaseViewHolder helper, PkgModel item) {
        helper.setText(R.id.app_name,item.getAppName());
        helper.setImageDrawable(R.id.app_icon,item.getAppIcon());
        helper.setText(R.id.app_size,item.getSize());
        long installTime = item.getInstallTime();

        helper.setText(R.id.app_install_time,TimeUtils.getTime(installTime));
        // Both views are set in each branch, so a recycled row never keeps the other state's
        // visibility.
        if (item.isDeleting()) {
            helper.setVisible(R.id.ic_selected, false);
            helper.setVisible(R.id.progressbar, true);
        }else {

            helper.setVisible(R.id.ic_selected, true);
            helper.setVisible(R.id.progressbar, false);
        }

    }
}
