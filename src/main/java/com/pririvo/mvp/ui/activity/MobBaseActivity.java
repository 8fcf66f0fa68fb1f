package com.pririvo.mvp.ui.activity;

import android.os.Bundle;

import com.valrinor.filemanager.R;

/**
 * Base of the cleaner's popup windows (reminders, uninstall leftovers, charging): a floating,
 * untitled, transparent dialog window over whatever is on screen.
 */
public class MobBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ActivityDialogTheme);
        super.onCreate(savedInstanceState);
    }
}
