/*
 * Binds HomeActivity's views to its fields and wires the three tab layouts to onViewClicked, in
 * the form ButterKnife.bind finds by the _ViewBinding class name. The constructor looks every view
 * up under the given root, and unbind undoes all of it once, leaving the fields null.
 */
package com.valrinor.filemanager.ui.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.filemanager.R;

public class HomeActivity_ViewBinding implements Unbinder {
    /**
     * The target is held until unbind, which sets it to null and uses that null to reject a second
     * call.
     */
    public HomeActivity target;

    /**
     * The clickable tab roots are kept here so unbind can still detach their listeners after the
     * target's fields are cleared.
     */
    public View viewHomeLayout;

    public View viewToolkitLayout;

    public View viewMineLayout;

    public HomeActivity_ViewBinding(HomeActivity target) {
        // Without an explicit root the window's decor view is searched, so the activity's content
        // view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public HomeActivity_ViewBinding(final HomeActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws, naming the field, when the id is missing or the view has
        // another type, so a layout mismatch shows up at bind time.
        target.frContainerHome = Utils.findRequiredViewAsType(source, R.id.fr_container_home, "field 'frContainerHome'", FrameLayout.class);
        target.llBannerHome = Utils.findRequiredViewAsType(source, R.id.ll_banner_home, "field 'llBannerHome'", LinearLayout.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
        target.homeIcon = Utils.findRequiredViewAsType(source, R.id.iv_home_icon, "field 'homeIcon'", ImageView.class);
        target.homeIconView = Utils.findRequiredViewAsType(source, R.id.homeview, "field 'homeIconView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_home_layout, "field 'llHomeLayout' and method 'onViewClicked'");
        target.llHomeLayout = Utils.castView(view, R.id.ll_home_layout, "field 'llHomeLayout'", LinearLayout.class);
        viewHomeLayout = view;
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending, so a quick double tap does not push the same tab twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.toolkitIcon = Utils.findRequiredViewAsType(source, R.id.iv_toolkit_icon, "field 'toolkitIcon'", ImageView.class);
        target.toolkitIconView = Utils.findRequiredViewAsType(source, R.id.toolkitview, "field 'toolkitIconView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_toolkit_layout, "field 'llToolkitLayout' and method 'onViewClicked'");
        target.llToolkitLayout = Utils.castView(view, R.id.ll_toolkit_layout, "field 'llToolkitLayout'", LinearLayout.class);
        viewToolkitLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mineIcon = Utils.findRequiredViewAsType(source, R.id.iv_mine_icon, "field 'mineIcon'", ImageView.class);
        target.mineIconView = Utils.findRequiredViewAsType(source, R.id.mineview, "field 'mineIconView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_mine_layout, "field 'llMineLayout' and method 'onViewClicked'");
        target.llMineLayout = Utils.castView(view, R.id.ll_mine_layout, "field 'llMineLayout'", LinearLayout.class);
        viewMineLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        HomeActivity target = this.target;
        // A second unbind throws here instead of working on fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frContainerHome = null;
        target.llBannerHome = null;
        target.llBottom = null;
        target.homeIcon = null;
        target.homeIconView = null;
        target.llHomeLayout = null;
        target.toolkitIcon = null;
        target.toolkitIconView = null;
        target.llToolkitLayout = null;
        target.mineIcon = null;
        target.mineIconView = null;
        target.llMineLayout = null;

        // Clearing the listeners stops these views from holding the anonymous classes that
        // reference the activity.
        viewHomeLayout.setOnClickListener(null);
        viewHomeLayout = null;
        viewToolkitLayout.setOnClickListener(null);
        viewToolkitLayout = null;
        viewMineLayout.setOnClickListener(null);
        viewMineLayout = null;
    }
}
