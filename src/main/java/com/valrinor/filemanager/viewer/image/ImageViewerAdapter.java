/*
 * Backs an image pager: each page is an ImageFragment built on demand for the FileInfo at its
 * position, and the page count follows the list's current size.
 */
package com.valrinor.filemanager.viewer.image;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

/**
 * One ImageFragment page per image of the list.
 */
public class ImageViewerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, so pages are built from the caller's own list.
     */
    private final List<FileInfo> mData;

    public ImageViewerAdapter(FragmentManager fm, List<FileInfo> data) {
        super(fm);
        mData = data;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(mData.get(position));
    }

    @Override
    public int getCount() {
        return mData.size();
    }
}
