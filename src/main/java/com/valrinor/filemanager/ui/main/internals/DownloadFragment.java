/*
 * Shows the device's Download folder as a browsable list, where the user can enter subfolders,
 * open or extract files, and create new files or folders. onCreateView builds a presenter, wires
 * the views and the adapter, seeds stackPaths with the Download folder and asks the presenter to
 * list it. The presenter answers later through refreshList, which sorts the loaded files, gives
 * them to the adapter and restores any saved scroll position. stackPaths is the navigation history
 * that every method shares: its top entry is the folder on screen, pushed on entering a folder and
 * popped by onBack.
 */
package com.valrinor.filemanager.ui.main.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.utils.CommonUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.BaseFileAdapter;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BaseFragment;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class DownloadFragment extends BaseFragment implements OnMenuClickListener, View.OnClickListener {
    public View view;
    public BaseFileAdapter listFilesAdapter;
    public FloatingActionButton newFolderButton;
    public int numberColumns;
    public RecyclerView listFilesRecyclerView;
    public TextView listFilesEmpty;
    public Context mContext;
    public String mSortByTag;
    /**
     * Each entry also stores the scroll index and pixel offset to restore on returning to it.
     * Methods call lastElement without checking, so the stack must hold an entry once onCreateView
     * has run.
     */
    public Stack<FileInfo> stackPaths = new Stack<>();
    public InternalPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_downloads, container, false);
        mContext = getContext();
        presenter = new InternalPresenter(mContext);
        presenter.attachView(this);
        init();
        getAllFileDownLoad();

        // The load is asynchronous, so the list arrives later through refreshList.
        presenter.getListFileInternal(stackPaths.lastElement().getPath());

        return view;
    }

    private void getAllFileDownLoad() {
        // Built by appending to the external storage root, so a root of /storage/emulated/0 gives
        // /storage/emulated/0/Download/ with a trailing slash; pushRootFolder compares against
        // this same string.
        String pathDownload = Environment.getExternalStorageDirectory() + "/Download/";
        stackPaths.add(new FileInfo(pathDownload, getString(R.string.txt_downloads)));

    }

    private void init() {
        mSortByTag = CommonUtils.AppUtils.get(mContext, "KEY_SORT_TYPE", "NAME");
        newFolderButton = (FloatingActionButton) view.findViewById(R.id.fab_download);
        newFolderButton.setOnClickListener(this);
        listFilesRecyclerView = view.findViewById(R.id.rv_download);
        listFilesEmpty = view.findViewById(R.id.tv_no_file_download);
        initRecyclerView();

    }

    private void initRecyclerView() {
        numberColumns = getResources().getInteger(R.integer.number_column_file);
        // The adapter starts with the presenter's current list object. A reload replaces that list
        // rather than refilling it, so updateListFileView has to pass the new one with setNewData.
        listFilesAdapter = new BaseFileAdapter(getActivity(), presenter.getListFiles(), this)
                .hasToggleSelect(true)
                .contentType(null)
                .isGridView(isGridView());
        addAdapterFileManager(listFilesAdapter);
        listFilesRecyclerView.setHasFixedSize(true);
        listFilesRecyclerView.setLayoutManager(!isGridView()
                ? new LinearLayoutManager(getContext())
                : new GridLayoutManager(getContext(), numberColumns));
        listFilesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        listFilesRecyclerView.setAdapter(listFilesAdapter);
    }


    /**
     * A folder is pushed onto stackPaths and listed, a zip file gets the extract dialog, and any
     * other file goes to Utils.handleOpenFile; entries with a null or empty path are ignored.
     */
    private void openChildFile(int pos, View view) {
        FileInfo fileInfo = listFilesAdapter.getItemAtPosition(pos);
        String path = fileInfo.getPath();
        if (path != null && !path.isEmpty()) {
            File child = new File(path);
            // Records the tapped index and the clicked view's top in pixels on the folder being
            // left, so that when onBack pops back to this entry updateListFileView can scroll
            // there again.
            stackPaths.lastElement().currentPosition = pos;
            stackPaths.lastElement().offsetPosition = view.getTop();
            if (child.isDirectory()) {
                stackPaths.push(fileInfo);
                presenter.getListFileInternal(path);
            } else {
                String name = child.getName();
                if (Utils.isZipFile(name)) {
                    showDialogExtractFile(child.getAbsolutePath());
                } else {
                    Utils.handleOpenFile(child, mContext, false);
                }

            }
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        int id = view.getId();
        if (id == R.id.item_more_option) {
            FileInfo fileInfo = listFilesAdapter.getItemAtPosition(pos);
            showMenuAtMoreItem(view, fileInfo);
        } else openChildFile(pos, view);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    private void showCreate() {
        new AlertDialog.Builder(mContext).setTitle(R.string.title_create_file_folder)
                .setItems(R.array.list_create,
                        (dialog, which) -> {
                            // which is the index into R.array.list_create: 0 creates a folder and
                            // 1 a file, both in the folder on top of stackPaths; any other index
                            // does nothing.
                            switch (which) {
                                case 0:
                                    showDialogCreateFolder(stackPaths.lastElement().getPath());
                                    break;
                                case 1:
                                    showDialogCreateFile(stackPaths.lastElement().getPath());
                                    break;
                            }

                        }).show();
    }


    @Override
    public void refreshList(String path, List<FileInfo> listData) {
        // The listData argument is ignored; updateListFileView reads the presenter's list
        // directly.
        updateListFileView();
    }

    @Override
    public void sortByTag(String type, boolean order) {
        this.mSortByTag = type;
        updateListFileView();
    }

    private void sortListFile(boolean isRefresh) {
        listFilesAdapter.sortDataByType(getSortType(), isAscending(), contentType(), isRefresh);
    }

    private void updateListFileView() {
        newFolderButton.show();
        // The presenter's list is sorted in place by mSortByTag before the adapter receives it,
        // and selection mode is switched off because the earlier rows no longer apply.
        Utils.sortListFile(mSortByTag, home, presenter.getListFiles(), isAscending());
        listFilesAdapter.setInSelectionMode(false);
        listFilesAdapter.setNewData(presenter.getListFiles());
        setStackPath(stackPaths);
        if (listFilesAdapter.getItemCount() == 0) {
            listFilesEmpty.setVisibility(View.VISIBLE);
        } else {
            listFilesEmpty.setVisibility(View.GONE);
            newFolderButton.show();
        }

        // Restore the scroll position remembered when the folder was left
        if (stackPaths.lastElement().currentPosition != 0) {
            // The cast works in both list and grid mode because GridLayoutManager extends
            // LinearLayoutManager.
            LinearLayoutManager layout = (LinearLayoutManager) listFilesRecyclerView.getLayoutManager();
            layout.scrollToPositionWithOffset(stackPaths.lastElement().currentPosition,
                    stackPaths.lastElement().offsetPosition);
            // Cleared after use so that a later refresh of the same folder, such as after a sort,
            // does not jump again. For example, leaving at item 12 whose row top was 240 scrolls
            // back to item 12 at offset 240. A saved index of 0 is never restored, since that is
            // the top anyway.
            stackPaths.lastElement().currentPosition = 0;
            stackPaths.lastElement().offsetPosition = 0;
        }
        closeLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_download:
                showCreate();
                break;
        }
    }

    @Override
    public void pushRootFolder() {
        // The Download entry is pushed only when it is not already on top, so repeated calls do
        // not stack copies. The top folder is reloaded either way, and earlier entries stay for
        // onBack.
        if (stackPaths.size() > 0) {
            String pathDownload = Environment.getExternalStorageDirectory() + "/Download/";
            if (!pathDownload.equals(stackPaths.lastElement().getPath()))
                stackPaths.push(new FileInfo(pathDownload, getString(R.string.txt_downloads)));
            presenter.getListFileInternal(stackPaths.lastElement().getPath());
        }
    }

    @Override
    public String contentType() {
        return "folder";
    }

    @Override
    public void refreshData() {
        if (presenter != null)
            presenter.getListFileInternal(stackPaths.lastElement().getPath());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after a text-file activity reports success, since it may have changed the
        // folder.
        if (requestCode == Constants.REQUEST_ACTION_WITH_TEXT_FILE && resultCode == Activity.RESULT_OK) {
            AppLogger.log("Refresh List after Action Text File");
            refreshData();
        }
    }

    @Override
    public void onBack() {
        // Back first leaves selection mode, then climbs one folder, and only at the bottom entry
        // pops this fragment off the activity's back stack; super.onBack runs in every case.
        if (listFilesAdapter.isInSelectionMode()) {
            listFilesAdapter.clearSelected();
        } else if (stackPaths.size() > 1) {
            stackPaths.pop();
            presenter.getListFileInternal(stackPaths.lastElement().getPath());
        } else {
            home.getSupportFragmentManager().popBackStack();

        }
        super.onBack();
    }

    @Override
    public void updateListOrGirdView() {
        // Re-sorts the adapter's data without the refresh flag, then swaps the layout manager and
        // reattaches the adapter so rows are rebound with the new item layout.
        sortListFile(false);
        listFilesRecyclerView.setLayoutManager(!isGridView()
                ? new LinearLayoutManager(getContext())
                : new GridLayoutManager(getContext(), numberColumns));
        listFilesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listFilesAdapter.isGridView(isGridView());
        listFilesRecyclerView.setAdapter(listFilesAdapter);
    }
}
