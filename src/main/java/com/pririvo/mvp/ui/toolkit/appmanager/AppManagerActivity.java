/*
 * Lists installed user apps and lets the user select and uninstall them. onCreate registers with
 * EventBus, builds views and creates the presenter, which loads apps in the background and calls
 * appsLoaded to build the adapter. Taps toggle entries in selectedPkgs, and the uninstall button
 * starts the system uninstall screen for each app, each under its own request code.
 * onActivityResult ends a row's in-progress state, while AppUninstallEvent removes the app from
 * both lists and shows one success toast when the last selected app goes.
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.app.event.AppUninstallEvent;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.model.PkgModel;
import com.pririvo.mvp.ui.activity.BaseActivity;
import com.pririvo.mvp.ui.hiboard.utils.ToastUtils;
import com.valrinor.filemanager.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @描述 软件管理
 */

public class AppManagerActivity extends BaseActivity implements AppManagerContract.View {

    public RecyclerView mAppManagerRv;
    public AppmanagerAdapter mAdapter;
    public ConstraintLayout mEmptyLayout;
    public List<PkgModel> pkgModels;
    public AppManagerPresenter mPresenter;
    public ProgressBar mProgressBar;
    public TextView mUninstallTv;
    /**
     * Request code of the last selected app when uninstall was pressed; -1 means nothing pending
     * and matches none of the presenter's codes, which start at 0.
     */
    public long lastRequestCode = -1;
    /**
     * Apps the user has ticked, in tap order; the item click handler keeps this in step with each
     * PkgModel's selected flag.
     */
    public List<PkgModel> selectedPkgs = new ArrayList<>();

    private void initView() {
        mAppManagerRv = findViewById(R.id.appmanager_rv);
        mEmptyLayout = findViewById(R.id.appmanger_empty_layout);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProgressBar = findViewById(R.id.appmanager_progress);
        mUninstallTv = findViewById(R.id.tv_uninstall_action);
        mUninstallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CleanToolUtils.isListAvailable(selectedPkgs)) {
                    TrackEvent.sendSensitivityEvent(AppManagerActivity.this, "uninstall_click");
                    // A single app goes straight to the system uninstall screen; several first go
                    // through the confirm dialog.
                    if (selectedPkgs.size() == 1) {
                        mPresenter.uninstallApps(selectedPkgs);
                    } else {

                        mPresenter.showConfimDialog(selectedPkgs);
                    }
                    // Recorded even before the dialog is confirmed; onEvent shows the success
                    // toast only when the app with this code is removed, so one toast covers the
                    // batch.
                    PkgModel last = selectedPkgs.get(selectedPkgs.size() - 1);
                    if (last != null) {
                        lastRequestCode = last.getRequestCode();
                    }
                }
            }
        });

    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AppManagerActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmanager);
        // Registered before loading so uninstall events reach onEvent; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        loadData();
        TrackEvent.sendSensitivityEvent(this, "app_manager_pv");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        mPresenter = new AppManagerPresenter(this, this);
        mPresenter.loadAllApps();
    }

    @Override
    public void appsLoaded(List<PkgModel> pkgModels) {
        // Stored even when empty, so onActivityResult and onEvent work on the same list handed to
        // the adapter.
        this.pkgModels = pkgModels;
        if (!CleanToolUtils.isListAvailable(pkgModels)) {
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mAdapter = new AppmanagerAdapter(this.pkgModels);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                PkgModel model = pkgModels.get(position);
                // Selection flips on each tap, and the contains checks keep selectedPkgs free of
                // duplicates; tapping one row twice adds it then removes it, returning the button
                // to its unselected background.
                model.setSelected(!model.isSelected());
                if (model.isSelected()) {
                    if (!selectedPkgs.contains(model)) {
                        selectedPkgs.add(model);
                    }
                } else {
                    if (selectedPkgs.contains(model)) {
                        selectedPkgs.remove(model);
                    }
                }
                mAdapter.notifyItemChanged(position);
                if (selectedPkgs.size() == 0) {

                    mUninstallTv.setBackgroundResource(R.drawable.bg_txt_shape_unselected);
                } else {
                    mUninstallTv.setBackgroundResource(R.drawable.bg_finish_txt_shape);
                }
            }
        });
        mAppManagerRv.setLayoutManager(new LinearLayoutManager(this));
        mAppManagerRv.addItemDecoration(new AppManagerItemDecoration(this));
        mAppManagerRv.setAdapter(mAdapter);
        mUninstallTv.setVisibility(View.VISIBLE);
    }


    @Override
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any return carrying a matching request code ends that
        // row's spinner, while removing the row waits for AppUninstallEvent.
        if (CleanToolUtils.isListAvailable(pkgModels)) {
            for (int i = pkgModels.size() - 1; i >= 0; i--) {
                PkgModel model = pkgModels.get(i);
                if (model.getRequestCode() == requestCode) {
                    model.setDeleting(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onEvent(AppUninstallEvent appUninstallEvent) {
        // An event can arrive before appsLoaded has stored the list.
        if (pkgModels == null) {
            return;
        }
        // Only the first match from the end is removed; notifyData then redraws the list.
        for (int i = pkgModels.size() - 1; i >= 0; i--) {
            if (pkgModels.get(i).getPkgName().equals(appUninstallEvent.pkgName)) {
                pkgModels.remove(i);
                break;
            }
        }
        notifyData();
        for (int i = selectedPkgs.size() - 1; i >= 0; i--) {
            PkgModel model = selectedPkgs.get(i);
            if (model.getPkgName().equals(appUninstallEvent.pkgName)) {
                // The toast fires only for the app whose request code was recorded at the click,
                // and setUninstallSuccess resets lastRequestCode to -1.
                if (model.getRequestCode() == lastRequestCode) {
                    setUninstallSuccess();
                }
                selectedPkgs.remove(i);

            }
        }
        // An empty app list shows the empty layout; otherwise an emptied selection restores the
        // unselected button background.
        if (!CleanToolUtils.isListAvailable(pkgModels)) {
            mEmptyLayout.setVisibility(View.VISIBLE);

        } else if (!CleanToolUtils.isListAvailable(selectedPkgs)) {

            mUninstallTv.setBackgroundResource(R.drawable.bg_txt_shape_unselected);
        }

    }

    private void setUninstallSuccess() {
        ToastUtils.show(getString(R.string.uninstall_success));
        TrackEvent.sendSensitivityEvent(AppManagerActivity.this, "unistall_success");
        lastRequestCode = -1;
    }
}
