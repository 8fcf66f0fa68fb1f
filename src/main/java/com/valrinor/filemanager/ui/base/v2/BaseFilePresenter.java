/*
 * Drives the file browsing screens: it keeps a stack of visited FileInfo entries, chooses a
 * BaseFileModel subclass from the top entry's type, and relays the model's load callbacks to an
 * OnDataViewListener. updateModel handles navigation, refresh and back alike, and each call ends
 * with a fresh loadData. The top of the stack is the screen being shown, and getCurrentData reads
 * the model's list only while the stack is non-empty.
 */
package com.valrinor.filemanager.ui.base.v2;

import android.content.Context;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.recyclebin.RecycleBinModelNew;
import com.valrinor.filemanager.ui.main.apps.AppModelNew;
import com.valrinor.filemanager.ui.main.audios.AudioModelNew;
import com.valrinor.filemanager.ui.main.compress.CompressModelNew;
import com.valrinor.filemanager.ui.main.documents.DocumentModelNew;
import com.valrinor.filemanager.ui.main.favorites.FavoriteModelNew;
import com.valrinor.filemanager.ui.main.favorites.FavoritePickerModelNew;
import com.valrinor.filemanager.ui.main.images.ImageModelNew;
import com.valrinor.filemanager.ui.main.internals.InternalModelNew;
import com.valrinor.filemanager.ui.main.large.LargeModelNew;
import com.valrinor.filemanager.ui.main.recent.RecentModelNew;
import com.valrinor.filemanager.ui.main.videos.VideoModelNew;
import com.valrinor.filemanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BaseFilePresenter implements LoadDataListener {
    public Context context;
    /**
     * Navigation history; the last element is the folder or category on screen.
     */
    public Stack<FileInfo> stackPaths;
    public BaseFileModel model;
    public OnDataViewListener viewDataListener;

    public BaseFilePresenter(Context context, OnDataViewListener viewDataListener) {
        this.stackPaths = new Stack<>();
        this.context = context;
        this.viewDataListener = viewDataListener;
    }

    /**
     * With more than one entry, drops the top and reloads the one below without pushing it again,
     * then returns true. With one or no entries it returns false, so the caller handles Back
     * itself. For example, [root, A, B] reloads A and returns true, while [root] returns false.
     */
    public boolean backStack() {
        if (stackPaths.size() > 1) {
            stackPaths.pop();
            updateModel(stackPaths.lastElement(), false);
        } else {
            return false;
        }
        return (stackPaths.size() > 0);
    }

    public String getCurrentContentType() {
        if (model == null) {
            // Type reported before any model exists.
            return "NONE_DEFINE";
        }
        return model.getContentType();
    }

    public List<FileInfo> getCurrentData() {
        // Returns an empty list, not null, when nothing has been loaded or navigated yet.
        if (model == null || stackPaths == null || stackPaths.isEmpty()) {
            return new ArrayList<>();
        }

        return model.getListFiles(stackPaths.lastElement().getPath());
    }

    public FileInfo getCurrentInfo() {
        if (stackPaths == null || stackPaths.isEmpty()) {
            // Returns a new empty FileInfo when the stack is empty instead of throwing.
            return new FileInfo();
        }
        return stackPaths.lastElement();
    }

    public BaseFileModel getCurrentModel() {
        return model;
    }

    public Stack<FileInfo> getCurrentStack() {
        if (stackPaths == null) {
            return new Stack<>();
        }
        return stackPaths;
    }
    // data listener

    @Override
    public void onLoadedData() {
        // Any non-empty list is shown; an empty or null list shows the no-files message through
        // the failure view.
        if (getCurrentData() != null && !getCurrentData().isEmpty()) {
            viewDataListener.showDataLoadedView(getCurrentData());
        } else {
            viewDataListener.showDataFailedView(context.getString(R.string.txt_no_files));
        }
    }

    @Override
    public void onLoadedDataFail(String message) {
        viewDataListener.showDataFailedView(message);
    }

    @Override
    public void onLoadedMoreData(List<FileInfo> newDatas) {
        viewDataListener.showMoreDataLoadedView(newDatas);
    }

    @Override
    public void onLoadededDataFromCache() {
        List<FileInfo> folderChildren = getCurrentData();
        // An empty cache keeps the loading view up instead of the no-files message.
        if (folderChildren.isEmpty()) {
            viewDataListener.showDataLoadingView();
        } else {
            viewDataListener.showDataLoadedView(folderChildren);
        }
    }

    @Override
    public void onStartLoadingData() {
        viewDataListener.showDataLoadingView();
    }

    public void refreshModel() {
        if (stackPaths.empty()) {
            return;
        }
        updateModel(stackPaths.lastElement(), false);
    }

    public void updateModel(FileInfo nextInfo, boolean isAddToStack) {
        // The current model is kept when its content type equals the entry's type, so moving
        // between entries of the same type reuses it. Otherwise a new model is built with this
        // presenter as its listener.
        if (model == null || !model.getContentType().equals(nextInfo.getType())) {
            switch (nextInfo.getType()) {
                case "image":
                    model = new ImageModelNew(context, this);
                    break;
                case "file":
                    model = new InternalModelNew(context, this);
                    break;
                case "audio":
                    model = new AudioModelNew(context, this);
                    break;
                case "video":
                    model = new VideoModelNew(context, this);
                    break;
                case "document":
                    model = new DocumentModelNew(context, this);
                    break;
                case "app":
                    model = new AppModelNew(context, this);
                    break;
                case "file_recent":
                    model = new RecentModelNew(context, this);
                    break;
                case "favorite":
                    model = new FavoriteModelNew(context, this);
                    break;
                case "compress":
                    model = new CompressModelNew(context, this);
                    break;
                case "file_large":
                    model = new LargeModelNew(context, this);
                    break;
                case "favorite_pick":
                    model = new FavoritePickerModelNew(context, this);
                    break;
                case "recycler_bin":
                    model = new RecycleBinModelNew(context, this);
                    break;
                // Any type not listed, including "folder", is handled by InternalModelNew.
                default:
                    model = new InternalModelNew(context, this);
                    break;
            }
        }

        // The entry is pushed before loading because getCurrentData returns an empty list while
        // the stack is empty, which would make the first synchronous load report no files. Back
        // and refresh pass false because the entry is already on top.
        if (isAddToStack)
            stackPaths.push(nextInfo);

        model.setData(nextInfo.getPath());

        // Folders at the internal storage root or the SD card root get a localized title instead
        // of their file name; other entries keep getName.
        String nameFile = nextInfo.getName();
        if(nextInfo.getType().equals("folder"))
        {
            if(Utils.getInternalPath().equals(nextInfo.getPath())) nameFile = context.getString(R.string.txt_internal_storage);
            else if(Utils.isExistSDCard(context) && Utils.getPathSDCard(context).equals(nextInfo.getPath())) nameFile = context.getString(R.string.txt_sdcard);
        }

        // The title is updated before loading starts, so the start callback arrives after it.
        viewDataListener.updateContentView(nameFile);

        // Always reloads, even when the model was reused.
        model.loadData();
    }
}
