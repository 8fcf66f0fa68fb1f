package com.pririvo.mvp.ui.toolkit.appmanager;

import com.pririvo.app.utils.TimeUtils;
import com.pririvo.mvp.model.PkgModel;
import com.valrinor.filemanager.R;

import d.l.a.a_2;

import java.util.List;

public class AppmanagerAdapter extends a_2<PkgModel, d.l.a.f.a_2> {


    public AppmanagerAdapter(List<PkgModel> data) {
        super(R.layout.item_appmanager, data);
    }

    @Override
    public void convert(d.l.a.f.a_2 helper, PkgModel item) {
        helper.a(R.id.app_name,item.getAppName());
        helper.a(R.id.app_icon,item.getAppIcon());
        helper.a(R.id.app_size,item.getSize());
        long installTime = item.getInstallTime();

        helper.a(R.id.app_install_time,TimeUtils.getTime(installTime));
        // Rows marked deleting pass the opposite flags for ic_selected and progressbar from other
        // rows. AppManagerActivity.onActivityResult clears the deleting state.
        if (item.isDeleting()) {
            helper.a(R.id.ic_selected, false);
            helper.a(R.id.progressbar, true);
        }else {

            helper.a(R.id.ic_selected, true);
            helper.a(R.id.progressbar, false);
        }

    }
}
