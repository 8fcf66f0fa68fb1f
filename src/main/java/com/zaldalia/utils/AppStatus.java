package com.zaldalia.utils;

import com.pririvo.app.collector.ActivityCollector;
import com.valrinor.filemanager.ui.main.HomeActivity;

/**
 * Tells whether the app's main screen is open.
 */
public enum AppStatus {
    INSTANCE;

    public boolean isAppMainExits() {
        return ActivityCollector.isActivityExist(HomeActivity.class);
    }
}
