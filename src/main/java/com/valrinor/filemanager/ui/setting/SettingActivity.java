/*
 * Shows the settings screen by placing SettingFragment in the activity's content view.
 */
package com.valrinor.filemanager.ui.setting;

import android.os.Bundle;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.base.BaseActivity;

/**
 * The file manager's settings screen: hosts SettingFragment.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_setting);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
        }
    }
}
