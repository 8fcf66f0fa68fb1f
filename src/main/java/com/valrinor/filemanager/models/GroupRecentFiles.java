package com.valrinor.filemanager.models;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupRecentFiles {
    //xác dịnh title thư mục (image, video, audio,...)
    public String title = "";
    //nội dung trong thư mục
    public List<FileInfo> items = new ArrayList<>();
    public boolean isExpanding = false;

    /**
     * The given list is kept rather than copied, so later changes to it show in the group. Every
     * group starts collapsed.
     */
    public GroupRecentFiles(String title, List<FileInfo> items) {
        this.title = title;
        this.items = items;
        this.isExpanding = false;
    }
}
