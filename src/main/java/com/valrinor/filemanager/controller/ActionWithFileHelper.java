/*
 * Drives the file-action dialogs (copy/move folder picker, delete, rename, zip, extract, new file
 * or folder, properties) and turns a confirmed choice into actual work. Each show method records
 * the pending operation in actionWithFile, plus the related paths, names and selection, in shared
 * fields. Its positive button then calls actionWithTreeUri, which dispatches on that action: long
 * jobs go to ActionWithFileService as Intent extras, renames and folder creation run at once
 * through FileUtils, and non-permanent deletes go to RecycleBinHelper. Before an SD-card path is
 * touched, tree-URI permission is checked, and when it is missing the listener's requestPermission
 * is called and the step stops. Because all state lives in mutable fields, a show call must come
 * before actionWithTreeUri, and a later dialog overwrites what an earlier one stored.
 */
package com.valrinor.filemanager.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.utils.CommonUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.FolderMoveAdapter;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileCopyMove;
import com.valrinor.filemanager.models.actionfile.FileDelete;
import com.valrinor.filemanager.models.actionfile.FileExtract;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.actionfile.FileZip;
import com.valrinor.filemanager.recyclebin.RecycleBinHelper;
import com.valrinor.filemanager.services.ActionWithFileService;
import com.valrinor.filemanager.ui.main.TreeUriPermissionListener;
import com.valrinor.filemanager.ui.main.favorites.FavoriteListener;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import id.zelory.compressor.Compressor;
import debug.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the FolderListener of the picker's FolderMoveAdapter, so tapping a folder row calls
 * onFolderClick here and the picker descends into that folder.
 */
public class ActionWithFileHelper implements FolderMoveAdapter.FolderListener {
    /**
     * Views of the copy/move picker layout. They are rebound each time showDialogPickerCopy
     * inflates a fresh layout; showGroupTargetCopyView and getFolderListInPath switch between the
     * storage-root chooser (viewGroupTargetCopy) and the folder list with its path line.
     */
    public View btnBack, viewSDCard, viewInternal, viewGroupTargetCopy, viewTargetCopyInformation;
    public TextView tvTitleDialog;
    public ImageView ivAddFolderDialog;
    public TextView tvTargetCopy;
    public RecyclerView rvFolderList;
    /**
     * Per-operation paths. mPathFolderTarget is both the folder being browsed in the picker and
     * the destination of copy, move and paste. setPathActionWithFile empties most of these before
     * it stores the path for a new action.
     */
    public String mPathFolderTarget = "", mPathDelete = "", mPathRename = "";
    /**
     * Names typed into the dialogs. The zip target is built from them as mPathSourceZip + "/" +
     * newNameZip + ".zip", and the extract target as the archive's parent + "/" + newNameExtract.
     */
    public String mPathSourceZip = "", newNameZip = "", newName = "", newNameExtract = "";
    public String mPathExtract = "", mPathTargetZip = "", newFolderName = "";
    public String mPathCreateFolder = "", mPathCreateFile = "", newFileName = "";
    /**
     * Content type given by the caller and forwarded in the copy, zip and delete payloads;
     * setPathActionWithFile resets it to null.
     */
    public String mFileType;
    /**
     * Pending operation read by actionWithTreeUri; while it is null, actionWithTreeUri returns
     * without doing anything.
     */
    public Constants.ActionWithFile actionWithFile = null;
    public List<String> mListFileSelected = new ArrayList<>();
    /**
     * Items the pending copy, move, zip or delete works on. Most show methods clear and refill
     * this list in place, and buildFileCopyMove, startZipFile and startDeleteFile put this same
     * list object into their payloads.
     */
    public List<FileInfo> listFileSelected = new ArrayList<>();
    public FolderMoveAdapter adapter;
    /**
     * When the COPY action fires, true routes to startMoveFile and false to startCopyFile.
     */
    public boolean isMoveFile = false;
    public Context mContext;
    public MaterialDialog dialogConfirmExtract;
    public Dialog dialogProperties, dialogRecycleBin;
    public MaterialDialog dialogRenameFavorite;
    public MaterialDialog dialogDelete, dialogCopy, dialogZip, dialogNameExtract, dialogRename, dialogCreate;
    public final TreeUriPermissionListener mTreeUriPermissionListener;
    /**
     * Set by showDialogPickerCopy. While true, showDialogCreateFolder keeps the COPY action and
     * makes the new folder inside the picker's current folder instead of running a standalone
     * CREATE_FOLDER.
     */
    public boolean isCreateFolderDialog = false;
    /**
     * Backing list of the picker's adapter. getFolderListInPath clears and refills it in place, so
     * the adapter keeps pointing at the same list object.
     */
    public List<FileInfo> mFolderList = new ArrayList<>();
    /**
     * Decides what the DELETE action does: true sends the selection to the service through
     * startDeleteFile, false hands it to RecycleBinHelper.
     */
    public boolean isPermanentlyDelete = false;
    /**
     * Both delete messages are kept in fields so the checkbox listener in showDialogConfirmDelete
     * can swap the dialog body when the box is toggled.
     */
    public String messageContentDelete = "";
    public String messageContentRecycleBin = "";

    /**
     * The listener is called wherever an SD-card path needs tree-URI permission that FileUtils
     * reports as not granted.
     */
    public ActionWithFileHelper(TreeUriPermissionListener treeUriPermissionListener) {
        this.mTreeUriPermissionListener = treeUriPermissionListener;
    }

