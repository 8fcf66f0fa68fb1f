/*
 * Feeds a FragmentPagerAdapter from a caller-owned fragment list; the pager asks getCount for the
 * page total and getItem per position, and a null list gives zero pages.
 */
package com.pririvo.mvp.ui.adapter;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainTopAdapter extends FragmentPagerAdapter {

    public List<Fragment> data;

    public MainTopAdapter(FragmentManager fm, List<Fragment> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        if (data == null) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public int getCount() {
        return this.data == null ? 0 : this.data.size();
    }


}
