/*
 * Shows a centered popup after an app uninstall, with a reminder line that contains a random size
 * in megabytes. The left action only closes it. The right action closes it and opens
 * CleanActivity, passing the package name and the random size as extras. onCreate marks the
 * reminder as shown and schedules dismissRunnabe to close the popup after two minutes. finish
 * clears the mark and removes that pending close. Show and click events are tracked with the
 * parameter from=uninstall.
 */
package com.pririvo.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pririvo.CleanApplication;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.Constants;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.valrinor.filemanager.R;

import common.support.logging.util.LogMessageBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class AppUninstallActivity extends MobBaseActivity {
    public TextView uninstallReminderTv;
    public TextView leftActionTv;
    public TextView rightActionTv;
    /**
     * Picked in initView and shown in the reminder text; it is passed on in bytes when the right
     * action is clicked.
     */
    public int randomSize;
    public Runnable dismissRunnabe = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    public Handler handler = new Handler();
    public String uninstallPkgName;


    /**
     * Removing the pending dismiss keeps it from calling finish a second time after the user has
     * already closed the popup. The shown flag is cleared, as RemindActivity does, so the charging
     * prompt is no longer held back.
     */
    @Override
    public void finish() {
        CleanApplication.isRemindActivityShow = false;
        super.finish();
        if (handler != null) {
            handler.removeCallbacks(dismissRunnabe);
        }
    }

    /**
     * 样式
     */
    private void initStyle() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The popup is the screen width less 18 dp, and its height follows its content.
        params.width = CleanToolUtils.screenWidth(this) - CleanToolUtils.dpToPx(18);
        getWindow().setLayout(params.width, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(params);
        // 窗口外的触摸事件交给后面的窗口
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * 初始化view
     */
    private void initView() {
        leftActionTv = findViewById(R.id.tv_uninstall_leftactioin);
        rightActionTv = findViewById(R.id.tv_uninstall_rightaction);
        uninstallReminderTv = findViewById(R.id.tv_uninstall_reminder);

        leftActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs first, so the shown flag and the pending dismiss are already cleared
                // before the clean screen is opened.
                finish();

                Intent intent = new Intent(AppUninstallActivity.this, CleanActivity.class);
                intent.putExtra("come_from", "pop_from_uninstall");
                intent.putExtra("come_start_time", System.currentTimeMillis());
                // Converts megabytes to bytes as a long. For example, 20 becomes 20 * 1024 * 1024
                // = 20971520.
                intent.putExtra("random_cleansize", randomSize * 1024 * 1024L);
                // The package name is forwarded only when onCreate received a non-empty one.
                if (!TextUtils.isEmpty(uninstallPkgName)) {
                    intent.putExtra("remove_pkg", uninstallPkgName);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("from", "uninstall");
                TrackEvent.sendNewEvent(CleanApplication.getContext(), "popup_click", map);
                TrackEvent.sendNewEvent(CleanApplication.getContext(), "clean_click", map);
                TrackEvent.sendSensitivityEvent(AppUninstallActivity.this, "notice_uninstall_click");

            }
        });

        String quickReminderContent = getString(R.string.uninstall_reminder);


        java.util.Random random = new java.util.Random();
        // nextInt(25) returns 0 to 24, so the size ranges from 9 to 33.
        randomSize = random.nextInt(25) + 9;
        String textNum = "";
        try{
            // Formats the number with the device locale. If that throws, the plain decimal string
            // is used instead.
            textNum = String.format(Locale.getDefault(), "%d", randomSize);
        }catch (Exception e){
            textNum = String.valueOf(randomSize);
        }
        String quickReminderRedText = LogMessageBuilder.begin(textNum, " ").append(getString(R.string.sizeUnit_Mb)).toString();
        if (!TextUtils.isEmpty(quickReminderContent) && !TextUtils.isEmpty(quickReminderRedText)) {
            // The colored part is found by the same number-and-unit text that was put into the
            // template, so the two must stay identical. If either string is empty, the text view
            // is left unchanged.
            quickReminderContent = String.format(quickReminderContent, quickReminderRedText);
            CleanToolUtils.stringInterceptionChangeRed(uninstallReminderTv, quickReminderContent, quickReminderRedText, "#E85454");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here so that the right action can forward it to CleanActivity.
        uninstallPkgName = getIntent().getStringExtra("remove_pkg");

        setContentView(R.layout.activity_uninstall_reminder);

        // The shown flag is cleared again in finish().
        CleanApplication.isRemindActivityShow = true;
        initStyle();
        Constants.NOTIFICATION_VISIBLE = true;
        // 120 * 1000 ms is two minutes. After that the popup closes itself, unless finish has
        // already removed this callback.
        handler.postDelayed(dismissRunnabe, 120 * 1000);
        initView();
        HashMap<String, String> map = new HashMap<>();
        map.put("from", "uninstall");
        TrackEvent.sendNewEvent(this, "popup_show", map);
    }
}
