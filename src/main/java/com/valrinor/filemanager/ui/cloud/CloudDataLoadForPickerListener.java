/*
 * Callbacks for loading a cloud folder's file list for a picker: start, success with entries, or
 * failure.
 */
package com.valrinor.filemanager.ui.cloud;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

public interface CloudDataLoadForPickerListener {
    void successLoadData(String pathName, List<FileInfo> lstDir);
    void startLoadData(String pathName);
    void failLoadData(String pathName,String error);
}
