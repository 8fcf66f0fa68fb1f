/*
 * Extends the shared Result type with a settable list of UrlInfo records.
 */
package com.zalrovex.urlscan;

import com.zalrovex.data.Result;

import java.util.List;

public class UrlScanResult extends Result {
    /**
     * url信息列表
     */
    public List<UrlInfo> list;

    public List<UrlInfo> getList() {
        return list;
    }

    public void setList(List<UrlInfo> list) {
        this.list = list;
    }
}
