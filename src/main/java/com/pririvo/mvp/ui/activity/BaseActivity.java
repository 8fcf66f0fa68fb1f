/*
 * Common base activity for the app's screens. onCreate makes the status bar transparent with light
 * styling and registers the activity with ActivityCollector, and onDestroy removes it again.
 * isAlive defers to CleanToolUtils.isValidateActivity.
 */
package com.pririvo.mvp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pririvo.app.collector.ActivityCollector;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.mvp.ui.hiboard.utils.StatusBarUtil;

/**
 * 最基础的BaseActivity，所有的Activity都继承自该父类，不推荐直接使用
 */
public class BaseActivity extends  AppCompatActivity {

    public boolean isAlive() {
        return CleanToolUtils.isValidateActivity(this) ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setLightStatusBar(this, true);
        ActivityCollector.addActivity(this, getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
