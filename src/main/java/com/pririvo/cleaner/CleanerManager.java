/*
 * Keeps the state of one cleaning request on a shared instance and starts the permission step
 * chain for it. start records the task type, a display name derived from it, the origin and the
 * target apps, then runs the head step. Other code, such as CleanUI and StepCheckPermissionDialog,
 * reads these values back through getInstance. exit and stop are static and only send an intent
 * with an action string to CleanMasterAccessbilityService. A second call to start overwrites the
 * previous request's state.
 */
package com.pririvo.cleaner;

import android.content.Context;
import android.content.Intent;

import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.steps.Step;
import com.pririvo.mvp.model.entity.TaskInfo;
import com.valrinor.filemanager.R;

import java.util.List;

public class CleanerManager {
    /**
     * First step of the chain built by start; replaced on every call.
     */
    public Step sHead;
    public String comeFrom;

    public String getComeFrom() {
        return comeFrom;
    }

    public int taskType;
    public String taskName;
    /**
     * Shared instance returned by getInstance; the constructor is public, so only callers going
     * through getInstance see this state.
     */
    public static final CleanerManager sGlobalConfig = new CleanerManager();
    public static final String TAG = "CleanerManager";
    public List<TaskInfo> mTargetTaskInfos;

    public List<TaskInfo> getTargetTaskInfos() {
        return mTargetTaskInfos;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTargetTaskInfos(List<TaskInfo> targetInfos) {
        mTargetTaskInfos = targetInfos;
    }

    public void setTaskType(int type) {
        taskType = type;
    }


    public static CleanerManager getInstance() {
        return sGlobalConfig;
    }


    /**
     * Does nothing when activity is null; the old result listeners are removed before the new
     * chain is built, because each step registers itself with addResultListener when it runs.
     */
    public void start(PermissionBaseActivity activity, List<TaskInfo> taskInfos, int type, String comefrom) {
        if (activity != null) {
            activity.removeResultListers();
            // Chain order: guide dialog, accessibility, overlay, then clean. Each step moves on by
            // calling doNext. A guide dialog closed with a permission still missing falls back to
            // a CleanInAppEvent(false).
            sHead = new StepCheckPermissionDialog(activity, true)
                    .setNext(new StepCheckAccessPermission(activity)
                            .setNext(new StepCheckOverlayPermission(activity)
                                    .setNext(new StepClean(activity))));
            // Type must be set before setTaskName, which reads taskType; e.g. type 3 selects
            // custom_screen_boost.
            setTaskType(type);
            setTaskName(activity);
            comeFrom = comefrom;
            setTargetTaskInfos(taskInfos);
            // All fields are set before doAction, because the first step reads the task type and
            // origin at once.
            sHead.doAction();
        }
    }

    // task types: 4 = cooler, 3 = boost, 2 = battery
    private void setTaskName(Context context) {
        // For any type other than 2, 3 or 4, taskName keeps whatever it held before.
        if (taskType == 4) {
            taskName = context.getString(R.string.hiboard_out_item_cpu);
        } else if (taskType == 3) {
            taskName = context.getString(R.string.custom_screen_boost);
        } else if (taskType == 2) {
            taskName = context.getString(R.string.hiboard_out_item_battery);
        }
    }


    /**
     * Sends action "3" to the accessibility service; any Throwable from startService is printed,
     * not rethrown.
     */
    public static void exit(Context context) {
        try {
            Intent startIntent = new Intent(context, CleanMasterAccessbilityService.class);
            startIntent.setAction("3");
            context.startService(startIntent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Same as exit but with action "2".
     */
    public static void stop(Context context) {
        try {
            Intent startIntent = new Intent(context, CleanMasterAccessbilityService.class);
            startIntent.setAction("2");
            context.startService(startIntent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


}
