/*
 * Shows a reminder popup near the top of the screen for one of several reminder kinds, chosen by
 * the "reminder_type" int extra. onCreate sets up the window style, fills the views through
 * initView, and schedules an automatic close after two minutes. The static flags
 * CleanApplication.isRemindActivityShow and Constants.NOTIFICATION_VISIBLE are raised while the
 * popup is up. They are lowered in finish and onDestroy respectively. Each action button opens a
 * feature screen through one of the two startActivity overloads, which also close the popup.
 */
package com.pririvo.mvp.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.Constants;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.common.lib.app.AppsManager;
import com.common.lib.app.PackageFilter;
import com.valrinor.filemanager.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;

/**
 * Popup activity whose content depends on the TYPE_REMINDER_* value passed in the launching
 * intent.
 */
public class RemindActivity extends MobBaseActivity{
    public static final int TYPE_REMINDER_CPU = 0;
    public static final int TYPE_REMINDER_BOOST_1 = 1;
    public static final int TYPE_REMINDER_BOOST_2 = 2;
    public static final int TYPE_REMINDER_BATTERY_1 = 3;
    public static final int TYPE_REMINDER_BATTERY_2 = 4;
    public static final int TYPE_REMINDER_CLEAN_1 = 5;
    public static final int TYPE_REMINDER_CLEAN_2 = 6;
    public static final int TYPE_REMINDER_SECURITY = 7;
    public static final int TYPE_REMINDER_UNINSTALL = 8;
    public ImageView reminder_close;
    public TextView reminder_text;
    public ImageView reminder_image;
    public TextView reminder_button;
    /**
     * Set only for TYPE_REMINDER_BOOST_1, in onCreate before initView runs.
     */
    public int size = 0;


    /**
     * Filled in onCreate only after a valid type is seen; finish checks it for null because an
     * invalid type finishes before it is assigned.
     */
    public WeakReference<Handler> dismissHandlerWeakReference;

    public Handler dismissHandler = new Handler();

