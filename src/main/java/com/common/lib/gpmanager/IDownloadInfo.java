/*
 * Supplies the source value that DownloadAppManager puts into the referrer.
 */
package com.common.lib.gpmanager;

/**
 * 下载所需要的信息
 */
public interface IDownloadInfo {
    String getSource();
}
