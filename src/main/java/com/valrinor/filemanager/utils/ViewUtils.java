/*
 * Gives helpers for the file-list screens: grid column counts by orientation and file type,
 * reading and writing of view and sort preferences, a sort dialog, an SD-card introduction
 * overlay, and toggling of toolbar scrolling. The preferences live under keys through
 * CommonUtils.AppUtils. The sort dialog writes the same "KEY_SORT_TYPE" and "KEY_ASCENDING" keys
 * that getSortType and isAscending read, then calls the listener's updateSortView so the screen
 * can read the new values again.
 */
package com.valrinor.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import com.google.android.material.appbar.AppBarLayout;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragmentActionListener;
import com.valrinor.filemanager.ui.main.introduction.IntroductionSDCardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ViewUtils {
    /**
     * A null type returns 1 before any resource is read. Only the exact, case-sensitive values
     * "image", "video" and "audio" take the media column counts, and every other string takes the
     * file counts.
     */
    public static int columnGrid(Context context, String typeFile) {
        if (typeFile == null) {
            return 1;
        }
        AppLogger.error("ViewUtils Orientation : " + context.getResources().getConfiguration().orientation);
        // Any orientation other than portrait, undefined included, takes the landscape integers.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (typeFile.equals("image") ||
                    typeFile.equals("video") ||
                    typeFile.equals("audio")) {
                return context.getResources().getInteger(R.integer.number_column_media);
            } else {
                return context.getResources().getInteger(R.integer.number_column_file);
            }
        } else {
            if (typeFile.equals("image") ||
                    typeFile.equals("video") ||
                    typeFile.equals("audio")) {
                return context.getResources().getInteger(R.integer.number_column_media_landscape);
            } else {
                return context.getResources().getInteger(R.integer.number_column_file_landscape);
            }
        }
    }

    /**
     * Returns "NAME" both when the key is missing and when reading it throws, and the exception is
     * logged.
     */
    public static String getSortType(Context context) {
        String sortType = "NAME";
        try {
            sortType = CommonUtils.AppUtils.get(context, "KEY_SORT_TYPE", "NAME");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return sortType;
    }

    /**
     * There is no try/catch here, unlike isGridView, so a failed read passes its exception to the
     * caller. When nothing is stored, the result is ascending.
     */
    public static boolean isAscending(Context context) {
        return CommonUtils.AppUtils.get(context, "KEY_ASCENDING", Boolean.valueOf(true));
    }

    /**
     * Grid is the default, both when nothing is stored and when reading fails.
     */
    public static boolean isGridView(Context context) {
        try {
            return CommonUtils.AppUtils.get(context, "GRID_VIEW", Boolean.valueOf(true));
        } catch (Exception ex) {
            return true;
        }
    }

    public static void setGridView(Context context, boolean gridView) {
        CommonUtils.AppUtils.put(context, "GRID_VIEW", Boolean.valueOf(gridView));
    }

    /**
     * Checks the radio button that matches the stored sort type. The positive button saves
     * descending order and the neutral button saves ascending order. Both handlers map the checked
     * button to a sort key, save the flag and the key, and then notify the listener.
     */
    public static void showDialogSort(final Activity activity, final BaseFileFragmentActionListener listener) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.dialog_sort_file, null);
        final RadioGroup rdGroupSort = dialoglayout.findViewById(R.id.rd_group_sort);
        final RadioButton rdName = dialoglayout.findViewById(R.id.rd_Name);
        final RadioButton rdType = dialoglayout.findViewById(R.id.rd_Type);
        final RadioButton rdSize = dialoglayout.findViewById(R.id.rd_Size);
        final RadioButton rdModified = dialoglayout.findViewById(R.id.rd_Modified);
        String sortType = CommonUtils.AppUtils.get(activity, "KEY_SORT_TYPE", "NAME");
        if (sortType.equalsIgnoreCase("NAME")) {
            rdName.setChecked(true);
        } else if (sortType.equalsIgnoreCase("TYPE")) {
            rdType.setChecked(true);
        } else if (sortType.equalsIgnoreCase("SIZE")) {
            rdSize.setChecked(true);
        } else if (sortType.equalsIgnoreCase("DATE")) {
            rdModified.setChecked(true);
        } else {
            // A stored value outside the four known keys leaves every option unchecked, so the
            // user has to pick one before a button press saves anything.
            rdName.setChecked(false);
            rdType.setChecked(false);
            rdSize.setChecked(false);
            rdModified.setChecked(false);
        }
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.customView(dialoglayout, true);
        builder.positiveText(R.string.txt_descending);
        builder.neutralText(R.string.txt_ascending);
        // descending
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                int selectId = rdGroupSort.getCheckedRadioButtonId();
                String sortBy = "NAME";
                switch (selectId) {
                    case R.id.rd_Modified:
                        sortBy = "DATE";
                        break;
                    case R.id.rd_Name:
                        sortBy = "NAME";
                        break;
                    case R.id.rd_Size:
                        sortBy = "SIZE";
                        break;
                    case R.id.rd_Type:
                        sortBy = "TYPE";
                        break;
                    default:
                        break;
                }
                // When no button is checked, getCheckedRadioButtonId returns -1 and findViewById
                // returns null for that id, so nothing is saved and the listener is not called.
                RadioButton checkedRb = (RadioButton) dialog.findViewById(selectId);
                if (checkedRb != null) {
                    // Both preferences are written before updateSortView runs, so the listener
                    // sees the new order and key together.
                    CommonUtils.AppUtils.put(activity, "KEY_ASCENDING", Boolean.valueOf(false));
                    CommonUtils.AppUtils.put(activity, "KEY_SORT_TYPE", sortBy);
                    listener.updateSortView();
                }
            }
        });
        // ascending
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                int selectId = rdGroupSort.getCheckedRadioButtonId();
                String sortBy = "NAME";
                switch (selectId) {
                    case R.id.rd_Modified:
                        sortBy = "DATE";
                        break;
                    case R.id.rd_Name:
                        sortBy = "NAME";
                        break;
                    case R.id.rd_Size:
                        sortBy = "SIZE";
                        break;
                    case R.id.rd_Type:
                        sortBy = "TYPE";
                        break;
                    default:
                        break;
                }
                // The same guard as the descending handler: nothing is saved when no option is
                // checked.
                RadioButton checkedRb = (RadioButton) dialog.findViewById(selectId);
                if (checkedRb != null) {
                    CommonUtils.AppUtils.put(activity, "KEY_ASCENDING", Boolean.valueOf(true));
                    CommonUtils.AppUtils.put(activity, "KEY_SORT_TYPE", sortBy);
                    listener.updateSortView();
                }
            }
        });
        MaterialDialog dialog = builder.build();
        // The window exists once build() has run, and its size is set to fit the content before
        // show().
        dialog.getWindow()
                .setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Removes the intro view from any current parent first, because addContentView cannot attach a
     * view that still has a parent. A new view is created and added without start(), while an
     * existing one is added again and restarted. When the intro is done, it removes itself and
     * asks the fragment to open the document-tree picker. The result goes to the fragment under
     * REQUEST_CODE_GRANT_URI_PERMISSION, and any exception from launching the picker is ignored.
     */
    public static void showIntroductionSDCard(Activity activity, final Fragment fragment, IntroductionSDCardView showingIntro) {
        if (showingIntro != null && showingIntro.getParent() != null) {
            ((ViewGroup) showingIntro.getParent()).removeView(showingIntro);
        }
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        if (showingIntro == null) {
            showingIntro = new IntroductionSDCardView(activity);
            activity.addContentView(showingIntro, params);
        } else {
            activity.addContentView(showingIntro, params);
            showingIntro.start();
        }
        // The parameter is reassigned above, so the listener needs this final copy to capture it.
        final IntroductionSDCardView finalShowingIntro = showingIntro;
        showingIntro.setIntroductionListener(new IntroductionSDCardView.IntroductionListener() {
            @Override
            public void done() {
                ((ViewGroup) finalShowingIntro.getParent()).removeView(finalShowingIntro);
                try {
                    fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), Constants.REQUEST_CODE_GRANT_URI_PERMISSION);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The content view's params must be AppBarLayout.LayoutParams and the app bar's params must be
     * CoordinatorLayout.LayoutParams, or the casts throw. Clearing the flags and removing the
     * behavior leaves the bar fixed while content scrolls.
     */
    public static void turnOffToolbarScrolling(AppBarLayout appBarLayout, View contentView) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) contentView.getLayoutParams();
        params.setScrollFlags(0);  // clear all scroll flags
        contentView.setLayoutParams(params);
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        coordinatorParams.setBehavior(null);

        // Setting the changed params again makes the view lay itself out with them.
        appBarLayout.setLayoutParams(coordinatorParams);
    }

    public static void turnOnToolbarScrolling(AppBarLayout appBarLayout, View contentView) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) contentView.getLayoutParams();
        // set the layout params to SCROLL | ENTER_ALWAYS
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

        // Applying the params again is what makes the new scroll flags take effect.
        contentView.setLayoutParams(params);
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A new Behavior instance is attached on each call, so no offset state from an earlier
        // behavior is carried over.
        coordinatorParams.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(coordinatorParams);
    }
}