    /**
     * Posted on dismissHandler for the automatic close, and removed again in finish so a manual
     * close leaves no pending call.
     */
    public Runnable finishRunable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * The window is anchored to the top of the screen and made the screen width minus 18 dp, with
     * height wrapping its content. For example, if the screen is 1080 px and dpToPx(18) returns
     * 54, the window is 1026 px wide.
     */
    private void initStyle() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = CleanToolUtils.screenWidth(this) - CleanToolUtils.dpToPx(18);
        getWindow().setLayout(params.width, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(params);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it, so the
        // popup does not block the rest of the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Binds the views, then sets the text, button label, click target and image for the given
     * type. If no case matches the type, for example -1, the views keep their layout defaults.
     */
    private void initView(final int type) {
        reminder_close = findViewById(R.id.reminder_close);
        reminder_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reminder_text = findViewById(R.id.reminder_text);
        reminder_image = findViewById(R.id.reminder_image);
        reminder_button = findViewById(R.id.reminder_button);

        switch (type) {
            case TYPE_REMINDER_CPU:
                reminder_text.setText(R.string.reminder_text_cpu);
                reminder_button.setText(R.string.reminder_button_cpu);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            startActivity(HiboardUnifiedActivity.class, "cpu_cooler","pop_from_cpu");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_cooler);
                // Each Preferences call runs when the popup is built, not when the button is
                // tapped.
                Preferences.setCpuCDTime(RemindActivity.this);
                break;
            case TYPE_REMINDER_BOOST_1:
                reminder_text.setText(getString(R.string.boost_notify_tip));
                reminder_button.setText(R.string.reminder_button_boost_1);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(HiboardUnifiedActivity.class, "phone_boost","pop_from_boost");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_boost);
                // BOOST_1 records through setBoostCD2Time and BOOST_2 through setBoostCDTime, so
                // the two boost kinds are tracked separately.
                Preferences.setBoostCD2Time(RemindActivity.this);
                break;
            case TYPE_REMINDER_BOOST_2:
                reminder_text.setText(R.string.reminder_text_boost_2);
                reminder_button.setText(R.string.reminder_button_boost_2);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(HiboardUnifiedActivity.class, "phone_boost","pop_from_boost");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_boost);
                Preferences.setBoostCDTime(RemindActivity.this);
                break;
            case TYPE_REMINDER_BATTERY_1:
                reminder_text.setText(R.string.reminder_text_battery_1);
                reminder_button.setText(R.string.reminder_button_battery);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            startActivity(HiboardUnifiedActivity.class, "battery_saver","pop_from_saver");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_saver);
                // Both battery kinds share setBatteryCDTime, while the two clean kinds each have
                // their own setter.
                Preferences.setBatteryCDTime(RemindActivity.this);
                break;
            case TYPE_REMINDER_BATTERY_2:
                reminder_text.setText(R.string.reminder_text_battery_2);
                reminder_button.setText(R.string.reminder_button_battery);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            startActivity(HiboardUnifiedActivity.class, "battery_saver","pop_from_saver");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_saver);
                Preferences.setBatteryCDTime(RemindActivity.this);
                break;
            case TYPE_REMINDER_CLEAN_1:
                reminder_text.setText(R.string.reminder_text_clean_1);
                reminder_button.setText(R.string.reminder_button_clean);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            startActivity(CleanActivity.class,"pop_from_clean");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_clean);
                Preferences.setCleanCDTime_1(RemindActivity.this);
                break;
            case TYPE_REMINDER_CLEAN_2:
                reminder_text.setText(R.string.reminder_text_clean_2);
                reminder_button.setText(R.string.reminder_button_clean);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            startActivity(CleanActivity.class,"pop_from_clean");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_clean);
                Preferences.setCleanCDTime_2(RemindActivity.this);
                 break;
            // The uninstall kind makes no Preferences call and tags the launch with "notice"
            // instead of "pop_from_clean".
            case TYPE_REMINDER_UNINSTALL: {
                reminder_text.setText(getString(R.string.uninstall_app_remind_app_txt));
                reminder_button.setText(R.string.reminder_button_clean);
                reminder_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(CleanActivity.class,"notice");
                    }
                });
                reminder_image.setImageResource(R.drawable.boost_ic_exit_clean);
            }
            break;
        }

        initTipDes(type);
    }

    private void initTipDes(int type) {
    }

    /**
     * Lowers the shown flag and cancels the pending automatic close before the normal finish.
     * finish can run more than once, for example through a button's startActivity and then the
     * timer, and each step tolerates a repeat.
     */
    @Override
    public void finish() {
        CleanApplication.isRemindActivityShow = false;
        if (dismissHandlerWeakReference != null) {
            Handler h = dismissHandlerWeakReference.get();
            if (h != null) {
                h.removeCallbacks(finishRunable);
            }
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels notification 101 only when SDK_INT is above P, that is on API 29 and later.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
            NotificationManagerCompat.from(this).cancel(101);
        }

        setContentView(R.layout.activity_remind_window);

        // Set after setContentView and reset in finish, so the flag is lowered on every route
        // through finish, including the early exit for a missing type.
        CleanApplication.isRemindActivityShow = true;

        initStyle();

        // 标记通知栏内容显示中
        Constants.NOTIFICATION_VISIBLE = true;

        //获取当前的类型
        int type = getIntent().getIntExtra("reminder_type", -1);

        // For BOOST_1, size is two thirds of the entries PackageFilter returns, using integer
        // math. For example, 31 entries give 62 / 3 = 20. With a null map, it falls back to a
        // random value from 9 to 33, because nextInt(25) yields 0 to 24.
        if(type==TYPE_REMINDER_BOOST_1){
            final Map<String, PackageInfo> packageInfoMap = AppsManager.getInstance().getPackageInfoMap(new PackageFilter() {
                @Override
                public boolean isFilter(String packageName, PackageInfo info) {
                    return true;
                }
            });
            if (packageInfoMap != null){
                size = packageInfoMap.size() * 2/3;
            }
            else{
                size = new Random().nextInt(25)+9;
            }
        }


        // initView runs before the type check, so a missing type still binds the views before the
        // activity finishes.
        initView(type);

        if (type == -1) {
            finish();
            return;
        }

        dismissHandlerWeakReference = new WeakReference<>(dismissHandler);
        // 1000 * 60 * 2 = 120000 ms, so the popup closes itself after two minutes if nobody acts
        // on it.
        dismissHandler.postDelayed(finishRunable, 1000 * 60 * 2);
    }

    @Override
    public void onDestroy() {
        Constants.NOTIFICATION_VISIBLE = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens cls in a new task with FROM set to the feature key, needscan set to true and the
     * come_from tag, then closes the popup. FLAG_ACTIVITY_NEW_TASK starts the target in its own
     * task.
     */
    public void startActivity(Class<?> cls, String current_from, String come_from) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("FROM", current_from);
        intent.putExtra("needscan", true);
        intent.putExtra("come_from", come_from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * Variant without a feature key that also records the launch moment as come_start_time, using
     * System.currentTimeMillis.
     */
    public void startActivity(Class<?> cls, String come_from) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("come_from", come_from);
        intent.putExtra("needscan", true);
        intent.putExtra("come_start_time",System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
