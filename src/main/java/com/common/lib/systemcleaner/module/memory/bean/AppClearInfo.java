/*
 * Holds one app's cleanup target: a package name, its distinct process ids, a flag and a data
 * size. Processes can be added after construction through addPid, which keeps the pid list free of
 * duplicates just as the constructor does. clear kills by package name through ActivityManager,
 * while the equals overloads let a record match a package name, a pid, or another record with the
 * same package.
 */
package com.common.lib.systemcleaner.module.memory.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppClearInfo {

    public static final int FLAG_NORMAL = 0x0000;

    public static final int FLAG_WHITE = 0x0001;

    /**
     * Both the constructor and addPid skip a pid that is already present, so input {12, 12, 40} is
     * stored as [12, 40].
     */
    public List<Integer> mPids = new ArrayList<Integer>();

    public String mPackageName;

    public int mFlag;

    public Long dataSize;

    public AppClearInfo(String packageName, int[] pids, int flag, Long dataSize) {
        mPackageName = packageName;
        if (pids != null && pids.length > 0) {
            for (int i = 0; i < pids.length; i++) {
                if (!mPids.contains(pids[i])) {
                    mPids.add(pids[i]);
                }
            }
        }
        mFlag = flag;
        this.dataSize = dataSize;
    }

    public void addPid(int pid) {
        if (!mPids.contains(pid)) {
            mPids.add(pid);
        }
    }

    /**
     * Does nothing when either argument is null or the package name is null or empty. The stored
     * pids are not used here, because the kill is requested by package name.
     */
    public final void clear(Context context, ActivityManager activityManager) {
        if (context == null || activityManager == null) {
            return;
        }
        String packageName = mPackageName;
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        activityManager.killBackgroundProcesses(packageName);
    }

    public boolean equals(String packageName) {
        return TextUtils.equals(mPackageName, packageName);
    }

    public boolean equals(Integer pid) {
        return mPids.contains(pid);
    }

    /**
     * Chooses the comparison by the argument's type: a String compares package names, an Integer
     * checks pid membership, and another AppClearInfo compares package names. Anything else falls
     * back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) {
            return equals((String) o);
        }
        if (o instanceof Integer) {
            return equals((Integer) o);
        }
        if (o instanceof AppClearInfo) {
            return equals(((AppClearInfo) o).mPackageName);
        }
        return super.equals(o);
    }

    public Long getDataSize() {
        return dataSize;
    }

    public int getFlag() {
        return mFlag;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public List<Integer> getPids() {
        return mPids;
    }

    @Override
    public String toString() {
        return mPackageName;
    }

}
