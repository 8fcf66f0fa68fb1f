/*
 * Connects a SettingFragment to its inflated layout. The constructor looks up nine views by id,
 * stores them in the fragment's fields, and sends clicks on the rate, more-apps, share and
 * feedback rows to SettingFragment.onViewClicked. The four clicked views are also kept here, so
 * unbind can detach their listeners after it clears the fragment's fields. unbind may run only
 * once per binding.
 */
package com.valrinor.filemanager.ui.setting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.filemanager.R;

public class SettingFragment_ViewBinding implements Unbinder {
    public SettingFragment target;

    public View viewRateApp;
    public View viewMoreApp;
    public View viewShareApp;
    public View viewFeedback;

    public SettingFragment_ViewBinding(SettingFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not of
        // the given class. The quoted text names the field in that error.
        target.swPlaySoundSetting = Utils.findRequiredViewAsType(source, R.id.sw_play_sound_setting, "field 'swPlaySoundSetting'", SwitchCompat.class);
        target.frPlaySoundSetting = Utils.findRequiredViewAsType(source, R.id.fr_play_sound_setting, "field 'frPlaySoundSetting'", FrameLayout.class);
        target.swVibrateSetting = Utils.findRequiredViewAsType(source, R.id.sw_vibrate_setting, "field 'swVibrateSetting'", SwitchCompat.class);
        target.frVibrateSetting = Utils.findRequiredViewAsType(source, R.id.fr_vibrate_setting, "field 'frVibrateSetting'", FrameLayout.class);
        // Each clickable row is found once, cast into its fragment field, kept in a field of this
        // binding for unbinding, and then given a listener. The sound and vibrate frames get no
        // click listener.
        View view;
        view = Utils.findRequiredView(source, R.id.fr_rate_app, "field 'frRateApp' and method 'onViewClicked'");
        target.frRateApp = Utils.castView(view, R.id.fr_rate_app, "field 'frRateApp'", FrameLayout.class);
        viewRateApp = view;
        // DebouncingOnClickListener ignores a click that follows another one too closely, so a
        // quick double tap triggers one action. It passes on the clicked view, and onViewClicked
        // switches on that view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fr_more_app, "field 'frMoreApp' and method 'onViewClicked'");
        target.frMoreApp = Utils.castView(view, R.id.fr_more_app, "field 'frMoreApp'", FrameLayout.class);
        viewMoreApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fr_share_app, "field 'frShareApp' and method 'onViewClicked'");
        target.frShareApp = Utils.castView(view, R.id.fr_share_app, "field 'frShareApp'", FrameLayout.class);
        viewShareApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fr_feedback, "field 'frFeedback' and method 'onViewClicked'");
        target.frFeedback = Utils.castView(view, R.id.fr_feedback, "field 'frFeedback'", FrameLayout.class);
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);


    }


    @Override
    public void unbind() {
        // Copying target into a local and nulling the field first makes a second call fail with
        // the IllegalStateException instead of clearing twice.
        SettingFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        target.swPlaySoundSetting = null;
        target.frPlaySoundSetting = null;
        target.swVibrateSetting = null;
        target.frVibrateSetting = null;
        target.frRateApp = null;
        target.frMoreApp = null;
        target.frShareApp = null;
        target.frFeedback = null;
        target.tvVersionName = null;

        // The anonymous listeners capture the fragment, so clearing them stops the retained views
        // from routing a click to a fragment whose fields are now null.
        viewRateApp.setOnClickListener(null);
        viewRateApp = null;

        viewMoreApp.setOnClickListener(null);
        viewMoreApp = null;

        viewShareApp.setOnClickListener(null);
        viewShareApp = null;

        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
    }
}
