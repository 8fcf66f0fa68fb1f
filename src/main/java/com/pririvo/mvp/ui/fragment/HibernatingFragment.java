/*
 * Stops the background processes of a given app list one at a time and shows each app's icon, name
 * and progress count. onCreateView binds the views and then calls initData, which checks the
 * arguments and list, sets the delay between apps and sends the first 1001 message. Each message
 * handles the app at mCurrent, then schedules the next one, until the list is done and a close
 * MessageEvent is posted. pauseHibernating and resumeHibernating remove pending messages and send
 * a new one, and onDestroy ends the loop.
 */
package com.pririvo.mvp.ui.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pririvo.mvp.model.entity.MessageEvent;
import com.pririvo.mvp.model.entity.TaskInfo;
import com.valrinor.filemanager.R;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class HibernatingFragment extends BaseFragment {
    /**
     * Hides the base class field; this one is set in onAttach and cleared in onDetach, and
     * onTaskStart treats null as a signal to skip its UI updates.
     */
    public Context mContext;

    public List<TaskInfo> taskInfoList;

    /**
     * Milliseconds between two apps; initData may raise it so the whole run fills the requested
     * time.
     */
    public long itemDelayTime = 300;
    public int mCurrent = 0;
    public int mTotalCount = 0;

    public ImageView mCleaningImg;
    public TextView mCleanAppTv;
    public TextView mCleanStateTv;
    public KillProgressHandler handler;
    public LottieAnimationView mCleaningLottie;
    public boolean isDestory;

    public ActivityManager activityManager;

    public HibernatingFragment() {
    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor, so taskInfoList
     * stays null and initData posts the close event.
     */
    public HibernatingFragment(List<TaskInfo> taskInfoList) {
        this.taskInfoList = taskInfoList;
    }

    public class KillProgressHandler extends Handler {
        private KillProgressHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("KillProgressHandler :: ", "handleMessage :: ");

            // Checking isDestory drops any message already being dispatched after onDestroy.
            if (!isDestory && msg.what == 1001) {
                // onTaskStart advances mCurrent, so each message moves to the next app.
                if (mCurrent < taskInfoList.size()) {
                    TaskInfo task = taskInfoList.get(mCurrent);
                    onTaskStart(task);
                    try {
                        Log.d("KillProgressHandler :: ", "killBackgroundProcesses :: " + task.getPackname());
                        // Any exception is printed and the loop goes on to the next app.
                        activityManager.killBackgroundProcesses(task.getPackname());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Falls back to 300 ms if the delay is non-positive.
                    if (itemDelayTime <= 0) {
                        itemDelayTime = 300;
                    }
                    sendEmptyMessageDelayed(1001, itemDelayTime);
                } else {
                    // Nothing is rescheduled here, so the loop ends after posting the close event.
                    EventBus.getDefault().post(new MessageEvent("关闭扫描结果fragment"));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @SuppressLint("WrongConstant")
    private void initData() {
        Bundle bundle = getArguments();
        // With no arguments or an empty list, the close event is posted and no handler is created.
        if (bundle == null) {
            EventBus.getDefault().post(new MessageEvent("关闭扫描结果fragment"));
            return;
        }

        // getLong yields 0 when "time" is absent, which keeps the 300 ms default.
        long time = bundle.getLong("time");
        if (taskInfoList == null || taskInfoList.size() <= 0) {
            EventBus.getDefault().post(new MessageEvent("关闭扫描结果fragment"));

            return;
        }

        // Stretches the delay to fill the requested time. With 5 apps, 5 * 300 = 1500 < 3000, so
        // the delay becomes 3000 / 5 = 600 ms. With time 1000 it stays at 300.
        if (taskInfoList.size() * itemDelayTime < time) {
            itemDelayTime = time / taskInfoList.size();
        }

        Log.d("xzq", "HibernatingFragment itemDelayTime=: " + itemDelayTime);
        mTotalCount = taskInfoList.size();
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Created on the thread running onCreateView, so the messages are handled on that thread's
        // looper.
        handler = new KillProgressHandler();
        handler.sendEmptyMessage(1001);
    }

    private void initView(View view) {
        View mTitleView = view.findViewById(R.id.iv_back);
        mTitleView.setVisibility(View.GONE);
        View mTitle = view.findViewById(R.id.tv_title);
        mTitle.setVisibility(View.GONE);
        mCleaningLottie = view.findViewById(R.id.lottie_animation_scan);
        // repeat forever
        mCleaningLottie.setRepeatCount(ValueAnimator.INFINITE);
        // The animation JSON and its images are loaded from assets under these names.
        mCleaningLottie.setImageAssetsFolder("clean_killprogress/");
        mCleaningLottie.setAnimation("clean_kill_app.json");
        mCleaningLottie.playAnimation();


        mCleaningImg = view.findViewById(R.id.cleaning_img);
        mCleanAppTv = view.findViewById(R.id.scaning_app_tv);
        mCleanStateTv = view.findViewById(R.id.scanning_state_tv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.float_clean_layout, container, false);
        initView(view);
        // Runs after initView because the first message is handled right away and onTaskStart
        // writes to the views bound there.
        initData();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;

        if (handler != null) {
            // Removes the pending step so that nothing runs after destruction.
            handler.removeMessages(1001);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    public void onTaskStart(TaskInfo taskInfo) {
        if (mContext == null) {
            return;
        }
        mCleaningImg.setImageDrawable(taskInfo.getIcon());
        mCleanAppTv.setText(String.format(mContext.getString(R.string.clean_hibernating_app), taskInfo.getName()));

        String totalCountStr;
        String currentStr;
        try {
            totalCountStr = String.format(Locale.getDefault(), "%d", mTotalCount);
            // Shows mCurrent before the increment below, so with 3 apps the counts read 0, 1 and 2
            // of 3.
            currentStr = String.format(Locale.getDefault(), "%d", mCurrent);


        } catch (Exception e) {
            // Falls back to plain digits if locale formatting throws.
            totalCountStr = String.valueOf(mTotalCount);
            currentStr = String.valueOf(mCurrent);

        }
        mCleanStateTv.setText(String.format(mContext.getString(R.string.clean_hibernating_state), currentStr, totalCountStr));
        mCurrent++;
    }

    /**
     * 暂停后台进程清理
     */
    public void pauseHibernating() {
        // mCurrent is kept, so a later resume carries on with the next app.
        if (handler != null) {
            handler.removeMessages(1001);
        }
    }


    /**
     * 恢复后台进程清理
     */
    public void resumeHibernating() {
        if (handler != null) {
            // Removing first leaves only one pending 1001 message, so the steps are not doubled.
            handler.removeMessages(1001);
            handler.sendEmptyMessage(1001);
        }
    }

}
