/*
 * Feeds the introduction ViewPager exactly three pages, each built by
 * IntroductionSDCardFragment.newInstance with its position 0, 1 or 2.
 */
package com.valrinor.filemanager.ui.main.introduction;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IntroductionAdapter extends FragmentPagerAdapter {
    private static final int NUM_ITEMS = 3;

    public IntroductionAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroductionSDCardFragment.newInstance(position);
    }
}
