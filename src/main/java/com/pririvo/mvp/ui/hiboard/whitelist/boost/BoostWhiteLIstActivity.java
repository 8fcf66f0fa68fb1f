/*
 * Screen listing installed apps, each with a switch for the boost whitelist. onCreate builds the
 * views and presenter, then asks the presenter to load apps in the background. The presenter hands
 * the list back through onAppsLoaded on the main thread via a post on providView's view. The
 * adapter shares mAppInfoList, so rows appear by filling that list in place and notifying. On
 * finish the current whitelist size goes back to the caller as the "count" extra.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.boost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.model.entity.AppInfo;
import com.pririvo.mvp.ui.activity.BaseActivity;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class BoostWhiteLIstActivity extends BaseActivity implements BoostWhiteListContract.UI {

    public RecyclerView mRecycleView;
    public BoostWhiteListAdapter mAdapter;
    public BoostWhiteListPresenter mPresenter ;
    /**
     * Shared by reference with the adapter, so it must be changed in place, never replaced.
     */
    public List<AppInfo> mAppInfoList = new ArrayList<>();
    public TextView mTitleTv;
    public ProgressBar mProgressBar;

    private void initData() {
        mPresenter.loadAllApps();
    }

    private void initView() {
        // The presenter must exist before the adapter, which keeps it to read and change the
        // whitelist, and before initData calls it.
        mPresenter = new BoostWhiteListPresenter(this,this);
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        mTitleTv.setText(getString(R.string.setting_boost_whitelist));
        mRecycleView = (RecyclerView) findViewById(R.id.boost_whitelist_rv);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mAdapter = new BoostWhiteListAdapter(mAppInfoList, mPresenter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.addItemDecoration(new BoostListDecoration(this));
        mRecycleView.setAdapter(mAdapter);
    }

    public static void launch(Activity activity){
        Intent intent = new Intent(activity,BoostWhiteLIstActivity.class);
        // Request code 1002 is what the calling activity must match in onActivityResult to read
        // the count.
        activity.startActivityForResult(intent,1002);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_whitelist);
        initView();
        initData();
    }

    @Override
    public View providView() {
        return mRecycleView;
    }

    @Override
    public void onAppsLoaded(List<AppInfo> appInfoList) {
        mProgressBar.setVisibility(View.GONE);
        // Appends rather than replaces, so a second load would duplicate rows; onCreate triggers
        // only one.
        mAppInfoList.addAll(appInfoList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Counts the presenter's in-memory list, which already holds every change made with the
        // switches.
        intent.putExtra("count",mPresenter.getWhiteListPkgs().size());
        setResult(RESULT_OK,intent);
        super.finish();
    }
}
