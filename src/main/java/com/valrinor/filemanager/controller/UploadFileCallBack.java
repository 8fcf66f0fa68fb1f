/*
 * Callback contract for uploads: a result string on completion, an exception on failure.
 */
package com.valrinor.filemanager.controller;

public interface UploadFileCallBack {
    void onUploadComplete(String result);

    void onError(Exception e);
}
