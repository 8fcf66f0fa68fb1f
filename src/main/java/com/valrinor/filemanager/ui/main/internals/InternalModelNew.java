/*
 * A file model that lists the internal storage root, plus static helpers that build folder entries
 * as FileInfo values. The constructor configures the base model through its builder with content
 * type "folder", background loading and the internal storage path as its data, then binds that
 * setup to this instance. command lists whatever path getData returns, so the listing follows the
 * model's current data. The helpers each return a new FileInfo whose path, name and type are set
 * from the storage location they describe.
 */
package com.valrinor.filemanager.ui.main.internals;

import android.content.Context;
import android.os.Environment;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;
import java.util.List;

public class InternalModelNew extends BaseFileModel {
    public InternalModelNew(Context context, LoadDataListener loadDataListener) {
        new FileModelBuilder(context, "folder")
                .addLoadDataListener(loadDataListener)
                .isLoadingInBackground(true)
                .data(Utils.getInternalPath())
                .buildTo(this);
    }

    /**
     * The name comes from the application context's string, so it follows the device language.
     */
    public static FileInfo rootFolder() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(Utils.getInternalPath());
        fileInfo.setName(DocumentsApplication.getAppContext().getString(R.string.txt_internal_storage));
        fileInfo.setType("folder");
        fileInfo.isDirectory = true;
        return fileInfo;
    }

    public static FileInfo folderSDCard(Context context) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(Utils.getPathSDCard(context));
        fileInfo.setName(context.getString(R.string.txt_sdcard));
        fileInfo.setType("folder");
        fileInfo.isDirectory = true;
        return fileInfo;
    }

    @Override
    public List<FileInfo> command() {
        return Utils.getAllFileAndFolder(context, getData());
    }

    public static FileInfo folderDownload() {
        // The name is the last segment of the public Downloads directory, not a localized string
        // as in rootFolder and folderSDCard.
        File pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(pathFile.getPath());
        fileInfo.setName(pathFile.getName());
        fileInfo.setType("folder");
        fileInfo.isDirectory = true;
        return fileInfo;
    }

    /**
     * Sets the path, the last path segment as the name and the "folder" type, but leaves
     * isDirectory at FileInfo's own default, unlike the other helpers.
     */
    public static FileInfo folder(Context context, String path) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(path);
        fileInfo.setName(new File(path).getName());
        fileInfo.setType("folder");
        return fileInfo;
    }
}
