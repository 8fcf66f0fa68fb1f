/*
 * Receives either the downloaded file or the exception that stopped the download.
 */
package com.valrinor.filemanager.controller;

import java.io.File;

public interface DownloadFileCallBack {
    void onDownloadComplete(File fileDownload);
    void onError(Exception ex);
}
