package com.valrinor.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileCopyMove implements Serializable {
    public String from = "";//Nguồn
    public String to = "";//Đích
    /**
     * Every list starts empty rather than null.
     */
    public List<String> listPathTarget = new ArrayList<>();//Danh sách đường dẫn đích
    public List<FileInfo> listFiles = new ArrayList<>();
    public List<String> listFilesName = new ArrayList<>();//Danh sách tên file
    public String fileType;
    /**
     * The flags are volatile, so a change written on one thread is seen by others without locking.
     */
    public volatile boolean isMoveFiles = false;//Cho biết đang move
    public volatile boolean isCopying = false;
    public volatile boolean isRestoring = false;
}
