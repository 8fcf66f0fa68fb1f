/*
 * A subclass of ActionWithFileHelper whose dialog methods all have empty bodies, so on this type
 * rename, create-folder, delete and copy dialogs show nothing. The permission listener goes
 * straight to the parent constructor and is not kept here.
 */
package com.valrinor.filemanager.webserver;

import android.content.Context;

import com.valrinor.filemanager.controller.ActionWithFileHelper;
import com.valrinor.filemanager.ui.main.TreeUriPermissionListener;

public class ActionWithFileHelperServer extends ActionWithFileHelper {

    public ActionWithFileHelperServer(TreeUriPermissionListener listener) {
        super(listener);
    }

    @Override
    @Deprecated
    public void showDialogRename(Context context, String folderPath) {

    }

    @Override
    @Deprecated
    public void showDialogCreateFolder(Context context, final String folderPath) {

    }

    @Deprecated
    public void showDialogConfirmDelete(final Context context, final String folderPath) {

    }

    @Deprecated
    public void showDialogConfirmDelete(final Context context, final String folderPath, final String filename) {

    }


    @Deprecated
    public void showDialogCopy(Context context, final String fromPath, final boolean move, final String newPath) {

    }

}
