/*
 * Matches package names against a fixed set of prefixes: two constant prefixes plus the running
 * app's own package name, all added in the constructor. The set cannot be changed through IList,
 * because addItem and removeItem report false without touching it.
 */
package com.common.lib.systemcleaner.module.memory.impl;

import android.content.Context;
import android.text.TextUtils;

import com.common.lib.systemcleaner.module.memory.IList;

import java.util.ArrayList;
import java.util.List;

public class IgnoreList implements IList {

    public String COM_AMBER = "com.amber";
    public String MOBI_INFOLIFE = "mobi.infolife";
    public List<String> mRoules = null;

    public IgnoreList(Context context) {
        mRoules = new ArrayList<String>();
        mRoules.add(COM_AMBER);
        mRoules.add(MOBI_INFOLIFE);
        mRoules.add(context.getPackageName());
    }

    @Override
    public List<String> getAllItems() {
        return null;
    }

    @Override
    public boolean existItem(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        for (String pn : mRoules) {
            // Uses startsWith, not equality, so a prefix "a.b" also matches "a.bc" and "a.b.c".
            // Empty prefixes are skipped because every name starts with the empty string.
            if (!TextUtils.isEmpty(pn) && packageName.startsWith(pn)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean addItem(String packageName) {
        return false;
    }

    @Override
    public boolean removeItem(String packageName) {
        return false;
    }

}
