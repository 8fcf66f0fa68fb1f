/*
 * Browses internal storage folder by folder, with the toolbar title following the folder on
 * screen. onCreateView wires the views, the adapter and a presenter, then seeds stackPaths either
 * with the storage root or, when arguments are present, with a folder or zip path passed in. The
 * first listing is requested in onResume, which reloads the top folder each time the fragment
 * resumes. The presenter answers through refreshList, which sorts the files, passes them to the
 * adapter and to the activity's search data, and restores a saved scroll position.
 */
package com.valrinor.filemanager.ui.main.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.File;
import java.util.List;
import java.util.Stack;

public class InternalFragment extends BaseFragment implements OnMenuClickListener, View.OnClickListener {
    public View view;
    public BaseFileAdapter listFilesAdapter;
    public FloatingActionButton newFolderButton;
    public int numberColumns;
    public RecyclerView listFilesRecyclerView;
    public TextView listFilesEmpty;
    public Context mContext;
    public String mSortByTag;

    /**
     * Navigation history with the folder on screen on top; each entry also stores the scroll index
     * and offset to restore when the user comes back. lastElement is called unchecked, so the
     * stack needs an entry before onResume.
     */
    public Stack<FileInfo> stackPaths = new Stack<>();
    public InternalPresenter presenter;
    /**
     * Read from the arguments; when true, backing out of the bottom folder finishes the activity
     * instead of only popping this fragment.
     */
    public boolean isOpenExtract = false;
    public Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_internal_storage, container, false);
        mContext = getContext();
        presenter = new InternalPresenter(mContext);
        presenter.attachView(this);
        // With no arguments the fragment opens the storage root; otherwise showFolderFromSearch
        // picks the start folder from them.
        bundle = getArguments();
        init();
        initRecyclerView();
        if (bundle == null) {
            getAllFileRootInternal();
        } else {
            showFolderFromSearch();
        }


        return view;
    }

    private void getAllFileRootInternal() {
        stackPaths.add(new FileInfo(Utils.getInternalPath(), getString(R.string.txt_internal_storage)));
        home.setTitleToolBar(stackPaths.lastElement().getName());
    }

    private void init() {
        mSortByTag = CommonUtils.AppUtils.get(mContext, "KEY_SORT_TYPE", "NAME");
        home.updateToolBar(true);
        newFolderButton = (FloatingActionButton) view.findViewById(R.id.fab_internal);
        newFolderButton.setOnClickListener(this);
        listFilesEmpty = view.findViewById(R.id.tv_no_file);
        listFilesRecyclerView = view.findViewById(R.id.rv_internal_storage);
        listFilesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Hide the button while scrolling down, show it again when scrolling up
                if (dy > 0 && newFolderButton.isShown()) {
                    newFolderButton.hide();
                } else if (dy < 0 && !newFolderButton.isShown()) {
                    newFolderButton.show();
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initRecyclerView() {
        numberColumns = getResources().getInteger(R.integer.number_column_file);
        // The adapter starts with the presenter's current list object. Each reload replaces that
        // list, so updateListFileView passes the new one through setNewData.
        listFilesAdapter = new BaseFileAdapter(mContext, presenter.getListFiles(), this)
                .isGridView(isGridView())
                .contentType(null)
                .hasToggleSelect(true);
        addAdapterFileManager(listFilesAdapter);
        listFilesRecyclerView.setHasFixedSize(true);
        listFilesRecyclerView.setLayoutManager(!isGridView()
                ? new LinearLayoutManager(getContext())
                : new GridLayoutManager(getContext(), numberColumns));
        listFilesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        listFilesRecyclerView.setAdapter(listFilesAdapter);
    }

    private void openChildFile(int pos, View view) {
        FileInfo fileInfo = listFilesAdapter.getItemAtPosition(pos);
        String path = fileInfo.getPath();
        if (path != null && !path.isEmpty()) {
            File child = new File(path);
            stackPaths.lastElement().currentPosition = pos;
            // Saves the tapped index and the clicked view's top in pixels on the folder being
            // left, so updateListFileView can scroll back there after onBack pops to it.
            stackPaths.lastElement().offsetPosition = view.getTop();
            if (child.isDirectory()) {
                stackPaths.push(fileInfo);
                presenter.getListFileInternal(path);
                // The title follows the opened folder, and onBack resets it to the entry it
                // returns to.
                home.setTitleToolBar(child.getName());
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
                            // which indexes R.array.list_create: 0 creates a folder and 1 a file
                            // in the top folder; other indexes do nothing.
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

    /**
     * Pushes any folder path on top of the history, lists it and uses its last path segment as the
     * title. The presenter check skips the call before onCreateView has run.
     */
    @Override
    public void pushPathFolder(String path) {
        if (presenter != null) {
            File file = new File(path);
            stackPaths.add(new FileInfo(path, file.getName()));
            presenter.getListFileInternal(stackPaths.lastElement().getPath());
            home.setTitleToolBar(stackPaths.lastElement().getName());
        }
    }

    @Override
    public void refreshList(String path, List<FileInfo> listData) {
        home.selectedDelete(false);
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
        Utils.sortListFile(mSortByTag, mContext, presenter.getListFiles(), isAscending());
        // The activity also receives the loaded list, with null and an empty string, so its search
        // data follows the folder on screen.
        home.updateListDataSearch(presenter.getListFiles(), null, "");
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
            // The cast holds in grid mode too, since GridLayoutManager extends
            // LinearLayoutManager.
            LinearLayoutManager layout = (LinearLayoutManager) listFilesRecyclerView.getLayoutManager();
            layout.scrollToPositionWithOffset(stackPaths.lastElement().currentPosition,
                    stackPaths.lastElement().offsetPosition);
            // Reset after use so later refreshes of the same folder, such as after a sort, do not
            // jump again. For example, a folder left at item 7 with a row top of 120 reopens
            // scrolled to item 7 at offset 120.
            stackPaths.lastElement().currentPosition = 0;
            stackPaths.lastElement().offsetPosition = 0;
        }
        closeLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_internal:
                showCreate();
                break;

        }
    }

    @Override
    public void pushRootFolder() {
        // Pushes and reloads the root only when it is not already on top; unlike the Download
        // screen, an existing root entry is not reloaded. Earlier entries remain on the stack for
        // onBack.
        if (stackPaths.size() > 0) {
            if (!stackPaths.lastElement().getPath().equals(Utils.getInternalPath())) {
                stackPaths.push(new FileInfo(Utils.getInternalPath(), getString(R.string.txt_internal_storage)));
                refreshData();
                home.setTitleToolBar(stackPaths.lastElement().getName());
            }

        }
    }

    @Override
    public String contentType() {
        return null;
    }

    @Override
    public void refreshData() {
        if (presenter != null)
            presenter.getListFileInternal(stackPaths.lastElement().getPath());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after a text-file activity reports success, since the folder may have changed.
        if (requestCode == Constants.REQUEST_ACTION_WITH_TEXT_FILE && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    @Override
    public void onBack() {
        // Back first clears the selection, then climbs one folder and retitles, and only at the
        // bottom entry resets the toolbars and pops this fragment.
        if (listFilesAdapter.isInSelectionMode()) {
            listFilesAdapter.clearSelected();
        } else if (stackPaths.size() > 1) {
            stackPaths.pop();
            presenter.getListFileInternal(stackPaths.lastElement().getPath());
            home.setTitleToolBar(stackPaths.lastElement().getName());
        } else {
            // Opened with the open-file flag, the fragment closes the whole activity on back.
            if (isOpenExtract) home.finish();
            home.updateToolBar(false);
            home.updateToolBarCloud(false);
            home.getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void updateListOrGirdView() {
        // Re-sorts the adapter data without the refresh flag, swaps the layout manager and
        // reattaches the adapter so rows rebind with the grid or list item layout.
        sortListFile(false);
        listFilesRecyclerView.setLayoutManager(!isGridView()
                ? new LinearLayoutManager(mContext)
                : new GridLayoutManager(getContext(), numberColumns));
        listFilesAdapter.isGridView(isGridView());
        listFilesRecyclerView.setAdapter(listFilesAdapter);
    }

    @Override
    public void onResume() {
        // This request gives the first listing, since onCreateView only seeds the stack. It also
        // runs on every resume, so changes made outside the fragment show up when the user
        // returns.
        presenter.getListFileInternal(stackPaths.lastElement().getPath());
        super.onResume();
    }

    /**
     * A zip path pushes its parent folder as the start folder and opens the extract dialog for the
     * zip. For example, …/Download/a.zip puts …/Download on the stack titled "Download". Any other
     * path is pushed itself, and a null path pushes nothing.
     */
    private void showFolderFromSearch() {
        String path = bundle.getString(" KEY_PATH_FOLDER");
        isOpenExtract = bundle.getBoolean("ACTION_OPEN_FILE");
        if (path != null) {
            File file = new File(path);
            // The storage root gets the localized storage name instead of its last path segment.
            String name = path.equalsIgnoreCase(Utils.getInternalPath()) ? getString(R.string.txt_internal_storage) : file.getName();
            if (Utils.isZipFile(path)) {
                stackPaths.add(new FileInfo(file.getParentFile().getAbsolutePath(), file.getParentFile().getName()));
                home.setTitleToolBar(stackPaths.lastElement().getName());
                showDialogExtractFile(path);
            } else {
                stackPaths.add(new FileInfo(path, name));
                home.setTitleToolBar(stackPaths.lastElement().getName());
            }

        }
    }
}
