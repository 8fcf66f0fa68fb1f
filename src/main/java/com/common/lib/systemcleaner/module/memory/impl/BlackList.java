/*
 * A persistent list of package names kept by the inherited list cache. Its membership, add, remove
 * and listing calls are forwarded unchanged through the IList interface.
 */
package com.common.lib.systemcleaner.module.memory.impl;

import android.content.Context;

import com.common.lib.systemcleaner.module.memory.AbsListCache;
import com.common.lib.systemcleaner.module.memory.IList;

import java.util.List;

public class BlackList extends AbsListCache implements IList {

    public BlackList(Context context) {
        super(context);
    }

    @Override
    public String getTabName(Context context) {
        // Fixed name, distinct from the one WhiteList returns. Apart from this name, the two
        // classes differ only in WhiteList's empty-name check.
        return "__lib_systemclear_blacklist";
    }

    @Override
    public boolean existItem(String packageName) {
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
