package com.valrinor.filemanager.ui.main.introduction;

import androidx.fragment.app.Fragment;

import b.o.a.i_2;
import b.o.a.r;

/**
 * Three intro pages. The count must match the arrays in IntroductionSDCardFragment and the
 * last-page index 2 in IntroductionSDCardView.
 */
public class IntroductionAdapter extends r {
    private static final int NUM_ITEMS = 3;

    public IntroductionAdapter(i_2 fm) {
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
