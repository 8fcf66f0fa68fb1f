package com.valrinor.filemanager.ui.main.internals;

import android.content.Context;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the file list for the internal-storage presenter and reloads it for a given folder path
 * through Utils.getAllFileAndFolder.
 */
public class InternalModel {
    public List<FileInfo> listFileInternal;
    public Context mContext;

    public InternalModel(Context context) {
        this.mContext = context;
    }

    public List<FileInfo> getListFiles() {
        if (listFileInternal == null)
            listFileInternal = new ArrayList<>();
        return listFileInternal;
    }

    /**
     * Replaces the list reference rather than refilling it, so anyone holding the earlier list
     * keeps the old contents.
     */
    public List<FileInfo> queryFileInternal(String path) {
        listFileInternal = Utils.getAllFileAndFolder(mContext, path);
        return listFileInternal;
    }
}
