/*
 * Exit prompt that promotes one of five tools (clean, boost, CPU cooler, battery saver, security),
 * chosen by the exitType given to the constructor. initView counts the showing, builds a
 * description around a highlighted figure (real, stored or random depending on the type) and logs
 * a show event. The action button calls actionByType, which starts the matching screen, logs click
 * events and closes the dialog; the cancel button closes the dialog and finishes the host
 * activity. setTotalJunkSize has to be called before the dialog is created, because initView reads
 * the size once.
 */
package com.pririvo.mvp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.Constants;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.antivirus.SimpleCloudScanActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.valrinor.filemanager.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class ExitDialog extends BaseDialog {
    /**
     * Any other exitType leaves the texts and functionName unset, so no description or events
     * appear and the action button only closes the dialog.
     */
    public static final int EXIT_TYPE_CLEAN = 1;
    public static final int EXIT_TYPE_BOOST = 2;
    public static final int EXIT_TYPE_CPU_COOLER = 3;
    public static final int EXIT_TYPE_BATTERY_SAVER = 4;
    public static final int EXIT_TYPE_SECURITY = 5;
    public String desText;
    public String actionText;
    public String tagText;
    public int exitType;
    public long totalJunkSize;
    /**
     * Bytes matching the random MB figure shown in the clean tag; zero unless that random branch
     * ran.
     */
    public long totalRandomSize;
    public int randomAppCount;
    /**
     * Number of times the dialog has been shown, including this one, sent with both tracking
     * events.
     */
    public int showCount;
    public String functionName;
    public TextView mActionTv;
    public TextView mDesTv;
    public TextView mCancelTv;
    public String content;
    public ImageView mTypeImg;
    public Activity mContext;

    /**
     * Takes an Activity rather than a Context so the cancel button can finish it.
     */
    public ExitDialog(Activity context, int exitType) {
        super(context);
        this.mContext = context;
        this.exitType = exitType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        changeSize();
        initView();
    }

    private void changeSize() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 82% of screen width, truncated, e.g. 1080px gives 885.
            lp.width = (int) (screenWidth * 0.82);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void initView() {
        // Read, increment and store the counter: a stored 3 makes showCount 4 and saves 4.
        int oldShowCount = Preferences.getExitDialogShowCount(mContext);
        showCount = ++oldShowCount;
        Preferences.saveExitDialogShowCount(mContext, oldShowCount);

        mTypeImg = findViewById(R.id.img_dialog_exit_clean);
        mDesTv = findViewById(R.id.tv_dialog_exit_des);
        mCancelTv = findViewById(R.id.tv_dialog_exit_leftactioin);
        mActionTv = findViewById(R.id.tv_dialog_exit_rightaction);
        mActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionByType();
            }
        });

        // Leaving through cancel also finishes the host activity, unlike the action button.
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mContext != null) {
                    mContext.finish();
                }
            }
        });

        if (exitType == EXIT_TYPE_CLEAN) {
            functionName = "clean";
            actionText = mContext.getString(R.string.dialog_exit_clean_action);
            // A real junk size is formatted by SizeFormatter with no space between number and
            // unit.
            if (totalJunkSize > 0) {
                SizeFormatter.UnitSize junkSize = SizeFormatter.format(totalJunkSize);
                tagText = junkSize.size + junkSize.unit;
            } else if (Preferences.getCleanCounts(mContext) == 0) {
                tagText = mContext.getString(R.string.txt_2_1) + mContext.getString(R.string.sizeUnit_Gb);
            } else {
                // nextInt(350) gives 0..349, so the figure is 150..499 MB; e.g. 200 gives
                // 209,715,200 bytes.
                int randomSize = new Random().nextInt(350) + 150;
                totalRandomSize = randomSize * 1024 * 1024L;
                String randomSizeStr;
                try {
                    String format = "%d";
                    // Formatting with the default locale renders digits in the device's script;
                    // any formatting failure falls back to plain digits.
                    randomSizeStr = String.format(Locale.getDefault(), format, randomSize);
                } catch (Exception e) {
                    randomSizeStr = String.valueOf(randomSize);
                }
                tagText = new StringBuilder(randomSizeStr).append(" ").append(mContext.getString(R.string.sizeUnit_Mb)).toString();
            }
            desText = getContext().getString(R.string.dialog_exit_clean_des);
            mTypeImg.setImageResource(R.mipmap.ic_exit_clean_2);
        } else if (exitType == EXIT_TYPE_BOOST) {
            functionName = "boost";
            actionText = mContext.getString(R.string.dialog_exit_boost_action);
            // The baseline is 70..79; a lower real memory percentage is raised to it, e.g. actual
            // 55 with baseline 73 shows 73%.
            int baseMemoryProgress = new Random().nextInt(10) + 70;
            int memoryPercent = CleanToolUtils.memoryPercentNumber(mContext);
            if (memoryPercent < baseMemoryProgress) {
                memoryPercent = baseMemoryProgress;
            }
            int showProgress = memoryPercent;
            try {
                String format = "%d";
                tagText = String.format(Locale.getDefault(), format, showProgress) + "%";
            } catch (Exception e) {
                tagText = showProgress + "%";
            }
            desText = getContext().getString(R.string.dialog_exit_boost_des);
            mTypeImg.setImageResource(R.mipmap.ic_exit_boost);
        } else if (exitType == EXIT_TYPE_CPU_COOLER) {
            functionName = "cpu";
            actionText = mContext.getString(R.string.dialog_exit_cpu_action);
            String newTemp = Preferences.getCurrentCpuTemp(mContext);
            // The stored CPU temperature string is shown as-is, so an empty value leaves no
            // highlighted description.
            tagText = newTemp;
            desText = getContext().getString(R.string.dialog_exit_cpu_des);
            mTypeImg.setImageResource(R.mipmap.ic_exit_cpucooler);
        } else if (exitType == EXIT_TYPE_BATTERY_SAVER) {
            functionName = "saver";
            actionText = mContext.getString(R.string.dialog_exit_battery_saver_action);
            // nextInt(25) gives 0..24, so the app count is 9..33; it is kept for the battery saver
            // screen.
            int randomCount = new Random().nextInt(25) + 9;
            int appCount = randomCount;
            randomAppCount = appCount;
            tagText = String.valueOf(appCount);
            try {
                String format = "%d";
                tagText = String.format(Locale.getDefault(), format, appCount);
            } catch (Exception e) {
                tagText = String.valueOf(appCount);
            }
            desText = getContext().getString(R.string.dialog_exit_saver_des);
            mTypeImg.setImageResource(R.mipmap.ic_exit_battery);
        } else if (exitType == EXIT_TYPE_SECURITY) {
            functionName = "security";
            actionText = mContext.getString(R.string.dialog_exit_virus_action);
            Long scanTime = Preferences.getSecurityTime(mContext);
            int day = 0;
            // Whole days since the last scan, or since install when no scan time is stored; both
            // stored times are compared in seconds.
            if (scanTime == 0) {
                day = (int) ((System.currentTimeMillis() / 1000 - Preferences.getInstalledTime(mContext)) / Constants.ONEDAY);
            } else {
                day = (int) ((System.currentTimeMillis() / 1000 - Preferences.getSecurityTime(mContext)) / Constants.ONEDAY);
            }
            // For zero or fewer days the tip is set directly and tagText stays null, so the
            // formatted description below is skipped and the tip remains.
            if (day <= 0) {
                mDesTv.setText(mContext.getString(R.string.virus_scan_tip));
            } else if (day == 1) {
                tagText = day + " " + mContext.getString(R.string.mine_clean_day_tip3);
            } else {
                tagText = day + " " + mContext.getString(R.string.mine_clean_day_tip2);
            }
            desText = getContext().getString(R.string.dialog_exit_security_des);
            mTypeImg.setImageResource(R.mipmap.ic_exit_virus);
        }
        // desText is a format string whose placeholder takes tagText; the tag part is then passed
        // to the helper with the colour #E85454.
        if (!TextUtils.isEmpty(desText) && !TextUtils.isEmpty(tagText)) {
            String strTotal = String.format(desText, tagText);
            CleanToolUtils.stringInterceptionChangeRed(mDesTv, strTotal, tagText, "#E85454");
        }
        if (!TextUtils.isEmpty(actionText)) {
            mActionTv.setText(actionText);
        }

        // Show event carries the tool name and the showing count.
        if (!TextUtils.isEmpty(functionName)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("function", functionName);
            map.put("times", String.valueOf(showCount));
            TrackEvent.sendSensitivityEvent(mContext, "exit_guide_show", map);
        }
    }

    /**
     * Starts the screen for the current exitType, logs an exit_guide_click event and a per-tool
     * click event tagged from=exit, then closes the dialog without finishing the host activity.
     */
    public void actionByType() {
        String actionStr = "";
        if (exitType == EXIT_TYPE_CLEAN) {
            Intent intent = new Intent(mContext, CleanActivity.class);
            // The random size is sent only when the clean tag used it, so the clean screen
            // receives the figure the dialog showed.
            if (totalRandomSize > 0) {
                intent.putExtra("random_cleansize", totalRandomSize);
            }
            intent.putExtra("come_from", "from_exit_app_clean");
            intent.putExtra("come_start_time", System.currentTimeMillis());
            mContext.startActivity(intent);

            actionStr = "clean_click";
        } else if (exitType == EXIT_TYPE_BOOST) {
            HiboardUnifiedActivity.launch(mContext, "phone_boost", true, "from_exit_app_boost", System.currentTimeMillis());

            actionStr = "boost_click";
        } else if (exitType == EXIT_TYPE_CPU_COOLER) {
            HiboardUnifiedActivity.launch(mContext, "cpu_cooler", true, "from_exit_app_cpu", System.currentTimeMillis());

            actionStr = "cooler_click";
        } else if (exitType == EXIT_TYPE_BATTERY_SAVER) {
            Intent intent = new Intent(mContext, HiboardUnifiedActivity.class);
            // Only the battery saver intent sets FLAG_ACTIVITY_NEW_TASK; it also passes the random
            // app count shown in the tag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("needscan", true);
            intent.putExtra("FROM", "battery_saver");
            intent.putExtra("come_from", "from_exit_app_saver");
            intent.putExtra("come_start_time", System.currentTimeMillis());
            intent.putExtra("random_app_count", randomAppCount);
            mContext.startActivity(intent);

            actionStr = "saver_click";
        } else if (exitType == EXIT_TYPE_SECURITY) {
            Intent intent = new Intent(mContext, SimpleCloudScanActivity.class);
            intent.putExtra("FROM", "hiboard_click");
            intent.putExtra("come_start_time", System.currentTimeMillis());
            // Scan again when no scan has been counted or the last one was more than 600 seconds
            // ago; e.g. a scan 300 seconds ago passes false.
            if (Preferences.getSecurityCounts(mContext) == 0) {
                intent.putExtra("needscan", true);
            } else if (System.currentTimeMillis() / 1000 - Preferences.getSecurityTime(mContext)
                    > 10 * 60) {
                intent.putExtra("needscan", true);
            } else {
                intent.putExtra("needscan", false);
            }
            intent.putExtra("come_from", "from_exit_app_security");
            mContext.startActivity(intent);

            actionStr = "security_click";
        }
        if (!TextUtils.isEmpty(functionName)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("function", functionName);
            map.put("times", String.valueOf(showCount));
            TrackEvent.sendSensitivityEvent(mContext, "exit_guide_click", map);
        }
        // actionStr stays empty for an unknown exitType, so the per-tool event is skipped.
        if (!TextUtils.isEmpty(actionStr)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from", "exit");
            TrackEvent.sendNewEvent(mContext, actionStr, map);
        }
        dismiss();
    }

    /**
     * Must be called before the dialog is created; a later call does not change the tag already
     * built.
     */
    public void setTotalJunkSize(long totalJunkSize) {
        this.totalJunkSize = totalJunkSize;
    }
}
