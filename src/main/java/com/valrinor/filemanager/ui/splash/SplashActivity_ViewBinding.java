/*
 * Connects a SplashActivity to its layout: it fills four view fields and sends clicks on the start
 * button to onViewClicked. The button is kept here so unbind can remove its listener after
 * clearing the fields.
 */
package com.valrinor.filemanager.ui.splash;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valrinor.filemanager.R;

public class SplashActivity_ViewBinding implements Unbinder {
    public SplashActivity target;

    public View viewStartApp;

    public SplashActivity_ViewBinding(SplashActivity activity) {
        // For an activity, the search root is the window's decor view, so any view in the content
        // layout can be found.
        this(activity, activity.getWindow().getDecorView());
    }

    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target.lottieAnimView = Utils.findRequiredViewAsType(source, R.id.lottie_anim_view, "field 'lottieAnimView'", LottieAnimationView.class);
        target.btnGuidePermission = Utils.findRequiredViewAsType(source, R.id.btn_guide_permission, "field 'btnGuidePermission'", LinearLayout.class);
        target.btnLoadingSplash = Utils.findRequiredViewAsType(source, R.id.btn_loading_splash, "field 'btnLoadingSplash'", LinearLayout.class);
        target.tvPricary = Utils.findRequiredViewAsType(source, R.id.startpage_pricary, "field 'tvPricary'", TextView.class);

        View view;
        // The start button is not stored on the activity, and only this binding holds it.
        view = Utils.findRequiredView(source, R.id.btn_start_app, "method 'onViewClicked'");
        viewStartApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
    }


    @Override
    public void unbind() {
        // A second unbind finds target null and throws, so the activity must unbind at most once.
        SplashActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        target.lottieAnimView = null;
        target.btnGuidePermission = null;
        target.btnLoadingSplash = null;
        target.tvPricary = null;

        // Removing the listener drops the reference to the activity that it holds through the
        // captured target.
        viewStartApp.setOnClickListener(null);
        viewStartApp = null;
    }
}
