/*
 * Provides the shared screen logic for browsing one cloud storage account: a breadcrumb stack of
 * opened folders, create/rename/delete/copy/move/share/download dialogs, and a multi-select action
 * mode. Subclasses supply the provider-specific work through the abstract methods (backToPath,
 * backToRoot, createFolder, delete, rename and the rest) and set listFilesAdapter, which these
 * dialogs read for names and selections. Navigation always goes through stackPaths: pushToStack
 * adds a folder, while popBack and popToStackPosition trim the stack, refresh the breadcrumb
 * adapter and then ask the subclass to load the new top or the root. initCurrentPathLayout must
 * run before any navigation call, because it creates stackPaths and stackPathsAdapter.
 */
package com.valrinor.filemanager.ui.cloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.leon.lfilepickerlibrary.model.ParamEntity;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.BaseFileAdapter;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.ui.cloud.DetailsCloudActivity;
import com.valrinor.filemanager.ui.cloud.DetailsCloudConnectionListener;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.ui.cloud.adapter.FileCloudAdapter;
import com.valrinor.filemanager.ui.cloud.adapter.StackPathsAdapter;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Stack;

public abstract class BaseCloudFragment extends Fragment implements DetailsCloudListener, DetailsCloudConnectionListener {

    /**
     * Sentinel index for the root button: popToStackPosition treats it as "clear the whole stack"
     * rather than as a breadcrumb position.
     */
    public int ROOT_POSITION = -1;
    public ImageView buttonHome;
    public ImageView buttonBack;
    public ImageView buttonRoot;

    public RecyclerView stackPathsRecyclerView;

    /**
     * Folders opened below the root, oldest first; the root itself is never pushed, so an empty
     * stack means the root listing is shown.
     */
    public Stack<FileCloudInfo> stackPaths;

    public StackPathsAdapter stackPathsAdapter;
    /**
     * Set only in onCreate when the host is a DetailsCloudActivity; stays null otherwise, and
     * showCreate uses it as the dialog context.
     */
    public DetailsCloudActivity detailsCloudActivity;

    /**
     * Non-null only while multi-selection is active; onDestroyActionMode resets it to null, and
     * the refresh callbacks finish it.
     */
    public ActionMode actionMode;
    public BaseFileAdapter listFilesAdapter;

