/*
 * Opens the file whose path arrives in the FILE_PATH extra, or shows a toast when that path no
 * longer exists, and then finishes, so this activity never keeps a screen of its own.
 */
package com.valrinor.filemanager.ui.deliver;

import android.os.Bundle;

import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;

public class NotificationDeliverActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("FILE_PATH")) {
            String file_path = bundle.getString("FILE_PATH");
            AppLogger.log("file_path: " + file_path);

            File file_open = new File(file_path);
            if (file_open.exists()) {
                Utils.handleOpenFile(file_open, this, false);
            } else {
                CommonUtils.AppUtils.toast(this, getString(R.string.lbl_file_does_not_exist));
            }
        }

        // This runs on every path, including an intent with no extras or without the key.
        finish();
    }
}
