/*
 * Operations for four scan families: the combined junk scan, a cache scan for chosen packages, a
 * big-file scan and a similar-picture scan. Each family is used in order: set its callback and any
 * option, such as the timeout or the size threshold, then start, then optionally cancel.
 */
package com.soldedor.task;

import java.util.ArrayList;

public interface Clean {

    void startScan();

    void timeout(int timeoutMillis);

    void cancel();

    void startBigFileScan();

    void setBigFileScanCallBack(
            BigFileScanCallBack bigFileScanCallBack);

    void cancelBigFileScan();

    void setBigFileThresholdValue(long size);


    void startCacheForOneScan(ArrayList<String> pkgName);

    void cancelCacheForOneScan();

    void setJunkScanCallback(
            JunkScanCallback junkScanCallback);

    void setCacheForOneScanCallBack(CacheSpecificCallback cacheForOneScanCallBack);


    void startSimilarScan();

    void setSimilarScanCallBack(SimilarScanCallBack callBack);

    void cancelSimilarScan();
}
