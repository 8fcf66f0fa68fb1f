/*
 * Base activity that registers each instance with ActivityCollector from onCreate until onDestroy
 * and keeps itself in mContext. Subclasses add fragments through addFragment or pushFragment,
 * which either push the transaction onto the back stack or clear the stack first. They switch
 * between grid and list display by writing preferences through CommonUtils.AppUtils, which then
 * notifies Const.publisherChangeView. The preference helpers read mContext, so they need onCreate
 * to have run first.
 */
package com.valrinor.filemanager.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.utils.CommonUtils;

import butterknife.Unbinder;

import com.pririvo.app.collector.ActivityCollector;
import com.valrinor.filemanager.filemanager.Const;

import debug.log.AppLogger;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate assigns this; getAppContext and the view-type preferences read it.
     */
    public Context mContext;
    
    public Unbinder unbinder;

    
    /**
     * Pops back to the oldest entry inclusively, so every entry is removed; with an empty stack it
     * does nothing. The pop is queued ahead of the caller's own commit, so the new fragment is not
     * popped with the rest.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void addFragment(int layoutId, Fragment fragment, boolean addToBackStack) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction tr = fragmentManager.beginTransaction();
            tr.add(layoutId, fragment);
            // A non-stacked add also clears earlier entries, so the new fragment starts a fresh
            // history.
            if (addToBackStack) tr.addToBackStack(null);
            else clearBackStack();
            tr.commit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void changeViewType(boolean isGridView) {
        // Stores the chosen mode under GRID_VIEW and its opposite under KEY_CHANGE_VIEW, then
        // notifies observers. For example, true gives GRID_VIEW=true and KEY_CHANGE_VIEW=false.
        CommonUtils.AppUtils.put(getAppContext(), "GRID_VIEW", isGridView);
        CommonUtils.AppUtils.put(mContext, "KEY_CHANGE_VIEW", !isGridView);
        Const.publisherChangeView.notifyObserver();
    }

    public Context getAppContext() {
        return mContext;
    }

    public boolean isGridView() {
        // Defaults to grid when nothing has been stored yet.
        return CommonUtils.AppUtils.get(getAppContext(), "GRID_VIEW", true);
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registration here is balanced by removeActivity in onDestroy.
        ActivityCollector.addActivity(this, getClass());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void pushFragment(int layoutId, Fragment fragment, String fragmentTag, boolean addToBackStack) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction tr = fragmentManager.beginTransaction();
            // Same as addFragment but tags the fragment, so it can be found later by fragmentTag.
            tr.add(layoutId, fragment, fragmentTag);
            if (addToBackStack) tr.addToBackStack(null);
            else clearBackStack();
            tr.commit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Starts the given BaseActivity subclass with an explicit intent and no extras.
     */
    public void startActivity(Class<? extends BaseActivity> activity) {
        startActivity(new Intent(this, activity));
    }

}
