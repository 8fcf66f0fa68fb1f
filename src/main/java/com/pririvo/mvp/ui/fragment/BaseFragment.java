/*
 * Base for the app's fragments: onCreate marks the fragment as created and keeps the host activity
 * as mContext, isAlive hands its check to CleanToolUtils, and page names default to the simple
 * class name.
 */
package com.pririvo.mvp.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pririvo.app.utils.CleanToolUtils;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    public boolean isCreated = false;
    public Context mContext;

    public boolean isAlive() {
        return CleanToolUtils.isValidateFragment(BaseFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        mContext = getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The name this page goes by (its class name unless a page says otherwise).
     */
    public String getCurrentFragmentName() {
        // Subclasses override this to report a fixed name; this default changes whenever the class
        // is renamed.
        return getClass().getSimpleName();
    }


}
