/*
 * Single hook that returns the next batch of file entries for paged loading.
 */
package com.valrinor.filemanager.ui.base.v2;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

public interface LoadMoreModule {
    List<FileInfo> commandLoadMore();
}
