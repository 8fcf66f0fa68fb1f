/*
 * Builds and shows the popup menu for file actions and passes the chosen item to an
 * ActionFileListener. The public showMenu stores the content type and selection, then derives the
 * single selected file, the selection count and whether every item is a file. The private showMenu
 * inflates the menu, sets each item's visibility from those fields and shows the popup. Clicks go
 * to actionItem, which reads the same fields. Two static helpers set item visibility in the
 * action-mode and options menus from the content type and the adapter.
 */
package com.valrinor.filemanager.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.BaseFileAdapter;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.main.ActionFileListener;
import com.valrinor.filemanager.utils.ClipboardHelper;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;

import debug.log.AppLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActionMenuFileCenter {

    public Context mContext;
    public ActionFileListener actionFileListener;
    /**
     * Compared against literals such as "folder", "favorite", "recycler_bin", "compress" and
     * "file_recent"; a null argument to showMenu is stored as "NONE_DEFINE".
     */
    public String contentType;
    public List<FileInfo> listItemsSelected;
    /**
     * Holds the selected item when exactly one is selected. Otherwise it is a placeholder with an
     * empty path, whose isSelectItem is true only for a multi-item selection.
     */
    public FileInfo fileInSingleItemList;
    /**
     * The most recently shown popup, kept so that dismissPopupMenu can close it.
     */
    public PopupMenu popupMenu;
    /**
     * Set to true by the popup's dismiss listener and reset to false just before each show, so it
     * tells whether the current popup is still open.
     */
    public boolean isDismissPopup = false;
    /**
     * True when the single selected path is a regular file, or when no path in a multi-item
     * selection is a directory.
     */
    public boolean isWholeFiles = false;
    public boolean isPasteClipboard = false;
    /**
     * 0 when nothing is selected, 1 for a single item, otherwise the size of the list.
     */
    public int numberItemsSelected = 0;

    public ActionMenuFileCenter(Context context, ActionFileListener actionFileListener) {
        this.mContext = context;
        this.actionFileListener = actionFileListener;
    }

    /**
     * Wraps the context in the PopupMenuWhite theme. It then uses reflection to reach the popup's
     * private "mPopup" helper so that icons are drawn. If the field cannot be read, the error is
     * logged and the menu is still returned, only without forced icons.
     */
    @SuppressLint("RestrictedApi")
    private PopupMenu createPopupMenuWithIcon(View anchorView) {
        ContextThemeWrapper contextThemeWrapper
                = new ContextThemeWrapper(mContext, R.style.PopupMenuWhite);
        PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, anchorView);
        // Force the popup helper to show item icons.
        try {
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) field.get(popupMenu);
            menuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return popupMenu;
    }

    /**
     * Delete is hidden for favorites. Select-all and deselect-all swap according to
     * adapter.isAllItemSelected(); with a null adapter both are hidden.
     */
    public static void toggleInActionMode(String contentType, Menu menu, BaseFileAdapter adapter) {
        menu.findItem(R.id.delete_selected).setVisible(!"favorite".equals(contentType));

        menu.findItem(R.id.select_all).setVisible(adapter != null && !adapter.isAllItemSelected());
        menu.findItem(R.id.deselect_all).setVisible(adapter != null && adapter.isAllItemSelected());
    }

    public static void toggleInOptionMenu(Context mContext, String contentType, Menu menu, BaseFileAdapter adapter) {
        // Exactly one of the grid and list toggles is shown, chosen by the current view mode. Both
        // are hidden when the content type is "NONE_DEFINE".
        menu.findItem(R.id.menu_view_grid).setVisible(!"NONE_DEFINE".equals(contentType)
                && !ViewUtils.isGridView(mContext));
        menu.findItem(R.id.menu_view_list).setVisible(!"NONE_DEFINE".equals(contentType)
                && ViewUtils.isGridView(mContext));

        menu.findItem(R.id.menu_search).setVisible(!"recycler_bin".equals(contentType));

        // Empty-trash appears only in the recycle bin, and only when the adapter has items and is
        // not in selection mode.
        menu.findItem(R.id.menu_empty_trash).setVisible("recycler_bin".equals(contentType)
                && (adapter != null && !adapter.isInSelectionMode()
                && adapter.getItemCount() > 0));

    }

    /**
     * Maps the clicked item id to a single listener call; unknown ids do nothing. Multi-item
     * actions receive listItemsSelected, and single-item actions receive fileInSingleItemList. The
     * visibility rules in showMenu keep single-item actions out of reach unless exactly one item
     * is selected, since otherwise that field is the empty-path placeholder.
     */
    public void actionItem(View anchorView, MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.action_copy_clipboard:
                // The toast is shown before the listener handles the copy.
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_clipboard));
                actionFileListener.copyToClipBoard(listItemsSelected);
                break;
            case R.id.action_copy_file:
                actionFileListener.copyFileSelected(listItemsSelected);
                break;
            case R.id.action_delete:
                actionFileListener.onDeleteFiles(listItemsSelected);
                break;
            case R.id.action_un_mark_item:
                actionFileListener.onUnMark(listItemsSelected);
                break;
            case R.id.action_book_mark_item:
                actionFileListener.onBookMark(fileInSingleItemList);
                break;
            case R.id.action_restore:
                actionFileListener.onRestoreRecycleBin(listItemsSelected);
                break;
            case R.id.action_extract_file:
                actionFileListener.onExtractFile(fileInSingleItemList);
                break;
            case R.id.action_move_file:
                actionFileListener.onMoveFileSelected(listItemsSelected);
                break;
            case R.id.action_open:
                // Opening needs the anchor view, so it is skipped when the anchor is null.
                if (anchorView != null) {
                    actionFileListener.onOpenFile(anchorView, fileInSingleItemList);
                }
                break;
            case R.id.action_open_container:
                actionFileListener.onOpenContainerFolder(fileInSingleItemList);
                break;
            case R.id.action_open_with:
                actionFileListener.onOpenWith(fileInSingleItemList);
                break;
            case R.id.action_paste_here:
                actionFileListener.onPasteHere(listItemsSelected);
                break;
            case R.id.action_rename:
                actionFileListener.onRenameFileSelected(fileInSingleItemList);
                break;
            case R.id.action_properties:
                actionFileListener.showProperties(fileInSingleItemList);
                break;
            case R.id.action_receive_anywhere:
                actionFileListener.receiveAnywhere(anchorView,fileInSingleItemList);
                break;
            case R.id.action_send_anywhere:
                actionFileListener.sendAnywhere(listItemsSelected);
                break;
            case R.id.action_select_item:
                actionFileListener.onSelectFile(fileInSingleItemList);
                break;
            case R.id.action_set_ringtone:
                actionFileListener.onSetRingtone(fileInSingleItemList);
                break;
            case R.id.action_set_wallpaper:
                actionFileListener.onSetWallPaper(fileInSingleItemList);
                break;
            case R.id.action_sort_file:
                actionFileListener.sortFile(anchorView);
                break;
            case R.id.action_share_file:
                actionFileListener.onShareFile(listItemsSelected);
                break;
            case R.id.action_settings:
                actionFileListener.onSetting();
                break;
            case R.id.action_permission:
                actionFileListener.requestPermission();
                break;
            case R.id.action_unselect_item:
                actionFileListener.onUnSelectFile();
                break;
            case R.id.action_zip_file:
                actionFileListener.onZipFile(listItemsSelected);
                break;
        }
    }

    /**
     * Does nothing before the first popup is shown or after the current one has closed.
     */
    public void dismissPopupMenu() {
        if (popupMenu != null && !isDismissPopup) {
            popupMenu.dismiss();
        }
    }

    /**
     * Stores all selection state before showing the menu. For example, with one file and one
     * folder selected, count becomes 1 and the size is 2, so numberItemsSelected is 2,
     * isWholeFiles is false and the placeholder's isSelectItem is true.
     */
    public void showMenu(View anchorView, String contentType, List<FileInfo> listItems) {
        if (contentType == null) {
            this.contentType = "NONE_DEFINE";
        } else {
            this.contentType = contentType;
        }

        if (listItems == null) {
            this.listItemsSelected = new ArrayList<>();
        } else {
            this.listItemsSelected = listItems;
        }

        // The placeholder is rebuilt on every call so that flags from an earlier selection do not
        // carry over.
        fileInSingleItemList = new FileInfo();
        fileInSingleItemList.setPath("");
        fileInSingleItemList.isSelectItem = false;
        isWholeFiles = false;
        if (listItemsSelected != null && !listItemsSelected.isEmpty()) {
            if (listItemsSelected.size() == 1) {
                numberItemsSelected = 1;
                fileInSingleItemList = listItemsSelected.get(0);
                // isFile() returns false for a path that does not exist, so such an item does not
                // count as a whole file.
                isWholeFiles = new File(fileInSingleItemList.getPath()).isFile();
            } else {
                fileInSingleItemList.isSelectItem = true;
                numberItemsSelected = listItemsSelected.size();
                int sumFiles = 0;
                int count = 0;
                for (FileInfo fileInfo : listItemsSelected) {
                    // Any path that is not a directory counts, including one that does not exist.
                    if (!new File(fileInfo.getPath()).isDirectory()) {
                        count++;
                    }
                }
                sumFiles = count;
                isWholeFiles = sumFiles == listItemsSelected.size();
            }
        } else {
            numberItemsSelected = 0;
        }
        // Paste is offered only inside a folder while the clipboard holds data. A null content
        // type yields false here.
        isPasteClipboard = "folder".equals(contentType)
                && ClipboardHelper.hasDataInClipboard(mContext);
        showMenu(anchorView);

    }

    /**
     * Builds a new popup on each call and depends on the fields set by the public showMenu.
     * contentType must be non-null because .equals is called on it directly.
     */
    private void showMenu(View anchorView) {
        PopupMenu popupMenu = createPopupMenuWithIcon(anchorView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_file, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                actionItem(anchorView,menuItem);
                return true;
            }
        });
        popupMenu.getMenu().findItem(R.id.action_settings).setVisible(numberItemsSelected == 0);

        popupMenu.getMenu().findItem(R.id.action_open).setVisible(numberItemsSelected == 1
                && !"recycler_bin".equals(contentType));
        // Needs a single selection that is neither a directory nor a zip file, outside the
        // compress and recycle-bin views.
        popupMenu.getMenu().findItem(R.id.action_open_with).setVisible((numberItemsSelected == 1
                && (!fileInSingleItemList.isDirectory && !Utils.isZipFile(fileInSingleItemList.getPath()))
                && !"compress".equals(contentType)
                && !"recycler_bin".equals(contentType))
        );

        popupMenu.getMenu().findItem(R.id.action_open_container).setVisible((numberItemsSelected == 1
                && !fileInSingleItemList.isDirectory)
                && !"folder".equals(contentType)
                && !"recycler_bin".equals(contentType));

        // Select is offered only with no selection, and only when the listener reports that
        // selection is possible.
        popupMenu.getMenu().findItem(R.id.action_select_item).setVisible((numberItemsSelected == 0
                && actionFileListener.isSelectable()));

        // For a multi-item selection this reads the placeholder's flag, which is true. For a
        // single item it reads that item's own isSelectItem.
        popupMenu.getMenu().findItem(R.id.action_unselect_item).setVisible((numberItemsSelected != 0
                && fileInSingleItemList.isSelectItem));

        popupMenu.getMenu().findItem(R.id.action_delete).setVisible((numberItemsSelected != 0
                && !"favorite".equals(contentType)));


        popupMenu.getMenu().findItem(R.id.action_paste_here).setVisible(numberItemsSelected == 0
                && isPasteClipboard && contentType.equals("folder"));

        popupMenu.getMenu().findItem(R.id.action_sort_file).setVisible(numberItemsSelected == 0
                && !contentType.equals("file_recent")
                && !contentType.equals("NONE_DEFINE"));

        popupMenu.getMenu().findItem(R.id.action_send_anywhere).setVisible((isWholeFiles
                && !"recycler_bin".equals(contentType)));

        popupMenu.getMenu().findItem(R.id.action_receive_anywhere).setVisible(
                (numberItemsSelected == 0
                        && contentType.equals("folder"))
                        && !"recycler_bin".equals(contentType));

        popupMenu.getMenu().findItem(R.id.action_copy_clipboard).setVisible(
                (numberItemsSelected != 0
                        && !"recycler_bin".equals(contentType)));
        popupMenu.getMenu().findItem(R.id.action_copy_file).setVisible(
                (numberItemsSelected != 0
                        && !"recycler_bin".equals(contentType)));

        popupMenu.getMenu().findItem(R.id.action_move_file).setVisible(
                (numberItemsSelected != 0
                        && !"recycler_bin".equals(contentType)
                        && !"favorite".equals(contentType)));

        // Extract and zip are complementary for a single item. For example, one .zip selected in a
        // folder shows extract and hides zip. Any other non-empty selection in a folder shows zip.
        popupMenu.getMenu().findItem(R.id.action_extract_file).setVisible((numberItemsSelected == 1
                && Utils.isZipFile(fileInSingleItemList.getPath()))
                && ("folder".equals(contentType) || "compress".equals(contentType)));
        popupMenu.getMenu().findItem(R.id.action_zip_file).setVisible((numberItemsSelected != 0
                && "folder".equals(contentType))
                && !(numberItemsSelected == 1 && Utils.isZipFile(fileInSingleItemList.getPath())));

        popupMenu.getMenu().findItem(R.id.action_rename).setVisible((numberItemsSelected == 1
                && !"recycler_bin".equals(contentType) && !"favorite".equals(contentType)));

        popupMenu.getMenu().findItem(R.id.action_properties).setVisible(numberItemsSelected == 1);

        popupMenu.getMenu().findItem(R.id.action_share_file).setVisible((numberItemsSelected != 0 && isWholeFiles
                && !"recycler_bin".equals(contentType)));
        // Shown only with no selection, on API 21 or higher, when no tree-URI permission is held
        // and an SD card is present.
        popupMenu.getMenu().findItem(R.id.action_permission).setVisible(numberItemsSelected == 0
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !FileUtils.isHavePermissionWithTreeUri(mContext))
                && Utils.isExistSDCard(mContext));

        popupMenu.getMenu().findItem(R.id.action_set_wallpaper)
                .setVisible(numberItemsSelected == 1
                        && Utils.isImageFile(fileInSingleItemList.getPath())
                        && !"recycler_bin".equals(contentType));
        popupMenu.getMenu().findItem(R.id.action_set_ringtone)
                .setVisible(numberItemsSelected == 1
                        && Utils.isMusicFile(fileInSingleItemList.getPath())
                        && !"recycler_bin".equals(contentType));

        popupMenu.getMenu().findItem(R.id.action_book_mark_item)
                .setVisible((numberItemsSelected == 1
                        && !actionFileListener.isInBookMark(fileInSingleItemList))
                        && !"recycler_bin".equals(contentType));
        // By Java precedence this reads as (selection in favorites) OR (a single item that is
        // already bookmarked).
        popupMenu.getMenu().findItem(R.id.action_un_mark_item)
                .setVisible((numberItemsSelected != 0
                        && "favorite".equals(contentType)
                        || (numberItemsSelected == 1 && actionFileListener.isInBookMark(fileInSingleItemList))));

        popupMenu.getMenu().findItem(R.id.action_restore).setVisible(numberItemsSelected != 0
                && "recycler_bin".equals(contentType));
        // Later calls win: these lines leave restore, un-mark, bookmark, ringtone, wallpaper,
        // send/receive, open, open-with and open-container hidden, whatever was computed above.
        popupMenu.getMenu().findItem(R.id.action_restore).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_un_mark_item).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_book_mark_item).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_set_ringtone).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_set_wallpaper).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_send_anywhere).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_receive_anywhere).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_open).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_open_with).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_open_container).setVisible(false);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                isDismissPopup = true;
            }
        });
        // Reset before show so that dismissPopupMenu acts on the new popup. The field then points
        // to this popup, and any earlier one is not dismissed here.
        isDismissPopup = false;
        this.popupMenu = popupMenu;
        popupMenu.show();
    }

}
