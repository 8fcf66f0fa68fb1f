/*
 * Model for a list rooted at a synthetic "favorite" entry. The constructor hands the context and
 * load-data callback to a builder keyed by "favorite", which applies its setup to this instance.
 * rootFolder() creates the root entry with path "root" and type "favorite". command() returns a
 * new empty list on every call.
 */
package com.valrinor.filemanager.ui.main.favorites;

import android.content.Context;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileModel;
import com.valrinor.filemanager.ui.base.v2.LoadDataListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteModelNew extends BaseFileModel {

    public FavoriteModelNew(Context context, LoadDataListener callback) {
        (new FileModelBuilder(context, "favorite"))
                .addLoadDataListener(callback)
                .buildTo(this);
    }

    public static FileInfo rootFolder() {
        FileInfo roof = new FileInfo();
        roof.setPath("root");
        // The label is read through the application-wide context, so this static factory needs no
        // Context argument.
        roof.setName(DocumentsApplication.getAppContext().getString(R.string.lbl_favorites));
        roof.setType("favorite");
        return roof;
    }

    @Override
    public List<FileInfo> command() {
        return new ArrayList<>();
    }
}
