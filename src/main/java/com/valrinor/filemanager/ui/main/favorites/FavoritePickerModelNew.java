/*
 * Storage browser used when picking a file to favorite. At the synthetic "root" path, it lists the
 * storage roots: internal storage, plus the SD card when one exists. At any other path, it defers
 * to InternalModelNew's own listing. rootLocal() builds the starting entry that
 * FavoritePickerFragment hands to its presenter.
 */
package com.valrinor.filemanager.ui.main.favorites;

import android.content.Context;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;
import com.valrinor.filemanager.ui.main.internals.InternalModelNew;
import com.valrinor.filemanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoritePickerModelNew extends InternalModelNew {

    public FavoritePickerModelNew(Context context, LoadDataListener listener) {
        super(context, listener);
    }

    public static FileInfo rootLocal(Context aContext) {
        FileInfo rootLocal = new FileInfo();
        rootLocal.setPath("root");
        // Needs a Context because the display name is a localized string resource.
        rootLocal.setName(aContext.getResources().getString(R.string.lbl_add_file_to_favorite));
        // It shares path "root" with FavoriteModelNew.rootFolder but uses type "favorite_pick", so
        // the two roots differ only by type and name.
        rootLocal.setType("favorite_pick");
        return rootLocal;
    }

    @Override
    public List<FileInfo> command() {
        // getData() is compared with "root", the path rootLocal sets. Only that value gets the
        // storage-root list.
        if (getData().equals("root")) {
            List<FileInfo> listStoraged = new ArrayList<>();
            listStoraged.add(InternalModelNew.rootFolder());
            // For example, with no SD card, the root list holds just one entry: internal storage.
            if (Utils.isExistSDCard(context)) {
                listStoraged.add(InternalModelNew.folderSDCard(context));
            }
            return listStoraged;
        }
        return super.command();
    }
}