    /**
     * Loads the subfolders of path into mFolderList through Utils.getAllFolderFromRoot and
     * re-enables the copy button, since a concrete folder is now the target. It then shows the
     * list with a shortened path: the SD-card root is replaced by "sdcard" and the external
     * storage root by "storage". For example, with a root of /storage/emulated/0, the path
     * /storage/emulated/0/Music is shown as "storage/Music".
     */
    private void getFolderListInPath(String path) {
        if (dialogCopy != null) {
            dialogCopy.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        }
        mFolderList.clear();
        mFolderList.addAll(Utils.getAllFolderFromRoot(mContext, path));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (rvFolderList != null) {
            // The view switch happens only when every picker view is bound and path is non-null;
            // otherwise only the data is refreshed.
            if (viewGroupTargetCopy != null && viewTargetCopyInformation != null && tvTargetCopy != null && path != null) {
                viewGroupTargetCopy.setVisibility(View.GONE);
                ivAddFolderDialog.setVisibility(View.VISIBLE);
                rvFolderList.setVisibility(View.VISIBLE);
                viewTargetCopyInformation.setVisibility(View.VISIBLE);
                if (mContext != null) {
                    if (FileUtils.isSDCardPath(mContext, path)) {
                        tvTargetCopy.setText(path.replace(FileUtils.getPathSDCard(mContext), "sdcard"));
                    } else {
                        // If the external storage path can't be read, the method returns before
                        // the path text, focus and scroll are updated, so the list is refreshed
                        // but the old path text stays.
                        if (Environment.getExternalStorageDirectory() == null || Environment.getExternalStorageDirectory().getAbsolutePath() == null)
                            return;
                        tvTargetCopy.setText(path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "storage"));
                    }
                } else tvTargetCopy.setText(path);
                tvTargetCopy.requestFocus();
                rvFolderList.scrollTo(0, 0);
            }
        }
    }

    /**
     * Returns the picker to the storage-root chooser and disables the copy button, so a copy can't
     * be confirmed until a folder is picked again. The SD-card entry is shown only when
     * Utils.isExistSDCard reports a card. It does nothing if the context or a needed view is
     * missing.
     */
    private void showGroupTargetCopyView(Context context) {
        if (context == null || btnBack == null || viewGroupTargetCopy == null || rvFolderList == null || viewSDCard == null)
            return;
        if (dialogCopy != null) {
            dialogCopy.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        }
        viewTargetCopyInformation.setVisibility(View.GONE);
        ivAddFolderDialog.setVisibility(View.GONE);
        viewGroupTargetCopy.setVisibility(View.VISIBLE);
        rvFolderList.setVisibility(View.GONE);
        if (Utils.isExistSDCard(context)) viewSDCard.setVisibility(View.VISIBLE);
        else viewSDCard.setVisibility(View.GONE);
    }

    /**
     * Opens the copy/move destination picker, doing nothing if one is already showing or the
     * context is null. It records the COPY action, the selection, the move flag and the content
     * type, inflates the layout and wires the root entries, the add-folder icon and the back
     * arrow. The positive button stays disabled until getFolderListInPath runs for a chosen
     * folder; pressing it calls actionWithTreeUri, which then runs startMoveFile or startCopyFile
     * against mPathFolderTarget.
     */
    public void showDialogPickerCopy(final Context context, final List<FileInfo> fileInfos, boolean isMove, final String contentType) {

        if (dialogCopy != null && dialogCopy.isShowing()) return;
        if (context == null) return;
        actionWithFile = null;
        mContext = context;
        actionWithFile = Constants.ActionWithFile.COPY;
        listFileSelected.clear();
        listFileSelected.addAll(fileInfos);
        isMoveFile = isMove;
        mFileType = contentType;
        // Makes the add-folder icon below create inside the picker and refresh the list, rather
        // than start a separate CREATE_FOLDER action.
        isCreateFolderDialog = true;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_copy_file, null);
        btnBack = view.findViewById(R.id.iv_back_copy);
        tvTitleDialog = view.findViewById(R.id.tv_title_dialog);
        ivAddFolderDialog = view.findViewById(R.id.iv_add_folder);
        viewSDCard = view.findViewById(R.id.ll_target_sdcard);
        viewInternal = view.findViewById(R.id.ll_target_internal);
        viewGroupTargetCopy = view.findViewById(R.id.view_group_target);
        viewTargetCopyInformation = view.findViewById(R.id.fr_target_copy_information);
        rvFolderList = view.findViewById(R.id.rv_folder_list);

        tvTargetCopy = view.findViewById(R.id.tv_target_copy);
        // The picker always opens on the storage-root chooser, with the copy button off.
        showGroupTargetCopyView(context);

        adapter = new FolderMoveAdapter(context, mFolderList, this);
        rvFolderList.setLayoutManager(new LinearLayoutManager(context));
        rvFolderList.setItemAnimator(new DefaultItemAnimator());
        rvFolderList.setAdapter(adapter);

        viewInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPathFolderTarget = Environment.getExternalStorageDirectory().getAbsolutePath();
                getFolderListInPath(mPathFolderTarget);
            }
        });
        viewSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPathFolderTarget = FileUtils.getPathSDCard(context);
                getFolderListInPath(mPathFolderTarget);
            }
        });
        ivAddFolderDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new folder goes into whatever folder is being browsed at the moment of the
                // tap.
                showDialogCreateFolder(mContext, mPathFolderTarget);
            }
        });
        // Back goes up one level while below a storage root and returns to the root chooser when
        // already at the internal or SD-card root. For example, /storage/emulated/0/DCIM/Camera
        // goes to /storage/emulated/0/DCIM. If the folder being browsed no longer exists, the
        // whole picker is dismissed.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPathFolderTarget.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && !mPathFolderTarget.equals(FileUtils.getPathSDCard(context))) {
                    File tempFile = new File(mPathFolderTarget);
                    if (!tempFile.exists() && dialogCopy != null && dialogCopy.isShowing()) {
                        dialogCopy.dismiss();
                        return;
                    }
                    mPathFolderTarget = tempFile.getParent();
                    getFolderListInPath(mPathFolderTarget);
                } else {
                    showGroupTargetCopyView(context);
                }
            }
        });
        if (isMove)
            tvTitleDialog.setText(context.getString(R.string.lbl_move_to));
        else
            tvTitleDialog.setText(context.getString(R.string.lbl_copy_to));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.customView(view, true);
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(isMove ? context.getString(R.string.lbl_move) : context.getString(R.string.lbl_copy));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                actionWithTreeUri(context);
            }
        });

        dialogCopy = builder.build();
        // -2 is WRAP_CONTENT for both width and height, so the dialog window is sized to its
        // content; the other dialogs here use the same call.
        dialogCopy.getWindow().setLayout(-2, -2);
        // Kept disabled until a folder is picked, so a copy can't start with an empty
        // mPathFolderTarget from the root chooser.
        dialogCopy.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        dialogCopy.show();
    }

    @Override
    public void onFolderClick(String path) {
        mPathFolderTarget = path;
        getFolderListInPath(mPathFolderTarget);
    }

    /**
     * Returns true if at least one item's path is on the SD card according to
     * FileUtils.isSDCardPath; an empty list gives false. The loop goes through every item, but
     * only whether any match was found affects the result.
     */
    public boolean isSdcardInListFile(Context context, List<FileInfo> fileInfoList) {
        boolean isSDCardInList = false;
        for (int i = 0; i < fileInfoList.size(); i++) {
            if (FileUtils.isSDCardPath(context, fileInfoList.get(i).getPath())) {
                isSDCardInList = true;
            }
        }
        return isSDCardInList;
    }

    /**
     * Reports whether any listed item's name already exists directly inside destination, stopping
     * at the first match; an empty list gives false.
     */
    private boolean existSourceCopy(List<FileInfo> list, String destination) {
        boolean isExist = false;
        for (int i = 0; i < list.size(); i++) {
            File source = new File(destination, list.get(i).getName());
            if (source.exists()) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Same test as existSourceCopy, fixed to listFileSelected and mPathFolderTarget; it stops at
     * the first name already present in the target folder.
     */
    private boolean existTargetCopy() {
        boolean isExist = false;
        for (int i = 0; i < listFileSelected.size(); i++) {
            File source = new File(mPathFolderTarget, listFileSelected.get(i).getName());
            if (source.exists()) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Blocks the whole copy or move with a toast when any name clashes, so nothing is copied in
     * part. For example, copying a.txt and b.txt into a folder that already holds b.txt returns
     * false and copies neither.
     */
    private boolean canCopy(Context context) {
        if (existTargetCopy()) {
            CommonUtils.AppUtils.toast(context, context.getString(R.string.txt_file_exist));
            return false;
        }
        return true;
    }

    /**
     * Removes, in place from the caller's list, every item whose path is destination or one of its
     * ancestor folders, so a folder is never pasted into itself or into one of its subfolders.
     * Pasting /storage/Docs into /storage/Docs/Work drops /storage/Docs, but not into
     * /storage/Docs2. Walking backwards keeps the indices of unvisited items valid after a removal.
     */
    private List<FileInfo> getListFileForPaste(List<FileInfo> fileCopyList, String destination) {
        for (int i = fileCopyList.size() - 1; i >= 0; i--) {
            String sourcePath = fileCopyList.get(i).getPath();
            // A sourcePath that already ends in "/" is used as it is, so the prefix test never
            // compares against a doubled slash.
            if (destination.equals(sourcePath) || destination.startsWith(sourcePath.endsWith("/") ? sourcePath : sourcePath + "/")) {
                fileCopyList.remove(i);
            }
        }
        return fileCopyList;
    }

    /**
     * Clears the target, delete, rename, extract and create-folder paths and the content type,
     * then stores path in the one field that belongs to action. A null action leaves everything
     * cleared. COPY and ZIP store nothing here: their targets come from the picker and from the
     * zip dialog. mPathCreateFile is not cleared at the start and is emptied after the editor is
     * launched instead.
     */
    public void setPathActionWithFile(String path, Constants.ActionWithFile action) {
        this.mPathCreateFolder = "";
        mPathFolderTarget = "";
        mPathDelete = "";
        mPathRename = "";
        mPathExtract = "";
        mFileType = null;
        if (action == null) return;
        if (action == Constants.ActionWithFile.CREATE_FOLDER)
            this.mPathCreateFolder = path;
        if (action == Constants.ActionWithFile.CREATE_FILE)
            this.mPathCreateFile = path;
        if (action == Constants.ActionWithFile.RENAME)
            this.mPathRename = path;
        if (action == Constants.ActionWithFile.DELETE)
            this.mPathDelete = path;
        if (action == Constants.ActionWithFile.COPY || action == Constants.ActionWithFile.ZIP)
            ;
        if (action == Constants.ActionWithFile.EXTRACT)
            this.mPathExtract = path;
    }

    /**
     * Creates the folder from the picker's add-folder dialog, shows FileUtils' message, and on
     * success broadcasts REFRESH_DATA_FRAGMENT and reloads the list of path. The picker therefore
     * stays in the same folder with the new subfolder listed, and the pending COPY action is left
     * untouched.
     */
    public void actionCreateFolderWhenCopy(Context context, String path, String newName) {
        ActionMessageObject message = FileUtils.createFolder(context, path, newName);
        FileUtils.showToastWithActionFile(context, message.getMessage());
        if (message.isSuccess()) {
            context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            getFolderListInPath(path);
        }
    }

    /**
     * Central dispatcher run from the positive buttons. It performs whatever actionWithFile names,
     * using the fields the matching show method filled in beforehand. Each branch compares against
     * the single current action, so only one branch runs per call.
     */
    public void actionWithTreeUri(Context context) {
        if (actionWithFile == null) return;

        if (actionWithFile.equals(Constants.ActionWithFile.COPY)) {
            if (isMoveFile)
                startMoveFile(context);
            else
                startCopyFile(context);
        }
        if (actionWithFile.equals(Constants.ActionWithFile.DELETE)) {
            if (isPermanentlyDelete)
                startDeleteFile(context);
            else {
                // Non-permanent delete skips the service and moves the current selection into the
                // recycle bin directly.
                RecycleBinHelper recycleBinHelper = new RecycleBinHelper(context);
                recycleBinHelper.moveFileToRecycleBin(listFileSelected);
            }
        }
        if (actionWithFile.equals(Constants.ActionWithFile.CREATE_FOLDER)) {
            ActionMessageObject message = FileUtils.createFolder(context, mPathCreateFolder, newFolderName);
            FileUtils.showToastWithActionFile(context, message.getMessage());
            if (message.isSuccess()) {
                context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            }
        }

        if (actionWithFile.equals(Constants.ActionWithFile.CREATE_FILE)) {
            Intent intent = new Intent(context, TextEditorActivity.class);
            intent.setAction("ACTION_NEW_LOCAL_FILE");
            intent.putExtra("PATH_TEXT", mPathCreateFile.endsWith("/") ? mPathCreateFile + newFileName : mPathCreateFile + "/" + newFileName);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, Constants.REQUEST_ACTION_WITH_TEXT_FILE);
            } else {
                context.startActivity(intent);
            }
            this.mPathCreateFile = "";
        }
        if (actionWithFile.equals(Constants.ActionWithFile.ZIP)) {
            startZipFile(context);
        }
        if (actionWithFile.equals(Constants.ActionWithFile.EXTRACT)) {
            startExtractFile(context);
        }
        // The rename goes ahead directly when the old name has no extension, when the extension is
        // unchanged ignoring case, or when the target is a directory; otherwise the user must
        // confirm the extension change first. For example, song.mp3 to song.MP3 renames at once,
        // while notes.txt to notes.md asks. Cancelling clears mPathRename, so a later dispatch has
        // no rename path.
        if (actionWithFile.equals(Constants.ActionWithFile.RENAME)) {
            AppLogger.log("action Rename");
            AppLogger.log("mPathRename: " + mPathRename);
            AppLogger.log("newName: " + newName);
            String oldExt = FileNameUtils.getExtension(mPathRename);
            String newExt = FileNameUtils.getExtension(newName);
            if (oldExt == null || oldExt.equalsIgnoreCase(newExt) || new File(mPathRename).isDirectory()) {
                startRenameItem(context);
            } else {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.message_change_extension)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startRenameItem(context);
                                    }
                                }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPathRename = "";
                            }
                        }).show();
            }
        }
    }

    /**
     * Checks permission only when a source item is on the SD card, then packs the target archive
     * path, the sources, the source folder and the content type into a FileZip and starts
     * ActionWithFileService with it as FILE_ZIP. The archive is written by the service.
     */
    public void startZipFile(Context context) {
        if (isSdcardInListFile(context, listFileSelected)) {
            if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                mTreeUriPermissionListener.requestPermission();
                return;
            }
        }
        FileZip fileZip = new FileZip();
        fileZip.fileType = mFileType;
        fileZip.pathZip = mPathTargetZip;
        fileZip.listFiles = listFileSelected;
        fileZip.pathSource = mPathSourceZip;
        Intent intent = new Intent(context, ActionWithFileService.class);
        intent.putExtra("FILE_ZIP", fileZip);
        context.startService(intent);
    }

    /**
     * Extracts into a sibling folder of the archive named by the user. For example,
     * /storage/emulated/0/Download/a.zip with the name a gives /storage/emulated/0/Download/a. The
     * permission check is based on the archive's path.
     */
    private void startExtractFile(Context context) {
        if (FileUtils.isSDCardPath(context, mPathExtract)) {
            if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                mTreeUriPermissionListener.requestPermission();
                return;
            }
        }
        String pathPaste = new File(mPathExtract).getParentFile().getAbsolutePath() + "/" + newNameExtract;
        FileExtract fileExtract = new FileExtract();
        fileExtract.pathExtractSource = mPathExtract;
        fileExtract.pathExtractTarget = pathPaste;

        Intent intent = new Intent(context, ActionWithFileService.class);
        intent.putExtra("FILE_EXTRACT", fileExtract);
        context.startService(intent);
    }

    private void startRenameItem(Context context) {
        // The parent is taken from the old path before the rename, because afterwards mPathRename
        // no longer names an existing file and the new path has to be built from this parent.
        String pathSource = new File(mPathRename).getParent();

        ActionMessageObject message = FileUtils.renameFile(context, newName, mPathRename);

        FileUtils.showToastWithActionFile(context, message.getMessage());
        // On success the new path is parent + "/" + newName. Any exception while updating the date
        // or reading the file info is only logged, so a failure there never undoes the rename or
        // skips the refresh.
        if (message.isSuccess()) {
            try {
                // Give the renamed file the current time as its modification date
                String pathNewer = pathSource + "/" + newName;
                long oldLastDate = new File(pathNewer).lastModified();
                Date newLastDate = new Date(System.currentTimeMillis());
                new File(pathNewer).setLastModified(newLastDate.getTime());
                FileUtils.getFileInfo(new File(pathNewer), context);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            final Context c = context;
            // new Handler() uses the calling thread's Looper, and REFRESH_DATA_FRAGMENT is
            // broadcast 500 ms after the rename.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    c.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
                }
            }, 500);
        }
        // Cleared whether or not the rename succeeded, so a repeated dispatch can't rename the
        // same path again.
        mPathRename = "";
    }

    /**
     * Simple delete confirmation that always deletes permanently. It records DELETE and the
     * selection, and on OK checks SD-card permission for every item, sets isPermanentlyDelete and
     * dispatches, which leads to startDeleteFile. The text is the plural form when more than one
     * item is selected.
     */
    public void showDialogConfirmDelete(final Context context, final List<FileInfo> fileInfoList) {

        if (dialogDelete != null && dialogDelete.isShowing()) return;
        actionWithFile = null;
        actionWithFile = Constants.ActionWithFile.DELETE;
        listFileSelected.clear();
        listFileSelected.addAll(fileInfoList);
        String message = (listFileSelected.size() > 1) ? context.getString(R.string.txt_confirm_delete_mutil_file)
                : context.getString(R.string.txt_confirm_delete_file);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(message);
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.ok));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (isSdcardInListFile(context, listFileSelected)) {
                    if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                        mTreeUriPermissionListener.requestPermission();
                        return;
                    }
                }
                isPermanentlyDelete = true;
                actionWithTreeUri(context);
            }
        });

        dialogDelete = builder.build();
        dialogDelete.getWindow().setLayout(-2, -2);
        dialogDelete.show();
    }

    /**
     * The properties dialog is built once and then reused; each call only refills its text views.
     * For a directory, the size comes from Utils.dirSize when contentType is "folder" and from
     * Utils.getSizeFolderMedia for any other content type. For a file it comes from
     * Utils.getSizeFilePath. contentType is read only for directories, so it must be non-null
     * there.
     */
    public void showDialogProperties(FileInfo fileInfo, String contentType, Activity activity) {
        File tempFile = new File(fileInfo.getPath());
        if (dialogProperties == null) {
            View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_propeties_file, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(R.string.lbl_file_properties);
            builder.customView(view, true);
            builder.positiveText(R.string.ok);

            dialogProperties = builder.build();
        }
        TextView tvName = dialogProperties.findViewById(R.id.tv_name_properties);
        TextView tvLocation = dialogProperties.findViewById(R.id.tv_location_properties);
        TextView tvType = dialogProperties.findViewById(R.id.tv_type_properties);
        TextView tvFileSize = dialogProperties.findViewById(R.id.tv_filesize_properties);
        TextView tvDateCreate = dialogProperties.findViewById(R.id.tv_date_properties);

        tvName.setText(fileInfo.getName());
        tvLocation.setText(fileInfo.getPath());
        tvType.setText(Utils.getFileExtension(fileInfo, activity));
        if (tempFile.isDirectory()) {
            if (contentType.equals("folder")) {
                tvFileSize.setText(Utils.convertSizeFile(Utils.dirSize(tempFile)));
            } else {
                tvFileSize.setText(Utils.convertSizeFile(Utils.getSizeFolderMedia(activity, tempFile.getPath(), contentType)));
            }
        } else tvFileSize.setText(Utils.getSizeFilePath(fileInfo.getPath()));

        tvDateCreate.setText(Utils.getTimeCreateFile(fileInfo.getPath(), Utils.getDateTimeFormatSystem(activity)));


        dialogProperties.getWindow().setLayout(-2, -2);
        dialogProperties.show();
    }

    /**
     * Recycle-bin properties, also built once and refilled on each call. It shows the item's
     * pathOrigin and its deleteTime formatted by Utils.getTimeString, with the size read from the
     * item's current path.
     */
    public void showDialogPropertiesRecycleBin(FileInfo fileInfo, Activity activity) {
        if (dialogRecycleBin == null) {
            View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_propeties_recycle_bin, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(R.string.lbl_file_properties);
            builder.customView(view, true);
            builder.positiveText(R.string.ok);

            dialogRecycleBin = builder.build();
        }
        TextView tvName = dialogRecycleBin.findViewById(R.id.tv_name_recycle_properties);
        TextView tvPathOrigin = dialogRecycleBin.findViewById(R.id.tv_original_path_properties);
        TextView tvFileSize = dialogRecycleBin.findViewById(R.id.tv_filesize_recycle_properties);
        TextView tvDateDelete = dialogRecycleBin.findViewById(R.id.tv_date_delete_properties);

        tvName.setText(fileInfo.getName());
        tvPathOrigin.setText(fileInfo.pathOrigin);
        tvFileSize.setText(Utils.convertSizeFile(FileUtils.getFileSize(fileInfo.getPath())));
        tvDateDelete.setText(Utils.getTimeString(activity, fileInfo.deleteTime));

        dialogRecycleBin.getWindow().setLayout(-2, -2);
        dialogRecycleBin.show();
    }

    /**
     * Sends the selection and content type to ActionWithFileService as FILE_DELETE; the service
     * does the deletion. The permission check uses mPathDelete, the single path stored by
     * setPathActionWithFile for DELETE.
     */
    public void startDeleteFile(Context context) {
        if (FileUtils.isSDCardPath(context, mPathDelete)) {
            if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                mTreeUriPermissionListener.requestPermission();
                return;
            }
        }
        FileDelete fileDelete = new FileDelete();
        fileDelete.fileType = mFileType;
        fileDelete.listFileInfo = listFileSelected;

        Intent intent = new Intent(context, ActionWithFileService.class);
        intent.putExtra("FILE_DELETE", fileDelete);
        context.startService(intent);
    }

    /**
     * A copy only writes to the destination, so only that path is checked for SD-card permission.
     * canCopy then stops the whole job on any name clash before the payload is built.
     */
    public void startCopyFile(Context context) {
        if (FileUtils.isSDCardPath(context, mPathFolderTarget)) {
            if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                mTreeUriPermissionListener.requestPermission();
                return;
            }
        }
        if (!canCopy(context)) return;
        FileCopyMove fileCopy = buildFileCopyMove();
        fileCopy.isMoveFiles = false;
        Intent intent = new Intent(context, ActionWithFileService.class);
        intent.putExtra("FILE_COPY", fileCopy);
        context.startService(intent);
    }

    public void startMoveFile(Context context) {
        // A move also removes items from their source, so permission is needed when either the
        // destination or any source is on the SD card.
        if (FileUtils.isSDCardPath(context, mPathFolderTarget) || isSdcardInListFile(context, listFileSelected)) {
            if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                mTreeUriPermissionListener.requestPermission();
                return;
            }
        }
        if (!canCopy(context)) return;
        FileCopyMove fileCopy = buildFileCopyMove();
        fileCopy.isMoveFiles = true;
        Intent intent = new Intent(context, ActionWithFileService.class);
        intent.putExtra("FILE_COPY", fileCopy);
        context.startService(intent);
    }

    /**
     * Shared by copy and move. It fills in destination, type and selection; the caller sets
     * isMoveFiles afterwards.
     */
    private FileCopyMove buildFileCopyMove() {
        FileCopyMove fileCopy = new FileCopyMove();
        fileCopy.to = mPathFolderTarget;
        fileCopy.fileType = mFileType;
        fileCopy.listFiles = listFileSelected;
        return fileCopy;
    }

    /**
     * Paste to an explicit destination, always as a copy. getListFileForPaste removes self and
     * ancestor items from the caller's pasteList in place before it is sent as FILE_COPY.
     * mPathFolderTarget is set to desPath as well, so later picker-based checks see the same
     * destination.
     */
    public void pasteFileOrFolder(Context context, List<FileInfo> pasteList, String desPath, String contentType) {
        if (FileUtils.isSDCardPath(context, desPath)) {
            if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                mTreeUriPermissionListener.requestPermission();
                return;
            }
        }
        FileCopyMove fileCopy = new FileCopyMove();
        fileCopy.fileType = contentType;
        fileCopy.to = desPath;
        fileCopy.isMoveFiles = false;
        mPathFolderTarget = desPath;
        fileCopy.listFiles = getListFileForPaste(pasteList, desPath);
        Intent intent = new Intent(context, ActionWithFileService.class);
        intent.putExtra("FILE_COPY", fileCopy);
        context.startService(intent);
    }

    /**
     * Asks for the archive name, prefilled with oldName without its extension. The positive button
     * rejects an empty name, and any name that fails FileNameUtils.isValidateName or contains "/".
     * It builds zipPath/name.zip, checks SD-card permission for the sources, refuses a target that
     * already exists, and then dispatches to startZipFile. For example, zipPath
     * /storage/emulated/0/Docs and the name report give /storage/emulated/0/Docs/report.zip.
     */
    public void showDialogNameCompress(final Context context, final List<FileInfo> fileInfos, final String oldName, final String zipPath) {
        if (dialogZip != null && dialogZip.isShowing()) return;
        if (context == null) return;
        mContext = context;
        actionWithFile =null;
        mPathSourceZip = "";
        listFileSelected.clear();
        listFileSelected.addAll(fileInfos);
        mPathSourceZip = zipPath;
        actionWithFile = Constants.ActionWithFile.ZIP;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.lbl_input_zip);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(context.getString(R.string.lbl_new_file_zip)
                , FileNameUtils.getFileNameWithoutExtension(oldName), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                });
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.lbl_compress));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                newNameZip = dialog.getInputEditText().getText().toString().trim();
                if (newNameZip.isEmpty()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.message_name_can_not_empty));
                    return;
                }

                if (FileNameUtils.isValidateName(newNameZip) && !newNameZip.contains("/")) {
                    mPathTargetZip = mPathSourceZip + "/" + newNameZip + ".zip";
                } else {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.message_extract_failed) + " " + newNameZip);
                    return;
                }
                if (isSdcardInListFile(context, listFileSelected)) {
                    if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                        mTreeUriPermissionListener.requestPermission();
                        return;
                    }
                }
                if (new File(mPathTargetZip).exists()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.txt_file_exist));
                    return;
                }
                actionWithTreeUri(context);
            }
        });
        dialogZip = builder.build();
        dialogZip.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Selects the whole prefilled base name so typing replaces it; for oldName
                // photo.jpg the field holds photo and characters 0 to 5 are selected. An empty
                // base name leaves nothing selected.
                int lastPointPosition = FileNameUtils.getFileNameWithoutExtension(oldName).length();
                if (lastPointPosition > 0) {
                    dialogZip.getInputEditText().setSelection(0, lastPointPosition);
                }
            }
        });
        dialogZip.getWindow().setLayout(-2, -2);
        dialogZip.show();
    }

    public void showDialogCreateFile(final Context context, final String pathFile) {
        if (dialogCreate != null && dialogCreate.isShowing()) return;
        if (context == null) return;
        actionWithFile = null;
        actionWithFile = Constants.ActionWithFile.CREATE_FILE;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.lbl_create_new_file);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(context.getString(R.string.lbl_input_file_name), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.lbl_create));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                String newName = dialog.getInputEditText().getText().toString().trim();
                if (newName.isEmpty()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.message_name_can_not_empty));
                    return;
                }
                setPathActionWithFile(pathFile, Constants.ActionWithFile.CREATE_FILE);
                newFileName = newName + ".txt";
                if (new File(pathFile, newFileName).exists()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.txt_file_exist));
                    return;
                }
                if (FileUtils.isSDCardPath(context, pathFile)) {
                    if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                        mTreeUriPermissionListener.requestPermission();
                        return;
                    }
                }
                actionWithTreeUri(context);
            }
        });
        dialogCreate = builder.build();
        dialogCreate.getWindow().setLayout(-2, -2);
        dialogCreate.show();
    }

    /**
     * Folder-name dialog with two modes. Inside the copy picker, the action stays COPY so the
     * picker's own button still copies or moves, and the folder is created through
     * actionCreateFolderWhenCopy with the picker's context. Otherwise it records CREATE_FOLDER for
     * path and dispatches. It shares dialogCreate with the new-file dialog, so only one of the two
     * can be open at a time.
     */
    public void showDialogCreateFolder(final Context context, final String path) {
        if (dialogCreate != null && dialogCreate.isShowing()) return;
        if (context == null) return;
        actionWithFile = null;
        if (isCreateFolderDialog)
            actionWithFile = Constants.ActionWithFile.COPY;
        else
            actionWithFile = Constants.ActionWithFile.CREATE_FOLDER;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.lbl_create_new_folder);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(context.getString(R.string.lbl_input_folder_name), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.lbl_create));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                newFolderName = dialog.getInputEditText().getText().toString().trim();
                if (newFolderName.isEmpty()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.message_name_can_not_empty));
                    return;
                }
                if (FileUtils.isSDCardPath(context, path)) {
                    if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                        mTreeUriPermissionListener.requestPermission();
                        return;
                    }
                }
                if (isCreateFolderDialog)
                    actionCreateFolderWhenCopy(mContext, path, newFolderName);
                else {
                    setPathActionWithFile(path, Constants.ActionWithFile.CREATE_FOLDER);
                    actionWithTreeUri(context);
                }
            }
        });
        dialogCreate = builder.build();
        dialogCreate.getWindow().setLayout(-2, -2);
        dialogCreate.show();
    }

    /**
     * First step of extraction. It sets no action; confirming opens the name dialog, and that
     * dialog records EXTRACT.
     */
    public void showDialogExtractConfirm(final Context context, final String pathSource) {
        if (dialogConfirmExtract != null && dialogConfirmExtract.isShowing()) return;
        if (context == null) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.btn_extract_file));
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.btn_extract_file));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                showDialogExtractTargetName(context, pathSource);
            }
        });
        dialogConfirmExtract = builder.build();
        dialogConfirmExtract.getWindow().setLayout(-2, -2);
        dialogConfirmExtract.show();
    }

    /**
     * Asks for the extraction folder name, prefilled with the archive name without its extension,
     * so photos.zip suggests photos. An empty name shows a toast. A name equal to the archive's
     * full file name returns without extracting. Otherwise, after the SD-card check, it dispatches
     * to startExtractFile, which uses mPathExtract as stored by setPathActionWithFile.
     */
    public void showDialogExtractTargetName(final Context context, final String pathSource) {
        if (dialogNameExtract != null && dialogNameExtract.isShowing()) return;
        if (context == null) return;
        actionWithFile = null;
        actionWithFile = Constants.ActionWithFile.EXTRACT;
        final File file = new File(pathSource);
        setPathActionWithFile(pathSource, Constants.ActionWithFile.EXTRACT);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.input_file_extract);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(context.getString(R.string.lbl_new_file_extract)
                , FileNameUtils.getFileNameWithoutExtension(file.getName()), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                });
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.btn_extract_file));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                newNameExtract = dialog.getInputEditText().getText().toString().trim();
                if (newNameExtract.isEmpty()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.message_name_can_not_empty));
                    return;
                }
                if (newNameExtract.equals(file.getName())) {
                    return;
                }
                if (FileUtils.isSDCardPath(context, pathSource)) {
                    if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                        mTreeUriPermissionListener.requestPermission();
                        return;
                    }
                }
                actionWithTreeUri(context);
            }
        });
        dialogNameExtract = builder.build();
        dialogNameExtract.getWindow().setLayout(-2, -2);
        dialogNameExtract.show();
    }

    /**
     * Renames only a favorite's label: no file is touched. The new name is set on the FileInfo and
     * handed to the listener's onUpdateBookmark. Empty or unchanged names do nothing beyond a
     * toast for the empty case. No pending action is recorded, so actionWithTreeUri is not
     * involved.
     */
    public void showDialogRenameFavorite(final Context context, final FileInfo fileInfo, final FavoriteListener mListener) {
        if (dialogRenameFavorite != null && dialogRenameFavorite.isShowing()) return;
        if (context == null) return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.lbl_input_new_name);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(context.getString(R.string.lbl_new_file_name)
                , fileInfo.getName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                });
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.lbl_change));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                newName = dialog.getInputEditText().getText().toString().trim();
                if (newName.isEmpty()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.message_name_can_not_empty));
                    return;
                }
                if (newName.equals(fileInfo.getName())) {
                    return;
                }
                if (mListener != null) {
                    fileInfo.setName(newName);
                    mListener.onUpdateBookmark(fileInfo);
                }
            }
        });
        dialogRenameFavorite = builder.build();
        dialogRenameFavorite.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Preselects the part before the last dot. For My.Folder this selects My; a name
                // with no dot (-1) or a leading dot (0), such as .nomedia, selects nothing.
                int lastPointPosition = fileInfo.getName().lastIndexOf(".");
                if (lastPointPosition > 0) {
                    dialogRenameFavorite.getInputEditText().setSelection(0, lastPointPosition);
                }
            }
        });
        dialogRenameFavorite.getWindow().setLayout(-2, -2);
        dialogRenameFavorite.show();
    }

    /**
     * Records RENAME with pathFileRename as mPathRename, then asks for the new name, prefilled
     * with the current one. Empty names show a toast, unchanged names are ignored, SD-card paths
     * need permission, and then actionWithTreeUri runs the extension check and startRenameItem.
     */
    public void showDialogRename(final Context context, final String pathFileRename) {
        if (dialogRename != null && dialogRename.isShowing()) return;
        if (context == null) return;
        actionWithFile = null;
        actionWithFile = Constants.ActionWithFile.RENAME;
        setPathActionWithFile(pathFileRename, actionWithFile);
        final File file = new File(pathFileRename);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.lbl_input_new_name);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(context.getString(R.string.lbl_new_file_name)
                , file.getName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                });
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.lbl_change));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                newName = dialog.getInputEditText().getText().toString().trim();
                if (newName.isEmpty()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.message_name_can_not_empty));
                    return;
                }
                if (newName.equals(file.getName())) {
                    return;
                }
                if (FileUtils.isSDCardPath(context, pathFileRename)) {
                    if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                        mTreeUriPermissionListener.requestPermission();
                        return;
                    }
                }
                actionWithTreeUri(context);
            }
        });
        dialogRename = builder.build();
        dialogRename.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only files get the base name preselected, up to the last dot: report.final.pdf
                // selects report.final. Directory names are left with no selection.
                if (file.isFile()) {
                    int lastPointPosition = file.getName().lastIndexOf(".");
                    if (lastPointPosition > 0) {
                        dialogRename.getInputEditText().setSelection(0, lastPointPosition);
                    }
                }
            }
        });
        dialogRename.getWindow().setLayout(-2, -2);
        dialogRename.show();
    }

    /**
     * Delete dialog that can move items to the recycle bin. The stored RECYCLE_BIN preference,
     * false when absent, is the starting value of isPermanentlyDelete. Inside the recycle bin
     * view, identified by the content type "recycler_bin", deletion is forced to be permanent and
     * no checkbox is shown. Elsewhere a "permanently delete" checkbox swaps the message and flag.
     * On OK the choice is either dispatched to startDeleteFile or handed to RecycleBinHelper.
     */
    public void showDialogConfirmDelete(final Context context, final List<FileInfo> fileInfoSelected,
                                        final String contentType) {

        if (dialogDelete != null && dialogDelete.isShowing()) return;

        isPermanentlyDelete = CommonUtils.AppUtils.get(context, "RECYCLE_BIN", false);
        // Created before the dialog so the positive callback can move the items without building
        // another helper.
        final RecycleBinHelper recycleBinHelper = new RecycleBinHelper(context);
        listFileSelected.clear();
        listFileSelected.addAll(fileInfoSelected);
        actionWithFile = null;
        actionWithFile = Constants.ActionWithFile.DELETE;
        mFileType = contentType;
        // Both message variants are chosen up front, plural when more than one item is selected,
        // so the checkbox can switch between them without recomputing.
        if (fileInfoSelected.size() > 1) {
            messageContentDelete = context.getString(R.string.txt_confirm_delete_mutil_file);
            messageContentRecycleBin = context.getString(R.string.txt_confirm_move_recycle_bin);
        } else {
            messageContentDelete = context.getString(R.string.txt_confirm_delete_file);
            messageContentRecycleBin = context.getString(R.string.txt_confirm_move_at_file_recycle_bin);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.ok));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (isSdcardInListFile(context, fileInfoSelected)) {
                    if (!FileUtils.isHavePermissionWithTreeUri(context)) {
                        mTreeUriPermissionListener.requestPermission();
                        return;
                    }
                }
                // The choice is saved only outside the recycle bin view, so the permanent deletion
                // forced there doesn't overwrite the user's saved preference.
                if (!contentType.equalsIgnoreCase("recycler_bin"))
                    CommonUtils.AppUtils.put(context, "RECYCLE_BIN", isPermanentlyDelete);
                if (isPermanentlyDelete)
                    actionWithTreeUri(context);
                else
                    recycleBinHelper.moveFileToRecycleBin(listFileSelected);
            }
        });

        if (contentType.equalsIgnoreCase("recycler_bin")) {
            isPermanentlyDelete = true;
            String msg = (fileInfoSelected.size() == 1)
                    ?
                    context.getString(R.string.message_delete_1_recyclebin)
                    :
                    context.getString(R.string.message_delete_n_recyclebin);
            builder.content(msg);
        } else {
            final String text = context.getString(R.string.lbl_permanently_delete);
            boolean bCheck = isPermanentlyDelete;

            // Toggling the box updates both the flag read on OK and the text already on screen,
            // through the dialogDelete field assigned below.
            CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isPermanentlyDelete = isChecked;
                    String msgContent = isPermanentlyDelete ? messageContentDelete : messageContentRecycleBin;
                    dialogDelete.setContent(msgContent);
                }
            };

            builder.checkBoxPrompt(text, bCheck, checkChangeListener);
            String msg = (isPermanentlyDelete) ? messageContentDelete : messageContentRecycleBin;
            builder.content(msg);
        }

        dialogDelete = builder.build();
        // The body is set again after building so it matches the final flag in both branches. In
        // the recycle bin branch the body set just above stays until this call replaces it with
        // the delete message, because isPermanentlyDelete is true there.
        String msg = (isPermanentlyDelete) ? messageContentDelete : messageContentRecycleBin;
        dialogDelete.setContent(msg);
        dialogDelete.getWindow().setLayout(-2, -2);
        dialogDelete.show();

    }

    /**
     * Empties the recycle bin by permanent deletion of every given item, dispatched on OK to
     * startDeleteFile. The field is replaced with the caller's list object itself rather than
     * being refilled. The dialog is shown straight from the builder and not stored, so the
     * isShowing guard used by the other dialogs doesn't apply here.
     */
    public void showDialogEmptyRecycleBin(final Context context, final List<FileInfo> fileInfoList) {
        listFileSelected = fileInfoList;
        actionWithFile = Constants.ActionWithFile.DELETE;
        isPermanentlyDelete = true;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.negativeText(context.getString(R.string.cancel));
        builder.positiveText(context.getString(R.string.ok));
        builder.content(R.string.message_empty_recycle_bin);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                actionWithTreeUri(context);
            }
        });
        builder.show();
    }

    public void setRingtoneAtFile(Context context, String path) {
        // Delegates entirely to MediaStoreUtils.addRingtoneMediaStore.
        MediaStoreUtils.addRingtoneMediaStore(context, path);
    }

    @SuppressLint("MissingPermission")
    public void setWallPaperAtFile(Activity activity, FileInfo fileInfo) {

        File fileWallpaper = new File(fileInfo.getPath());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int heightPix = displayMetrics.heightPixels;
            int widthPix = displayMetrics.widthPixels;
            Bitmap bitmap = Utils.scaleCenterCrop(new Compressor(activity).compressToBitmap(fileWallpaper), heightPix, widthPix);
            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            wallpaperManager.suggestDesiredDimensions(widthPix, heightPix);
            wallpaperManager.setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
