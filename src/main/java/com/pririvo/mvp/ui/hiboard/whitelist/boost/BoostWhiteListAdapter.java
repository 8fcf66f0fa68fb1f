/*
 * Binds each AppInfo row to its name, icon and whitelist switch. The switch state comes from the
 * presenter's whitelist at bind time. User toggles go back through onWhiteListChanged, which
 * updates the in-memory list and the stored set together.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.boost;

import androidx.appcompat.widget.SwitchCompat;

import com.pririvo.mvp.model.entity.AppInfo;
import com.valrinor.filemanager.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class BoostWhiteListAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    public BoostWhiteListPresenter boostWhiteListPresenter;

    public BoostWhiteListAdapter(List<AppInfo> data, BoostWhiteListPresenter presenter) {
        super(R.layout.item_boost_whitelist, data);
        boostWhiteListPresenter = presenter;
    }

    @Override
    public void convert(BaseViewHolder helper, AppInfo item) {
        helper.setText(R.id.notification_title_tv,item.getAppName());
        helper.setImageDrawable(R.id.img_notification,item.getDrawable());
        // Read on every bind, so a recycled row shows the current state rather than the state of
        // the app it showed before.
        List<String> whiteListPkgs = boostWhiteListPresenter.getWhiteListPkgs();
        SwitchCompat switchButton = (SwitchCompat) helper.getView(R.id.switchcompat_notificaiton_item);
        if (whiteListPkgs != null){
            switchButton.setChecked(whiteListPkgs.contains(item.getPkgName()));
        }
        String pkgName = item.getPkgName();
        // The listener is replaced on every bind, so its captured pkgName always matches the app
        // now shown in this row.
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // only react to changes made by the user, not by setChecked above
            if(buttonView.isPressed()){
                boostWhiteListPresenter.onWhiteListChanged(pkgName , isChecked);
            }
        });
    }
}
