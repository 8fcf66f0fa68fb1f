/*
 * Shows the apps found by a scan as a checkable list for one of three modes (battery saver, boost
 * or CPU cooler) and starts cleaning the checked ones. The host creates it through newInstance,
 * which stores the mode and a source label in the arguments. The host must hand over the task list
 * with setTaskInfoItems before onCreateView, because the view reads items once to hide the top tip
 * and gives that same list reference to the adapter. Checked state lives on each TaskInfo, so the
 * select-all box, the row checkboxes, the selection counters and startClean all read and write the
 * same objects. The bottom button calls startClean, which sends analytics, then either posts a
 * close message when nothing is checked or posts CleanStartEvent and passes the checked tasks to
 * CleanerManager.
 */
package com.pririvo.mvp.ui.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.app.event.CleanStartEvent;
import com.pririvo.cleaner.CleanerManager;
import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.model.entity.MessageEvent;
import com.pririvo.mvp.model.entity.TaskInfo;
import com.pririvo.mvp.ui.adapter.ScanResultItemDecoration;
import com.pririvo.mvp.ui.view.ScanResultBatteryView;
import com.valrinor.filemanager.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ScanResultFragment extends BaseFragment {

    /**
     * Argument key for the mode. The three constants below are the only modes this class gives
     * titles and texts for; any other value leaves the layout's default texts and a null title.
     */
    public static final String TYPE = "type";
    public static final int BATTERY_SAVER = 2;
    public static final int BOOST = 3;
    public static final int CPU_COOLER = 4;
    public int type;
    public String title;
    /**
     * Set by setTaskInfoItems. The adapter holds the same list reference, so assigning a new list
     * after onCreateView does not reach the adapter.
     */
    public List<TaskInfo> items;
    public ConstraintLayout mTopTipLayout;
    public ValueAnimator valueAnimator;
    public TextView firstCardText;

    public TextView titleText1;

    public TextView titleText2;

    public TextView btnBottom;

    public LinearLayout warningLayout;

    public ConstraintLayout titleConstraintLayout;

    public RelativeLayout batteryLottieLayout;

    public ScanResultBatteryView batteryView;

    public RecyclerView recyclerView;

    public String comeFrom;

    /**
     * Passes the mode and source through the arguments bundle, which the framework keeps when it
     * recreates the fragment; onCreate reads them back, and without arguments type stays 0.
     */
    public static ScanResultFragment newInstance(int type, String from) {
        ScanResultFragment fragment = new ScanResultFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True only when the list has at least one task and every task is recommended to stay awake;
     * null or empty gives false.
     */
    private boolean isAllRecommed(List<TaskInfo> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (TaskInfo task : list) {
            if (!task.isRecommAwake()) {
                return false;
            }
        }
        return true;
    }

    public void sortList(List<TaskInfo> list) {
    }

    /**
     * Orders tasks by ascending type; for example, types 2 and 4 give -2, so the type 2 task sorts
     * first.
     */
    public static int compareByType(TaskInfo t1, TaskInfo t2) {
        return t1.getType() - t2.getType();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE);
            comeFrom = getArguments().getString("from");
        }
    }

    @Override
    public String getCurrentFragmentName() {
        return ScanResultFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (type == CPU_COOLER) {
            title = getString(R.string.hiboard_out_item_cpu);
        } else if (type == BOOST) {
            title = getString(R.string.custom_screen_boost);
        } else if (type == BATTERY_SAVER) {
            title = getString(R.string.hiboard_out_item_battery);
        }

        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        firstCardText = view.findViewById(R.id.tv_battery_draining_apps);
        titleText1 = view.findViewById(R.id.tv);
        titleText2 = view.findViewById(R.id.tv_battery_time);
        warningLayout = view.findViewById(R.id.ll_warning);
        titleConstraintLayout = view.findViewById(R.id.cl_batterytime_title);
        batteryLottieLayout = view.findViewById(R.id.rl_battery_lottie_layout);
        batteryView = view.findViewById(R.id.scan_result_view);
        btnBottom = view.findViewById(R.id.btn_extend_battery_life);
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClean();
            }
        });

        CheckBox checkAll = view.findViewById(R.id.checkbox_all);
        recyclerView = view.findViewById(R.id.rv_apps);
        mTopTipLayout = view.findViewById(R.id.top_tip_layout);
        // The top tip is hidden only when every item is recommended-awake; with null or empty
        // items it stays visible.
        if (isAllRecommed(items)) {
            mTopTipLayout.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //ItemDecor
        ScanResultItemDecoration itemDecoration = new ScanResultItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        TaskInfoAdapter taskInfoAdapter = new TaskInfoAdapter(items);
        recyclerView.setAdapter(taskInfoAdapter);

        // Select-all changes the button background first, even for an empty list. It then sets the
        // checked flag of every task that is not recommended-awake to match the box, while
        // recommended-awake tasks keep their own flag. notifyDataSetChanged rebinds the rows so
        // their checkboxes show the new flags; clickability is updated only when there are items.
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnBottom.setBackground(getContext().getResources().getDrawable(R.drawable.bg_finish_txt_shape));
                } else {
                    btnBottom.setBackgroundColor(getContext().getResources().getColor(R.color.btn_not_pressed));
                }
                if (items == null || items.size() == 0) {
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).isRecommAwake()) {
                        if (isChecked) {
                            items.get(i).setChecked(true);
                        } else {
                            items.get(i).setChecked(false);
                        }
                    }
                }
                btnBottom.setClickable(isChecked);
                taskInfoAdapter.notifyDataSetChanged();
            }
        });

        // Battery saver keeps the layout's own button text; boost and CPU cooler replace it.
        if (type == BATTERY_SAVER) {
            warningLayout.setVisibility(View.GONE);
            titleText1.setText(R.string.save_clean_des);
            firstCardText.setText(R.string.save_clean_title);
        } else if (type == BOOST) {
            warningLayout.setVisibility(View.GONE);
            titleText1.setText(R.string.boost_clean_tip);
            firstCardText.setText(R.string.boost_running_title);
            btnBottom.setText(R.string.boost);
        } else if (type == CPU_COOLER) {
            warningLayout.setVisibility(View.GONE);
            titleText1.setText(R.string.to_further_optimize_your_cpu);
            firstCardText.setText(R.string.cpu_heating_apps);
            btnBottom.setText(R.string.cool_now);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a still-running animator when the view goes away, so its updates do not run
        // against views that are no longer shown.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
    }


    /**
     * Inner, non-static class, so each row's checkbox listener can reach the fragment's
     * updateActionBtn.
     */
    public class TaskInfoAdapter extends RecyclerView.Adapter<TaskInfoAdapter.ViewHolder> {
        public List<TaskInfo> items;

        public TaskInfoAdapter(List<TaskInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            if (items == null) return 0;
            return items.size();
        }

        public boolean isAllRecommed() {
            if (items == null || items.size() == 0) {
                return false;
            }
            for (TaskInfo task : items) {
                if (!task.isRecommAwake()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns false for an index at or past the end instead of throwing.
         */
        public boolean isFirstRecommon(int index) {
            if (index < items.size()) {
                return items.get(index).isFirstRecommon();
            }
            return false;
        }

        @Override
        public void onBindViewHolder(@NonNull TaskInfoAdapter.ViewHolder holder, int position) {
            TaskInfo taskInfo = items.get(position);
            holder.icon.setImageDrawable(taskInfo.getIcon());
            holder.name.setText(taskInfo.getName());

            // The new listener is set before setChecked on purpose: on a recycled row, the old
            // listener would otherwise fire for the previous task and write this row's state into
            // it. With the order here, setChecked triggers the new listener, which writes the
            // task's own flag back unchanged and refreshes the button.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    taskInfo.setChecked(isChecked);
                    updateActionBtn();
                }
            });

            if (taskInfo.isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_result, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView icon;
            public TextView name;
            public CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_item_app_icon);
                name = itemView.findViewById(R.id.tv_item_app_name);
                checkBox = itemView.findViewById(R.id.checkbox_item_app_scan_result);
            }
        }
    }

    private void checkoutIsBatteryIn10min(@Nullable List<TaskInfo> list, int firstRecommonindex) {
        this.items = list;
    }

    /**
     * With more than 3 tasks the list is shuffled in place, so the caller's list order changes
     * too; shorter lists keep their order. If shuffling throws, for example on a list that cannot
     * be modified, the list is stored unshuffled.
     */
    public void setTaskInfoItems(List<TaskInfo> list, int firstRecommonIndex) {
        try {
            if (list.size() > 3) {
                Collections.shuffle(list);
                checkoutIsBatteryIn10min(list, firstRecommonIndex);
            } else {
                this.items = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            checkoutIsBatteryIn10min(list, firstRecommonIndex);
        }
        sortList(list);
        int k = 0;
        // Pre-checks tasks that are not recommended-awake only at positions 0 to 29 after the
        // shuffle; recommended-awake tasks and later positions start unchecked. For example, with
        // 35 tasks of which none are recommended, positions 30 to 34 start unchecked, and which
        // apps land there varies per call.
        for (int i = 0; i < list.size(); i++) {
            TaskInfo task = list.get(i);
            if (i <= 29 && !task.isRecommAwake()) {
                task.setChecked(true);
            } else {
                task.setChecked(false);
            }
            // only the first recommended-awake task is flagged
            if (task.isRecommAwake() && k == 0) {
                task.setFirstRecommon(true);
                k = 1;
            }
        }
    }

    /**
     * Needs the view and a context, since it uses btnBottom and getContext, so it should only run
     * after onCreateView, as the row listeners do. One checked task is enough to enable the
     * button.
     */
    public void updateActionBtn() {
        int chooseSize = getSelectedCount();
        if (chooseSize > 0) {
            btnBottom.setClickable(true);
            btnBottom.setBackground(getContext().getResources().getDrawable(R.drawable.bg_finish_txt_shape));
        } else {
            btnBottom.setClickable(false);
            btnBottom.setBackgroundColor(getContext().getResources().getColor(R.color.btn_not_pressed));
        }
    }

    /**
     * Counts all checked tasks, including recommended-awake ones checked through their own row;
     * null items give 0.
     */
    public int getSelectedCount() {
        int m = 0;
        if (items == null) return 0;
        for (TaskInfo task : items) {
            if (task.isChecked()) {
                m++;
            }
        }
        return m;
    }

    /**
     * Collects checked tasks in list order into a new list; it never returns null and is empty
     * when items is null or empty.
     */
    public List<TaskInfo> getSelectedTasks() {
        final List<TaskInfo> selectedTasks = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (TaskInfo taskInfo : items) {
                if (taskInfo.isChecked()) {
                    selectedTasks.add(taskInfo);
                }
            }
        }
        return selectedTasks;
    }

    /**
     * Sends per-mode analytics: the new-event map always carries an empty from value, while the
     * second sensitivity event carries comeFrom. Boost sends no plain confirm_click sensitivity
     * event.
     */
    public void startClean() {
        if (type == BATTERY_SAVER) {
            HashMap<String, String> mapPram = new HashMap<>();
            mapPram.put("from", "");
            TrackEvent.sendNewEvent(mContext, "saver_confirm_click", mapPram);
            TrackEvent.sendNewEvent(mContext, "saver_saving_pv", mapPram);
            TrackEvent.sendSensitivityEvent(getContext(),"saver_confirm_click");
            TrackEvent.sendSensitivityEvent(getContext(), "saver_confirm_click2", "from",comeFrom);
        } else if (type == CPU_COOLER) {
            HashMap<String, String> mapPram = new HashMap<>();
            mapPram.put("from", "");
            TrackEvent.sendNewEvent(mContext, "cooler_confirm_click", mapPram);
            TrackEvent.sendNewEvent(mContext, "cooler_cooling_pv", mapPram);
            TrackEvent.sendSensitivityEvent(getContext(),"cooler_confirm_click");
            TrackEvent.sendSensitivityEvent(getContext(), "cooler_confirm_click2", "from",comeFrom);
        } else if (type == BOOST) {
            HashMap<String, String> mapPram = new HashMap<>();
            mapPram.put("from", "");
            TrackEvent.sendNewEvent(mContext, "boost_confirm_click", mapPram);
            TrackEvent.sendNewEvent(mContext, "boost_boosting_pv", mapPram);
            TrackEvent.sendSensitivityEvent(getContext(), "boost_confirm_click2", "from",comeFrom);
        }

        List<TaskInfo> selectedTasks = getSelectedTasks();
        // With nothing checked, it posts a MessageEvent with fixed text and stops, so no
        // CleanStartEvent is sent.
        if (selectedTasks == null || selectedTasks.size() <= 0) {
            EventBus.getDefault().post(new MessageEvent("关闭扫描结果fragment"));
            return;
        }
        EventBus.getDefault().post(new CleanStartEvent());
        // The host activity must be a PermissionBaseActivity or this cast throws
        // ClassCastException. The selection is collected again here, giving a new list with the
        // same tasks.
        CleanerManager.getInstance().start((PermissionBaseActivity) getActivity(), getSelectedTasks(), type, comeFrom);
    }
}
