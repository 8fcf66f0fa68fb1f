/*
 * Declares the file actions a screen must handle, on top of the long-click, view-change and
 * tree-URI permission callbacks it inherits. Most methods take either one FileInfo for a
 * single-item action or a list for the current selection, and a few also receive the View that was
 * tapped.
 */
package com.valrinor.filemanager.ui.main;

import android.view.View;

import com.valrinor.filemanager.filemanager.listener.OnChangeViewListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

public interface ActionFileListener extends OnLongClickListener, OnChangeViewListener, TreeUriPermissionListener {
    void showProperties(FileInfo fileInfo);

    void onDeleteFiles(List<FileInfo> infos);

    void onZipFile(List<FileInfo> infos);

    void onUpdateMark(FileInfo model);

    void copyToClipBoard(List<FileInfo> infos);

    void onPasteHere(List<FileInfo> infos);

    void copyFileSelected(List<FileInfo> infos);

    void onMoveFileSelected(List<FileInfo> infos);

    void onRenameFileSelected(FileInfo model);

    void sortFile(View view);

    void onSelectFile(FileInfo model);

    void onUnSelectFile();

    void onOpenFile(View view, FileInfo model);

    void onBookMark(FileInfo model);

    void onUnMark(List<FileInfo> infos);

    boolean isInBookMark(FileInfo model);

    void sendAnywhere(List<FileInfo> infos);

    void receiveAnywhere(View view, FileInfo model);

    void renameBookmark(FileInfo model);

    void onShareFile(List<FileInfo> fileInfos);

    void onExtractFile(FileInfo model);

    void onSetting();

    /**
     * isInBookMark and isSelectable are the only queries in this interface; every other method is
     * a command that returns nothing.
     */
    boolean isSelectable();

    void onOpenContainerFolder(FileInfo model);

    void onSetWallPaper(FileInfo model);

    void onSetRingtone(FileInfo model);

    void onRestoreRecycleBin(List<FileInfo> infos);

    void onOpenWith(FileInfo fileInfo);
}
