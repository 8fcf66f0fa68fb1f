/*
 * Holds the two file lists passed from the caller to SearchActivity in one shared instance,
 * created on first request. putListFileCache stores the given list references and the activity
 * reads them in onCreate. clearCacheSearch sets both to null on destroy, so readers must handle
 * null.
 */
package com.valrinor.filemanager.ui.search;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchCache {
    public static SearchCache instances;
    public List<FileInfo> listAllFiles = new ArrayList<>();
    public List<FileInfo> listInstanceFiles = new ArrayList<>();

    public static SearchCache getInstances() {
        if (instances == null) {
            instances = new SearchCache();
        }
        return instances;
    }

    public void putListFileCache(List<FileInfo> listAllFilesCache, List<FileInfo> listInstanceCache) {
        this.listAllFiles = listAllFilesCache;
        this.listInstanceFiles = listInstanceCache;
    }

    public List<FileInfo> getListAllFiles() {
        return listAllFiles;
    }

    public List<FileInfo> getListInstanceFiles() {
        return listInstanceFiles;
    }

    public void clearCacheSearch() {
        listAllFiles = null;
        listInstanceFiles = null;
    }
}
