/*
 * Result subtype holding a list of AppInfo entries, read and replaced through getList and setList
 * as the same reference.
 */
package com.zalrovex.cloudscan;

import com.zalrovex.data.AppInfo;
import com.zalrovex.data.Result;

import java.util.List;

public class ScanResult extends Result {
  public List<AppInfo> appInfoList;

    public List<AppInfo> getList() {
        return appInfoList;
    }

    public void setList(List<AppInfo> list) {
        this.appInfoList = list;
    }
}
