/*
 * Shows the current location as a horizontal breadcrumb bar and lets the user jump back along it.
 * The constructor wires the views and the home, back and crumb-click handlers to the action
 * listener. updateStackPaths reads the top of the presenter's navigation stack and derives a crumb
 * list from it. It then hands that list to the adapter and sets the title from the first crumb.
 * The remaining methods slide the bar in or out and switch the app bar's collapse-on-scroll
 * behaviour.
 */
package com.valrinor.filemanager.ui.base.v2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.adapter.StackPathsAdapter;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CurrentPathView {

    public Activity activity;
    public BaseFilePresenter presenter;

    public TextView tvTitleCurrentPath;
    public AppBarLayout appBarCurrentPath;
    public View layoutCurrentPath;
    public ImageView buttonHome, buttonBack;
    public RecyclerView stackPathsRecyclerView;
    public StackPathsAdapter stackPathsAdapter;
    public List<FileInfo> virtualStackPaths;
    public BaseFileFragmentActionListener actionListener;

    /**
     * Finds the title, app bar and path layout in the given root view, then the home, back and
     * list views inside the path layout; the crumb list starts empty until updateStackPaths fills
     * it.
     */
    public CurrentPathView(Activity mActivity, BaseFileFragmentActionListener mListener, View view, BaseFilePresenter baseFilePresenter) {
        activity = mActivity;
        tvTitleCurrentPath = view.findViewById(R.id.tv_title_current_path);
        appBarCurrentPath = view.findViewById(R.id.appbar_current_path);
        layoutCurrentPath = view.findViewById(R.id.current_path);

        actionListener = mListener;
        presenter = baseFilePresenter;

        buttonHome = layoutCurrentPath.findViewById(R.id.button_home);
        buttonBack = layoutCurrentPath.findViewById(R.id.button_back_parent);
        stackPathsRecyclerView = layoutCurrentPath.findViewById(R.id.list_folder);

        virtualStackPaths = new ArrayList<>();
        // The anonymous listener reads the field, not a captured copy, so at click time it sees
        // whichever list updateStackPaths built last.
        stackPathsAdapter = new StackPathsAdapter(virtualStackPaths, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The last crumb is the location already shown, so tapping it does nothing; any
                // earlier crumb asks the listener to load that entry.
                if (which != virtualStackPaths.size() - 1) {
                    mListener.updateContent(virtualStackPaths.get(which));
                }
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHome();
            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second-to-last crumb is the parent of the current one, e.g. crumbs [Root,
                // DCIM, Camera] go back to DCIM; with zero or one crumb there is no parent, so it
                // goes home instead.
                if (virtualStackPaths != null && virtualStackPaths.size() > 1) {
                    mListener.updateContent(virtualStackPaths.get(virtualStackPaths.size() - 2));
                } else {
                    mListener.onHome();
                }
            }
        });

        // Non-reversed horizontal layout, so crumbs run left to right from the root to the current
        // location.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        stackPathsRecyclerView.setLayoutManager(linearLayoutManager);
        stackPathsRecyclerView.setAdapter(stackPathsAdapter);

    }

    /**
     * Turns the root crumb's type into a localized label and writes it to both the title and the
     * crumb's name, so the first crumb and the title match; an unlisted type changes neither,
     * leaving the previous title in place.
     */
    private void updateRootView(FileInfo rootPathInfo) {
        switch (rootPathInfo.getType()) {
            case "image":
                tvTitleCurrentPath.setText(activity.getString(R.string.txt_images));
                rootPathInfo.setName(activity.getString(R.string.txt_images));
                break;
            case "audio":
                tvTitleCurrentPath.setText(activity.getString(R.string.txt_audios));
                rootPathInfo.setName(activity.getString(R.string.txt_audios));
                break;
            case "video":
                tvTitleCurrentPath.setText(activity.getString(R.string.txt_videos));
                rootPathInfo.setName(activity.getString(R.string.txt_videos));
                break;
            case "document":
                tvTitleCurrentPath.setText(activity.getString(R.string.txt_documents));
                rootPathInfo.setName(activity.getString(R.string.txt_documents));
                break;
            case "app":
                tvTitleCurrentPath.setText(activity.getString(R.string.txt_apps));
                rootPathInfo.setName(activity.getString(R.string.txt_apps));
                break;
            case "folder":
                // A folder root counts as the SD card only when a card is present and the path
                // lies on it; every other folder root is labelled internal storage.
                if (Utils.isExistSDCard(activity) && Utils.isSDCardPath(activity, rootPathInfo.getPath())) {
                    tvTitleCurrentPath.setText(activity.getString(R.string.txt_sdcard));
                    rootPathInfo.setName(activity.getString(R.string.txt_sdcard));
                } else {
                    tvTitleCurrentPath.setText(activity.getString(R.string.txt_internal_storage));
                    rootPathInfo.setName(activity.getString(R.string.txt_internal_storage));
                }
                break;
            case "compress":
                tvTitleCurrentPath.setText(activity.getString(R.string.lbl_compress));
                rootPathInfo.setName(activity.getString(R.string.lbl_compress));
                break;
            case "favorite":
                tvTitleCurrentPath.setText(activity.getString(R.string.lbl_favorites));
                rootPathInfo.setName(activity.getString(R.string.lbl_favorites));
                break;
            case "recycler_bin":
                tvTitleCurrentPath.setText(activity.getString(R.string.lbl_recycle_bin));
                rootPathInfo.setName(activity.getString(R.string.lbl_recycle_bin));
                break;
            case "file_recent":
                tvTitleCurrentPath.setText(activity.getString(R.string.txt_recent));
                rootPathInfo.setName(activity.getString(R.string.txt_recent));
                break;
            case "file_large":
                tvTitleCurrentPath.setText(activity.getString(R.string.txt_large_file));
                rootPathInfo.setName(activity.getString(R.string.txt_large_file));
                break;
            default:
                break;
        }
    }

    public void hide() {
        AppLogger.log("hide : ");
        // Moves the bar up by its own height so it slides out above its top edge; the view's
        // visibility flag is left unchanged.
        layoutCurrentPath.animate().translationY(-layoutCurrentPath.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    public boolean isShow() {
        return layoutCurrentPath.getVisibility() == View.VISIBLE;
    }

    public void show() {
        AppLogger.log("show : ");
        // Returns the bar to its laid-out position, undoing the offset set by hide.
        layoutCurrentPath.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    public void turnOffScrolling() {
        ViewUtils.turnOffToolbarScrolling(appBarCurrentPath, layoutCurrentPath);
        // Expands the app bar at once, without animation, so the bar is not left collapsed after
        // scrolling is switched off.
        appBarCurrentPath.setExpanded(true, false);
    }

    public void turnOnScrolling() {
        ViewUtils.turnOnToolbarScrolling(appBarCurrentPath, layoutCurrentPath);
    }

    /**
     * Rebuilds the crumbs from the top of the presenter's stack; a null or empty stack, or a null
     * top entry, returns early and leaves the current crumbs and title as they are.
     */
    public void updateStackPaths() {
        Stack<FileInfo> currentStack = presenter.getCurrentStack();
        if (currentStack == null || currentStack.isEmpty()) {
            return;
        }
        FileInfo currentPathInfo = currentStack.lastElement();
        if (currentPathInfo == null) {
            return;
        }
        // A fresh list on each call; the adapter receives it through newData, and the click
        // handlers read this field.
        virtualStackPaths = new ArrayList<>();

        // An entry with no path hides the crumb row and keeps the old title.
        if (currentStack.isEmpty() || currentPathInfo.getPath() == null || currentPathInfo.getPath().isEmpty()) {
            stackPathsRecyclerView.setVisibility(View.GONE);
        } else {
            stackPathsRecyclerView.setVisibility(View.VISIBLE);
            switch (currentPathInfo.getType()) {
                case "folder":
                    // For folders, the current folder comes first, and each ancestor is then
                    // inserted at the front so the storage root ends up at index 0.
                    virtualStackPaths.add(currentPathInfo);

                    // Walk up to the storage root, prepending each parent folder
                    File file = new File(currentPathInfo.getPath());
                    String internalPath = Utils.getInternalPath();
                    String sdCardPath = "";
                    if (Utils.isExistSDCard(activity))
                        sdCardPath = Utils.getPathSDCard(activity);
                    // Walks upward until the path equals the internal or SD card root, ignoring
                    // case. If the internal root were /storage/emulated/0 and the current folder
                    // /storage/emulated/0/DCIM/Camera, the crumbs would become
                    // [/storage/emulated/0, .../DCIM, .../DCIM/Camera].
                    while (!internalPath.equalsIgnoreCase(file.getPath()) && (sdCardPath == null || !sdCardPath.equalsIgnoreCase(file.getPath()))) {
                        // A path under neither root climbs to the filesystem root, whose parent is
                        // null, and stops there.
                        if (file.getParent() == null || file.getParent().isEmpty()) {
                            break;
                        }
                        file = new File(file.getParent());
                        FileInfo parentFileInfo = new FileInfo(file.getPath(), file.getName());
                        parentFileInfo.setType("folder");
                        // Read from the filesystem, so a missing ancestor is marked as not a
                        // directory.
                        parentFileInfo.isDirectory = file.isDirectory();
                        virtualStackPaths.add(0, parentFileInfo);
                    }
                    break;
                case "image":
                case "audio":
                case "video":
                    virtualStackPaths.add(currentPathInfo);
                    // A media entry whose path is not "root" has the entry below it on the stack
                    // put in front as its root crumb, giving two crumbs; this needs at least two
                    // entries on the stack.
                    if (!"root".equalsIgnoreCase(currentPathInfo.getPath())) {
                        virtualStackPaths.add(0, currentStack.get(currentStack.size() - 2));
                    }
                    break;
                default:
                    // Any other type shows a single crumb, which also becomes the root for the
                    // title.
                    virtualStackPaths.add(currentPathInfo);
                    break;
            }
            // The first crumb decides the title and is renamed to match it.
            updateRootView(virtualStackPaths.get(0));
            stackPathsAdapter.newData(virtualStackPaths);
            // Scrolls to the last crumb so the current location stays visible when the row is
            // wider than the screen.
            stackPathsRecyclerView.scrollToPosition(stackPathsAdapter.getItemCount() - 1);
        }
    }

}
