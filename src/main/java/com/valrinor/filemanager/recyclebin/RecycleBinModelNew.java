/*
 * Exposes the recycle bin as a file list model: the base model calls command to load data, which
 * rescans the bin on external storage through RecycleBinHelper and returns the decoded entries.
 * rootFolder supplies the entry that stands for the bin itself in navigation.
 */
package com.valrinor.filemanager.recyclebin;

import android.content.Context;
import android.os.Environment;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;

import java.util.List;

public class RecycleBinModelNew extends BaseFileModel {

    public RecycleBinHelper helper;

    public RecycleBinModelNew(Context context, LoadDataListener listener) {
        // Registers under the "recycler_bin" key, loads in the background and reports results to
        // the given listener.
        new BaseFileModel.FileModelBuilder(context, "recycler_bin")
                .addLoadDataListener(listener)
                .isLoadingInBackground(true)
                .buildTo(this);
        helper = new RecycleBinHelper(context);
    }

    @Override
    public List<FileInfo> command() {
        String recyclerBinPath = Environment.getExternalStorageDirectory() + "/.recyclebin_toh_2/";
        helper.queryFilesRecycleBin(recyclerBinPath);
        return helper.getListFilesRecycleBin();
    }

    /**
     * The path "root" is a label used for the bin root, not a file system location.
     */
    public static FileInfo rootFolder() {
        FileInfo rootFileInfo = new FileInfo();
        rootFileInfo.setPath("root");
        rootFileInfo.setName(DocumentsApplication.getAppContext().getString(R.string.lbl_recycle_bin));
        rootFileInfo.setType("recycler_bin");
        return rootFileInfo;
    }
}