    /**
     * Wires the home, back and root buttons and the horizontal breadcrumb list from the given
     * view, and creates stackPaths and its adapter, so it resets any earlier navigation.
     */
    public void initCurrentPathLayout(View v) {
        buttonHome = v.findViewById(R.id.button_home);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home leaves the cloud screen entirely instead of going up one level.
                getActivity().finish();
            }
        });

        stackPathsRecyclerView = v.findViewById(R.id.list_folder);
        buttonBack = v.findViewById(R.id.button_back_parent);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonRoot = v.findViewById(R.id.button_root);
        // Picks the root button icon from the subclass's provider key; an unrecognised key leaves
        // whatever icon the layout already set.
        switch (cloudType()) {
            case "GOOGLE_DRIVE":
                buttonRoot.setImageResource(R.drawable.ic_google);
                break;
            case "DROPBOX":
                buttonRoot.setImageResource(R.drawable.ic_dropbox);
                break;
            case "ONE_DRIVE":
                buttonRoot.setImageResource(R.drawable.ic_onedrive);
                break;
            case "BOX":
                buttonRoot.setImageResource(R.drawable.ic_box);
                break;
        }

        buttonRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToStackPosition(ROOT_POSITION);
            }
        });
        stackPaths = new Stack<FileCloudInfo>();

        // The adapter reports a tapped breadcrumb through the int argument of a DialogInterface
        // listener, and that index is used directly as the stack position.
        stackPathsAdapter = new StackPathsAdapter(stackPaths, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                popToStackPosition(i);
            }
        });
        stackPathsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        stackPathsRecyclerView.setAdapter(stackPathsAdapter);
    }

    /**
     * Trims the stack so the entry at position becomes the top, then reloads it. Example: with
     * four entries (indices 0..3), tapping index 1 pops while the size is above 2, so two entries
     * are removed and backToPath gets the one at index 1.
     */
    private void popToStackPosition(int position) {
        if (position == ROOT_POSITION) {
            // The root case clears everything and loads the provider root, since the root has no
            // stack entry of its own.
            stackPaths.clear();
            stackPathsAdapter.notifyDataSetChanged();
            backToRoot();
        } else {
            while (stackPaths.size() > position + 1) {
                stackPaths.pop();
            }
            stackPathsAdapter.notifyDataSetChanged();
            backToPath(stackPaths.lastElement());
        }
    }

    public abstract void backToPath(FileCloudInfo lastElement);

    public abstract void backToRoot();

    public abstract String cloudType();

    /**
     * Reads the stored "GRID_VIEW" preference with a default of true; it returns false when
     * detached from a context and true if reading the preference throws.
     */
    public boolean isGridView() {
        if (getContext() == null) return false;

        try {
            return CommonUtils.AppUtils.get(getContext(), "GRID_VIEW", Boolean.valueOf(true));
        } catch (Exception e) {
            return true;
        }

    }

    /**
     * Only a successful result from the multi-file picker is handled: its "paths" string list goes
     * straight to the subclass upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_ACTION_MULTI_FILES_PICKER) {
                List<String> filePaths = data.getStringArrayListExtra("paths");
                uploadMultiFiles(filePaths);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        popBack();
        return false;
    }

    /**
     * Drops the current folder and loads the new top, or the root when the stack becomes empty;
     * pressing back while already at the root finishes the activity.
     */
    public void popBack() {
        if (stackPaths.size() > 0) {
            stackPaths.pop();
            stackPathsAdapter.notifyDataSetChanged();
            if (stackPaths.size() > 0) {
                backToPath(stackPaths.lastElement());
            } else {
                backToRoot();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Adds an opened folder to the breadcrumb and scrolls the strip so the newest entry is
     * visible.
     */
    public void pushToStack(FileCloudInfo info) {
        stackPaths.push(info);
        stackPathsAdapter.notifyDataSetChanged();
        stackPathsRecyclerView.scrollToPosition(stackPaths.size() - 1);
    }

    public abstract void uploadMultiFiles(List<String> paths);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host class name is checked as a string before the cast, so any other host leaves
        // detailsCloudActivity null.
        if (getContext().getClass().toString().contains("DetailsCloudActivity")) {
            detailsCloudActivity = (DetailsCloudActivity) getContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from the superclass is passed straight to initCurrentPathLayout, which looks up
        // the breadcrumb and button ids on it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initCurrentPathLayout(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The chooser's item index selects the action, so entries 0, 1 and 2 of list_create_cloud must
     * stay in the order folder, text file, upload.
     */
    public void showCreate() {
        new AlertDialog.Builder(detailsCloudActivity)
                .setTitle(R.string.title_create_file_folder)
                .setItems(R.array.list_create_cloud, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                showDialogCreateFolder();
                                break;
                            case 1:
                                showDialogCreateFile();
                                break;
                            case 2:
                                showMultiFilesPicker();
                                break;
                        }
                    }
                }).show();
    }

    public void showMultiFilesPicker() {
        String title = getString(R.string.button_pick);
        // The colour resource is read as its string form because the picker's ParamEntity takes
        // the background colour as text.
        String colorPrimary = getResources().getString(R.color.colorPrimary);
        Intent intent = new Intent(getActivity(), LFilePickerActivity.class);
        ParamEntity pickerParams = new ParamEntity();
        pickerParams.setTitle(title);
        pickerParams.setBackgroundColor(colorPrimary);
        // Enables picking several files; onActivityResult then receives them all under "paths".
        pickerParams.setMutilyMode(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", pickerParams);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQUEST_ACTION_MULTI_FILES_PICKER);
    }

    /**
     * Asks for a folder name; the typing callback is empty, so all checks run only when the
     * positive button is pressed.
     */
    public void showDialogCreateFolder() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.lbl_create_new_folder);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(getString(R.string.lbl_input_folder_name), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {

            }
        });
        builder.negativeText(getString(R.string.cancel));
        builder.positiveText(getString(R.string.lbl_create));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String newFolderName = dialog.getInputEditText().getText().toString().trim();

                if (newFolderName.isEmpty()) {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_name_can_not_empty));
                    return;
                }

                // A folder is created only if the name passes FileNameUtils and no directory in
                // the current listing matches it ignoring case; a duplicate gets the "exists"
                // toast and any other rejection gets "create failed".
                if (FileNameUtils.isValidateName(newFolderName) && !checkExistFolder(newFolderName)) {
                    createFolder(newFolderName);
                } else if (checkExistFolder(newFolderName)) {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.txt_folder_exist));
                } else {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_create_failed) + " " + newFolderName);
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the text editor to write a new file under parentId; it is started for a result with
     * REQUEST_ACTION_WITH_TEXT_FILE.
     */
    public final void newFile(String parentId, String newFileName) {
        Intent intent = new Intent(getActivity(), TextEditorActivity.class);
        intent.setAction("ACTION_NEW_CLOUD_FILE");
        intent.putExtra("CLOUD_TYPE", cloudType());
        intent.putExtra("CLOUD_PARENT_PATH_ID", parentId);
        intent.putExtra("CLOUD_FILE_NAME", newFileName);
        startActivityForResult(intent, Constants.REQUEST_ACTION_WITH_TEXT_FILE);
    }

    /**
     * Opens an existing cloud text file in the editor without waiting for a result; the first
     * argument is sent under "CLOUD_PATH_ID", not as a parent id.
     */
    public final void openFileToEdit(String parentId, String newFileName) {
        Intent intent = new Intent(getActivity(), TextEditorActivity.class);
        intent.setAction("ACTION_EDIT_CLOUD_FILE");
        intent.putExtra("CLOUD_TYPE", cloudType());
        intent.putExtra("CLOUD_PATH_ID", parentId);
        intent.putExtra("CLOUD_FILE_NAME", newFileName);
        startActivity(intent);
    }

    public abstract void createFolder(String newFolderName);

    /**
     * Returns true when a directory in the current listing has this name ignoring case; a missing
     * adapter or missing data counts as "no such folder".
     */
    private boolean checkExistFolder(String newFolderName) {
        if (listFilesAdapter != null && listFilesAdapter.getData() != null) {
            for (FileInfo fileInfo : listFilesAdapter.getData()) {
                if (fileInfo.isDirectory && fileInfo.getName().equalsIgnoreCase(newFolderName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks for a text file name; ".txt" is always appended, so input "notes" becomes "notes.txt".
     */
    public void showDialogCreateFile() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.lbl_create_new_file);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(getString(R.string.lbl_input_file_name), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {

            }
        });
        builder.negativeText(getString(R.string.cancel));
        builder.positiveText(getString(R.string.lbl_create));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String newFileName = dialog.getInputEditText().getText().toString().trim();
                if (newFileName.isEmpty()) {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_name_can_not_empty));
                    return;
                }

                // validate if that name exist
                String fileNameWithExtension = newFileName + ".txt";
                boolean isExistFile = false;
                // First duplicate scan: it compares exact case over the adapter's visible items
                // and ignores folders of the same name.
                for (int position = 0; position < listFilesAdapter.getItemCount(); position++) {
                    FileInfo f = listFilesAdapter.getItemAtPosition(position);
                    if (!f.isDirectory && f.getName().equals(fileNameWithExtension)) {
                        isExistFile = true;
                        break;
                    }
                }
                if (isExistFile) {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.txt_file_exist));
                    return;
                }
                // Second check is case-insensitive, so input "notes" with an existing "Notes.txt"
                // passes the exact-case scan above but still gets the "exists" toast here. The
                // editor receives currentId() as the parent and the name with the extension.
                if (FileNameUtils.isValidateName(newFileName) && !checkExistFile(fileNameWithExtension)) {
                    newFile(currentId(), fileNameWithExtension);
                } else if (checkExistFile(fileNameWithExtension)) {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.txt_file_exist));
                } else {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_create_failed) + " " + newFileName);
                }
            }
        });
        MaterialDialog dialog = builder.build();
        // The window is sized before show() so the dialog wraps its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Same as checkExistFolder but for files: it skips directories and compares names ignoring
     * case.
     */
    private boolean checkExistFile(String newFileName) {
        if (listFilesAdapter != null && listFilesAdapter.getData() != null) {
            for (FileInfo fileInfo : listFilesAdapter.getData()) {
                if (!fileInfo.isDirectory && (fileInfo.getName()).equalsIgnoreCase(newFileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public abstract String currentId();

    @Override
    public void updateFileList(Bundle extra) {

    }

    /**
     * Any adapter reload invalidates the selected positions, so an open selection mode is closed.
     */
    @Override
    public void notifyDataSetChangedAdapter() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void shouldReloadData(boolean shouldReload) {
        if (shouldReload) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    /**
     * Drives the selection action mode from the adapter's count of selected items.
     */
    public FileCloudAdapter.MultiFilesSelectedListener multiFilesSelectedListener = new FileCloudAdapter.MultiFilesSelectedListener() {
        @Override
        public void onItemSelected(int selectCount, boolean isItemSelected) {
            // The mode starts when the count reaches 1 with the flag false, and it is finished
            // when the count drops to 0.
            if (selectCount == 1 && !isItemSelected) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            } else if (selectCount == 0) {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
            // The title is set on whatever actionMode holds at this point, singular for one item
            // and "N items" otherwise, e.g. 3 gives "3 " plus lbl_items.
            if (selectCount >= 1) {
                if (selectCount == 1) {
                    actionMode.setTitle(new StringBuilder("1 ").append(getString(R.string.lbl_item)).toString());
                } else {
                    actionMode.setTitle(selectCount + " " + getString(R.string.lbl_items));
                }
            }
        }
    };
    public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_select_item, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete_selected:
                    showDeleteConfirm();
                    return true;
                case R.id.more_selected:
                    // The overflow popup is anchored to the action bar's more_selected view,
                    // looked up in the activity.
                    showMoreOptionSelected(getActivity().findViewById(R.id.more_selected));
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode in any way (back, finish(), a refresh) clears the adapter's
            // selection and drops the reference, so the next first selection starts a new mode.
            listFilesAdapter.clearSelected();
            actionMode = null;
        }
    };

    /**
     * Uses the single-file message when exactly one position is selected; the positions are read
     * again when OK is tapped and handed to the subclass delete.
     */
    public void showDeleteConfirm() {
        String messageConfirmDelete = listFilesAdapter.getPositionListFilesSelected().size() == 1 ? getString(R.string.txt_confirm_delete_file) : getString(R.string.txt_confirm_delete_mutil_file);
        new AlertDialog.Builder(getActivity())
                .setMessage(messageConfirmDelete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(listFilesAdapter.getPositionListFilesSelected());
                    }
                }).show();
    }

    public abstract void delete(List<Integer> positionListFilesSelected);

    @SuppressLint("RestrictedApi")
    public void showMoreOptionSelected(View anchorView) {
        // The popup is themed through a wrapper context so it uses the PopupMenuWhite style.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenuWhite);

        PopupMenu popMenu = new PopupMenu(ctw, anchorView);

        // force the popup to show menu icons
        try {
            // PopupMenu does not show item icons by default, so its private mPopup helper is
            // reached by reflection; if the lookup fails the error is logged and the menu still
            // opens without icons.
            Field mFieldPopup = popMenu.getClass().getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popMenu);
            mPopup.setForceShowIcon(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Selection is captured when the menu opens, so every action below works on these lists
        // even if the selection changes later.
        final List<FileInfo> listSelectFiles = listFilesAdapter.getListFilesSelected();
        final List<Integer> listSelectedIndex = listFilesAdapter.getPositionListFilesSelected();
        popMenu.getMenuInflater().inflate(R.menu.menu_select_cloud_more_item, popMenu.getMenu());

        MenuItem menuItemRename = popMenu.getMenu().findItem(R.id.more_rename);
        MenuItem menuItemDownload = popMenu.getMenu().findItem(R.id.more_download);
        MenuItem menuItemShare = popMenu.getMenu().findItem(R.id.more_share);

        // based on item selected to show menu item rename
        if (listSelectFiles.size() == 1) {
            menuItemRename.setVisible(true);
        } else {
            menuItemRename.setVisible(false);
        }

        // check if selected is folder then does not show download
        boolean isAllFileSelected = true;
        for (FileInfo fi : listSelectFiles) {
            if (fi.isDirectory) {
                isAllFileSelected = false;
                break;
            }
        }

        // if exist folder in selected, not show this option
        if ((listSelectFiles.size() >= 1) && isAllFileSelected) {
            menuItemDownload.setVisible(true);
        } else {
            menuItemDownload.setVisible(false);
        }

        // Share is offered only for exactly one selected item that is not a directory.
        if ((listSelectFiles.size() == 1) && !listSelectFiles.get(0).isDirectory) {
            menuItemShare.setVisible(true);
        } else {
            menuItemShare.setVisible(false);
        }

        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.more_rename:
                        showDialogRenameItem(listSelectedIndex.get(0));
                        break;
                    case R.id.more_move_to:
                        moveTo(listSelectedIndex);
                        break;
                    case R.id.more_copy_to:
                        copyTo(listSelectedIndex);
                        break;
                    case R.id.more_share:
                        share(listSelectedIndex.get(0));
                        break;
                    case R.id.more_download:
                        downloads(listSelectedIndex);
                        break;
                }
                // Every click is reported as handled, including ids not matched above.
                return true;
            }
        });
        popMenu.show();
    }

    public abstract void share(int position);

    public abstract void downloads(List<Integer> listSelectedIndex);

    /**
     * The rename field is prefilled with the item's current name; only an empty or all-space entry
     * is rejected here, and other checks are left to the subclass rename.
     */
    public void showDialogRenameItem(final int position) {
        String currentName = listFilesAdapter.getItemAtPosition(position).getName();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.popup_rename);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(getString(R.string.lbl_input_file_name), currentName, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {

            }
        });
        builder.negativeText(getString(R.string.cancel));
        builder.positiveText(getString(R.string.popup_rename));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String newName = dialog.getInputEditText().getText().toString().trim();
                if (newName.isEmpty()) {
                    CommonUtils.AppUtils.toast(getActivity(), getString(R.string.message_name_can_not_empty));
                    return;
                }
                rename(position, newName);
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public abstract void rename(int position, String newName);

    public abstract void copyTo(List<Integer> listSelectedIndex);

    public abstract void moveTo(List<Integer> listSelectedIndex);

    public abstract void startCopyTo(List<String> paths, String destinationId);

    public abstract void startMoveTo(List<String> paths, String destinationId);

    @Deprecated
    public abstract void download(int position);

    /**
     * Each provider refresh replaces the listing, so an open selection mode is finished before the
     * old positions can be used on new data.
     */
    @Override
    public void refreshListFileDropBoxCloud(String id, List<Metadata> entries) {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void refreshListFileBoxCloud(String id, List<BoxItem> children) {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void refreshListFileGoogleDrive(String folderId, String nextPageToken, List<com.google.api.services.drive.model.File> files) {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void refreshListFileOneDrive(String curFolderId, String prevFolderId, List<FileOneDrive> oneDriveFiles) {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Looks for nameFile directly inside the cloud download folder from SettingHelper, without
     * descending into subfolders.
     */
    public boolean checkFileDownloadExist(String nameFile) {
        File file = new File(SettingHelper.getCloudDownloadPath(getActivity()), nameFile);
        return file.exists();
    }

    /**
     * Chooses how to open a file by its name: ".txt" goes to the in-app editor, zip archives open
     * in HomeActivity at the file's parent folder, and everything else goes to
     * Utils.handleOpenFile.
     */
    public void handleOpenFileByExtention(String pathId, File file) {
        String filePath = file.getName();
        // The extension test is case-insensitive, but only the ".txt" branch inside acts; the
        // other listed extensions fall through to the later handlers.
        boolean canShowText = filePath.toLowerCase().endsWith(".doc") || filePath.toLowerCase().endsWith(".pdf")
                || filePath.toLowerCase().endsWith(".txt") || filePath.toLowerCase().endsWith(".xml")
                || filePath.toLowerCase().endsWith(".docx") || filePath.toLowerCase().endsWith(".xls")
                || filePath.toLowerCase().endsWith(".xlsx");
        if (canShowText) {
            // if it is txt file then open it in editor
            if (file.getName().endsWith(".txt")) {
                openFileToEdit(pathId, file.getName());
                return;
            }
        }

        // open standard apps view a file
        if (Utils.isZipFile(file.getName())) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.setAction("ACTION_OPEN_FILE");
            // HomeActivity receives the parent directory, not the archive itself, under
            // "KEY_PATH_FILE".
            intent.putExtra("KEY_PATH_FILE", file.getParent());
            startActivity(intent);
            return;
        }
        Utils.handleOpenFile(file, getContext(),false);
    }
}
