/*
 * The whitelist counterpart of BlackList: package names kept by the inherited list cache and
 * exposed through IList. It differs only in its name and in answering false for a null or empty
 * package name before asking the cache.
 */
package com.common.lib.systemcleaner.module.memory.impl;

import android.content.Context;
import android.text.TextUtils;

import com.common.lib.systemcleaner.module.memory.AbsListCache;
import com.common.lib.systemcleaner.module.memory.IList;

import java.util.List;

public class WhiteList extends AbsListCache implements IList {

    public WhiteList(Context context) {
        super(context);
    }

    @Override
    public String getTabName(Context context) {
        return "__lib_systemclear_whitelist";
    }

    @Override
    public boolean existItem(String packageName) {
        // Rejects null or empty input without asking the cache, whereas BlackList passes such
        // names straight to exist.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return exist(packageName);
    }

    @Override
    public boolean addItem(String packageName) {
        return add(packageName);
    }

    @Override
    public boolean removeItem(String packageName) {
        return remove(packageName);
    }

    @Override
    public List<String> getAllItems() {
        return getItems();
    }

}
