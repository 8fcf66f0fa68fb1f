/*
 * Result subtype holding a list of AppLegit entries; the getter and setter pass the same list
 * reference, with no copying.
 */
package com.zalrovex.cloudscan;

import com.zalrovex.data.AppLegit;
import com.zalrovex.data.Result;

import java.util.List;

public class LegitResult extends Result {

    public List<AppLegit> appLegitList;

    public List<AppLegit> getAppLegitList() {
        return appLegitList;
    }

    public void setAppLegitList(List<AppLegit> appLegitList) {
        this.appLegitList = appLegitList;
    }

}
