/*
 * Shows a dialog that lets the user create a folder or a file in the current location through
 * ActionWithFileHelper.
 */
package com.valrinor.filemanager.ui.base.v2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.ActionWithFileHelper;
import com.valrinor.filemanager.models.actionfile.FileInfo;

public class CreaterHelper {
    public static void showCreate(final Context mContext, final FileInfo currentFileInfo, final ActionWithFileHelper helper) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.title_create_file_folder)
                .setItems(R.array.list_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow R.array.list_create: 0 opens folder creation and 1
                        // opens file creation, both in currentFileInfo's path. Any other position
                        // does nothing, so the order of the array must match these cases.
                        switch (which) {
                            case 0:
                                helper.showDialogCreateFolder(mContext, currentFileInfo.getPath());
                                break;
                            case 1:
                                helper.showDialogCreateFile(mContext, currentFileInfo.getPath());
                                break;
                        }
                    }
                }).show();
    }
}
