package com.valrinor.filemanager.ui.base.v2;

import androidx.fragment.app.Fragment;

import com.valrinor.filemanager.models.actionfile.FileInfo;

/**
 * Callbacks a file-list fragment exposes to its host. onBackPress returns true when the fragment
 * consumed the press.
 */
public interface BaseFileFragmentActionListener {

    /**
     * View Selection Updating
     */
    void updateSelectionView();

    /**
     * View Mode Updating
     */
    void updateTypeView();

    /**
     * View Sort Updating
     */
    void updateSortView();
    
    /**
     * Update Content
     * @param nextFolder Next Folder Info
     */
    Fragment updateContent(FileInfo nextFolder);


    /**
     * Sort Viewing
     * @param tag Tag Sort
     * @param isReverse Reverse Sort
     */
    @Deprecated
    void sortByTag(String tag, boolean isReverse);
    /**
     * Updaing Data for View
     */
    void refreshData();

    /**
     * On BackPress Event
     * @return it's consumer
     */
    boolean onBackPress(); 
    void onHome(); 

}
