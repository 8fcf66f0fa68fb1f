package com.pririvo.mvp.ui.adapter;

import androidx.fragment.app.Fragment;

import b.o.a.i_2;
import b.o.a.p;

import java.util.List;

public class MainTopAdapter extends p {

    public List<Fragment> data;

    public MainTopAdapter(i_2 fm, List<Fragment> data) {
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
        // A null list counts as zero pages, which matches the null that getItem returns in that
        // case.
        return this.data == null ? 0 : this.data.size();
    }


}
