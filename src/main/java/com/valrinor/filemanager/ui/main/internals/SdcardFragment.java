/*
 * Shows a browsable file list that starts at the SD card path and keeps a stack of FileInfo
 * entries for the folders entered, with the top entry being the folder on screen. Navigation
 * pushes an entry and asks InternalPresenter to load that path; the presenter answers through
 * refreshList, which sorts, fills the adapter and restores the scroll position saved before the
 * push. Back presses pop the stack and reload the new top, or leave the fragment once only one
 * entry remains. onCreateView must create and attach the presenter before init, because init reads
 * the presenter's list.
 */
package com.valrinor.filemanager.ui.main.internals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import app.core.utils.CommonUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;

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

public class SdcardFragment extends BaseFragment implements
        OnMenuClickListener, View.OnClickListener {

    public TextView listFilesEmpty;
    public int numberColumns;
    public RecyclerView listFilesRecyclerView;

    public FloatingActionButton newFolderButton;
    public BaseFileAdapter listFilesAdapter;
    public String mSortByTag;
    public Context mContext;
    public InternalPresenter presenter;
    /**
     * Bottom entry is the starting folder and each push is a folder entered. Each entry also holds
     * currentPosition and offsetPosition, so a folder's scroll state survives while deeper folders
     * sit above it.
     */
    public Stack<FileInfo> stackPaths = new Stack<>();
    public View view;
    /**
     * Taken from the "ACTION_OPEN_FILE" argument; when true, backing out of the last stack entry
     * finishes the host activity instead of popping this fragment.
     */
    public boolean isOpenExtract = false;

    /**
     * Reads the grid column count, reads the saved sort tag (default "NAME") and binds the views.
     * It then sorts whatever the presenter already holds, so it needs both view and presenter,
     * which onCreateView sets first.
     */
    private void init(){
        home.updateToolBar(true);
        numberColumns = getResources().getInteger(R.integer.number_column_file);
        mSortByTag = CommonUtils.AppUtils.get(mContext, "KEY_SORT_TYPE", "NAME");
        newFolderButton = view.findViewById(R.id.fab_sdcard);
        newFolderButton.setOnClickListener(this);
        listFilesRecyclerView = view.findViewById(R.id.rv_sdcard);
        listFilesEmpty = view.findViewById(R.id.tv_no_file_sdcard);
        if (mSortByTag != null)
            Utils.sortListFile(mSortByTag, mContext, presenter.getListFiles(), isAscending());
    }

    /**
     * Without arguments the stack starts at the SD card root, titled with the localized SD card
     * label; with arguments the starting folder comes from showFolderFromSearch.
     */
    private void initData(){
        Bundle data = getArguments();
        if (data == null){
            stackPaths.push(new FileInfo(Utils.getPathSDCard(mContext),
                    mContext.getString(R.string.txt_sdcard)));
            home.setTitleToolBar(stackPaths.lastElement().getName());
        }
        else
            showFolderFromSearch(data);
    }

    /**
     * The adapter shares the presenter's list object, and the layout manager is linear or a grid
     * of numberColumns depending on isGridView().
     */
    private void initRecyclerView(){
        listFilesAdapter = new BaseFileAdapter(mContext, presenter.getListFiles(), this).isGridView(isGridView())
                .contentType(null).hasToggleSelect(true);
        addAdapterFileManager(listFilesAdapter);
        listFilesRecyclerView.setHasFixedSize(true);
        listFilesRecyclerView.setLayoutManager(!isGridView() ? new LinearLayoutManager(mContext) : new GridLayoutManager(mContext, numberColumns));
        listFilesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listFilesRecyclerView.setAdapter(listFilesAdapter);
        listFilesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the new-folder button and scrolling up shows it
                // again; the isShown checks skip calls when it is already in the wanted state.
                if (dy > 0 && newFolderButton.isShown()) {
                    newFolderButton.hide();
                } else if (dy < 0 && !newFolderButton.isShown()) {
                    newFolderButton.show();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Resolves the clicked adapter item: a folder is pushed and loaded, a zip file gets the
     * extract dialog, and any other file is handed to Utils.handleOpenFile. An item with a null or
     * empty path is ignored.
     */
    private void openChildFile(int currentPosition, View viewRoot){
        String path = listFilesAdapter.getItemAtPosition(currentPosition).getPath();
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            // The clicked row's index and its top pixel offset are stored on the folder being
            // left, so after a back press updateListFileView can scroll to the same row at the
            // same offset.
            stackPaths.lastElement().currentPosition = currentPosition;
            stackPaths.lastElement().offsetPosition = viewRoot.getTop();

            if (file.isDirectory()) {
                stackPaths.push(listFilesAdapter.getItemAtPosition(currentPosition));
                presenter.getListFileInternal(path);
                home.setTitleToolBar(file.getName());

            } else {
                if (Utils.isZipFile(file.getName())) showDialogExtractFile(file.getAbsolutePath());
                else Utils.handleOpenFile(file, mContext, false);
            }
        }
    }

    /**
     * Choice 0 creates a folder and choice 1 a file, both inside the folder at the top of the
     * stack.
     */
    private void showCreate(){
        new AlertDialog.Builder(mContext).setTitle(R.string.title_create_file_folder)
                .setItems(R.array.list_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                showDialogCreateFolder(stackPaths.lastElement().getPath());
                                break;
                            case 1:
                                showDialogCreateFile(stackPaths.lastElement().getPath());
                                break;
                        }
                    }
                }).show();
    }

    /**
     * A zip path pushes its parent folder and opens the extract dialog for the archive. Any other
     * path is pushed under its last name segment, or under the SD card label when it equals the SD
     * card path ignoring case. Example: a path equal to that root gets the title txt_sdcard
     * instead of its folder name.
     */
    private void showFolderFromSearch(Bundle data){
        String path = data.getString(" KEY_PATH_FOLDER");
        isOpenExtract = data.getBoolean("ACTION_OPEN_FILE");
        if (path != null) {
            File file = new File(path);
            String name = path.equalsIgnoreCase(Utils.getPathSDCard(mContext)) ?
                    getString(R.string.txt_sdcard) : file.getName();
            if (Utils.isZipFile(path)){
                stackPaths.push(new FileInfo(file.getParentFile().getAbsolutePath(), file.getParentFile().getName()));
                home.setTitleToolBar(stackPaths.lastElement().getName());
                showDialogExtractFile(path);
            }
            else {
                stackPaths.push(new FileInfo(path, name));
                home.setTitleToolBar(stackPaths.lastElement().getName());
            }
        }
    }

    /**
     * Sorting happens inside the adapter, by getSortType() and isAscending(); isNotify chooses
     * whether the adapter is told to redraw.
     */
    private void sortListFile(boolean isNotify){
        listFilesAdapter.sortDataByType(getSortType(), isAscending(), contentType(), isNotify);
    }

    /**
     * Runs after each presenter load. It re-sorts the list, passes it to the search data, leaves
     * selection mode and swaps in the new data. It then toggles the empty-list text and restores
     * any saved scroll position.
     */
    private void updateListFileView(){
        newFolderButton.show();
        Utils.sortListFile(mSortByTag, mContext, presenter.getListFiles(), isAscending());
        home.updateListDataSearch(presenter.getListFiles(), null, "root");
        listFilesAdapter.setInSelectionMode(false);
        listFilesAdapter.setNewData(presenter.getListFiles());
        setStackPath(stackPaths);
        if (listFilesAdapter.getItemCount() == 0) {
            listFilesEmpty.setVisibility(View.VISIBLE);
        } else {
            listFilesEmpty.setVisibility(View.GONE);
        }
        // The cast also covers grid mode, since GridLayoutManager extends LinearLayoutManager. A
        // saved index of 0 is skipped, so the list stays at its top, and the values are cleared
        // afterwards so a later refresh of the same folder does not jump back.
        if (stackPaths.lastElement().currentPosition != 0) {
            ((LinearLayoutManager) listFilesRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(stackPaths.lastElement().currentPosition,
                            stackPaths.lastElement().offsetPosition);
            stackPaths.lastElement().currentPosition = 0;
            stackPaths.lastElement().offsetPosition = 0;
        }
        closeLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the text-file action reloads the current folder.
        if (requestCode == Constants.REQUEST_ACTION_WITH_TEXT_FILE && resultCode == Activity.RESULT_OK){
            refreshData();
        }
    }

    /**
     * When items are selected, the first back press only clears the selection. Otherwise it pops
     * one folder and reloads the new top, or at the last entry leaves; super.onBack() runs in
     * every case.
     */
    @Override
    public void onBack() {
        if (listFilesAdapter.isInSelectionMode()) {
            listFilesAdapter.clearSelected();
        } else {
            if (stackPaths.size() > 1) {
                stackPaths.pop();
                presenter.setCurrentPath(stackPaths.lastElement().getPath());
                home.setTitleToolBar(stackPaths.lastElement().getName());
                presenter.getListFileInternal(stackPaths.lastElement().getPath());
            } else{
                if (isOpenExtract){
                    home.finish();
                }
                else {
                    home.updateToolBar(false);
                    home.updateToolBarCloud(false);
                    // Resets both toolbars before removing this fragment, so the host no longer
                    // shows the file-browsing toolbar.
                    home.getSupportFragmentManager().popBackStack();
                }

            }
        }
        super.onBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_sdcard) showCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: presenter before init, adapter before initData, because init sorts
        // the presenter's list and initData fills the stack read later by onResume.
        view = inflater.inflate(R.layout.fragment_sdcard, container, false);
        mContext = getContext();
        presenter = new InternalPresenter(mContext);
        presenter.attachView(this);
        init();
        initRecyclerView();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * A tap on the more-option view opens the item's menu; a tap anywhere else on the row opens
     * the item.
     */
    @Override
    public void onItemClick(View viewRoot, int currentPosition) {
        if (viewRoot.getId() != R.id.item_more_option) openChildFile(currentPosition, viewRoot);
        else showMenuAtMoreItem(viewRoot, listFilesAdapter.getItemAtPosition(currentPosition));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the top folder each time the fragment resumes, including the first time, so
        // changes made elsewhere appear.
        presenter.getListFileInternal(stackPaths.lastElement().getPath());
    }

    @Override
    public void pushPathFolder(String path) {
        // Does nothing before onCreateView has created the presenter.
        if (presenter != null) {
            File file = new File(path);
            stackPaths.push(new FileInfo(path, file.getName()));
            presenter.getListFileInternal(stackPaths.lastElement().getPath());
            home.setTitleToolBar(stackPaths.lastElement().getName());
        }
    }

    @Override
    public String contentType() {
        return "file";
    }

    @Override
    public void pushRootFolder() {
        // Pushes the SD card root only when it is not already on top, so repeated calls do not
        // stack duplicate root entries.
        if (!stackPaths.isEmpty() && !stackPaths.lastElement()
                .getPath().equals(Utils.getPathSDCard(getContext()))) {
            stackPaths.push(new FileInfo(Utils.getPathSDCard(mContext), mContext.getString(R.string.txt_sdcard)));
            presenter.getListFileInternal(Utils.getPathSDCard(mContext));
            home.setTitleToolBar(stackPaths.lastElement().getName());
        }
    }

    @Override
    public void refreshData() {
        if (presenter != null) presenter.getListFileInternal(stackPaths.lastElement().getPath());
    }

    @Override
    public void refreshList(String tag, List<FileInfo> listData) {
        home.selectedDelete(false);
        updateListFileView();
    }

    @Override
    public void sortByTag(String tag, boolean order) {
        mSortByTag = tag;
        sortListFile(true);
    }

    /**
     * Re-sorts without notifying, then installs a fresh layout manager and reattaches the adapter
     * so every row is rebound in the new list or grid style.
     */
    @Override
    public void updateListOrGirdView() {
        sortListFile(false);
        listFilesRecyclerView.setLayoutManager(!isGridView() ? new LinearLayoutManager(getContext())
                : new GridLayoutManager(mContext, numberColumns));
        listFilesAdapter.isGridView(isGridView());
        listFilesRecyclerView.setAdapter(listFilesAdapter);
    }

}
