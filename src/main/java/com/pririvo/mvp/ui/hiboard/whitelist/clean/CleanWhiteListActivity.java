/*
 * Screen listing the apps on the clean whitelist, each with a remove button, plus a remove-all
 * link and a button that opens WhiteListGuideActivity. The presenter reads the stored package set
 * in the background and returns labelled entries through onWhitelistLoaded. For single removals
 * and remove-all, this class updates listBeanList and the visible layouts, while the presenter
 * rewrites storage. finish reports how many entries remain as the "count" extra.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.clean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.activity.BaseActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.WhiteListGuideActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.boost.BoostListDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class CleanWhiteListActivity extends BaseActivity implements CleanWhiteListContract.UI {

    public RecyclerView mRecycleView;
    public TextView mRemoveAllTv;
    public TextView mTitleTv ;
    public ImageView mGuideImg ;
    public ProgressBar mProgressBar;
    public View mBottomShadow;
    public ConstraintLayout mEmptyLayout;
    public RelativeLayout mRemoveAllLayout;
    public CleanWhiteListPresenter mPresenter;
    public CleanWhiteListAdapter whiteListAdapter ;
    /**
     * Backing list shared by reference with the adapter; every change here is followed by a notify
     * call.
     */
    public List<CleanWhiteListBean> listBeanList = new ArrayList<>();



    private void initData() {
        // The presenter posts results through providView, so initView must set mRecycleView first.
        // The post runs only after onCreate returns, by which time whiteListAdapter exists.
        mPresenter = new CleanWhiteListPresenter(this, this);
        mPresenter.loadCleanWhiteApps();
        whiteListAdapter = new CleanWhiteListAdapter(listBeanList,mPresenter);
        // Registers the remove button so that taps on it reach the item-child listener set below,
        // which passes the row position to onCleanWhiteListActivity.
        whiteListAdapter.addChildClickViewIds(R.id.tv_item_whitelist_remove);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setAdapter(whiteListAdapter);
        whiteListAdapter.setOnItemChildClickListener((BaseQuickAdapter<?, ?> adapter, View view, int position) -> onCleanWhiteListActivity(adapter, view, position));
    }


    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        mBottomShadow = findViewById(R.id.divider_line_bottom_shadow);
        mEmptyLayout = (ConstraintLayout) findViewById(R.id.empty_layout);
        mGuideImg = (ImageView) findViewById(R.id.img_menu);
        mGuideImg.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mGuideImg.setImageResource(R.mipmap.ic_whitelist_info);
        mGuideImg.setOnClickListener(v -> WhiteListGuideActivity.launch(CleanWhiteListActivity.this));
        mTitleTv.setText(getString(R.string.setting_clean_whitelist));
        mRecycleView = (RecyclerView) findViewById(R.id.clean_whitelist_rv);
        mRecycleView.addItemDecoration(new BoostListDecoration(this));
        mRemoveAllLayout = (RelativeLayout) findViewById(R.id.allapps_remove_layout);
        mRemoveAllTv = (TextView) findViewById(R.id.tv_remove_all);
        // Clears the screen first and then empties storage; the empty layout replaces the
        // remove-all bar right away.
        mRemoveAllTv.setOnClickListener(v -> {
            listBeanList.clear();
            mRemoveAllLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            whiteListAdapter.notifyDataSetChanged();
            mPresenter.removeAll();
        });
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, CleanWhiteListActivity.class);
        // Request code 1001 is what the caller must match in onActivityResult to read the count.
        activity.startActivityForResult(intent,1001);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_whitelist);
        initView();
        initData();
    }

    @Override
    public View providView() {
        return mRecycleView;
    }

    @Override
    public void onWhitelistLoaded(List<CleanWhiteListBean> list) {
        mProgressBar.setVisibility(View.GONE);
        // The remove-all bar and shadow appear only when there is at least one entry; an empty or
        // null list shows the empty layout instead.
        if (list != null && list.size() > 0){
            listBeanList.addAll(list);
            mBottomShadow.setVisibility(View.VISIBLE);
            mRemoveAllLayout.setVisibility(View.VISIBLE);
            whiteListAdapter.notifyDataSetChanged();
        }else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Counts the displayed entries, so packages skipped at load because they are no longer
        // installed are left out, even though they may still be stored.
        intent.putExtra("count",listBeanList.size());
        setResult(RESULT_OK,intent);
        super.finish();
    }

    public void onCleanWhiteListActivity(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Guards against a stale position, such as a tap that arrives after remove-all has emptied
        // the list.
        if (position < listBeanList.size()){
            // The bean goes to the presenter before it leaves the list, because the presenter
            // needs its package name. Example: with three entries, tapping position 1 leaves two
            // and animates that row out; removing the last entry shows the empty layout.
            mPresenter.removeCheanWhiteApp(listBeanList.get(position));
            listBeanList.remove(position);
            if (listBeanList.size() == 0){
                mRemoveAllLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyItemRemoved(position);
        }
    }
}
