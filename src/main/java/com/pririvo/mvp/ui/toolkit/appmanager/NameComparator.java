/*
 * Orders PkgModels by app name, ignoring case by lowercasing both names, so "apple" sorts before
 * "Banana".
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import com.pririvo.mvp.model.PkgModel;

import java.util.Comparator;

public class NameComparator implements Comparator<PkgModel> {

    public NameComparator() {

    }
    

    @Override
    public int compare(PkgModel lhs, PkgModel rhs) {
        return lhs.getAppName().toLowerCase().compareTo(rhs.getAppName().toLowerCase());
    }
}
