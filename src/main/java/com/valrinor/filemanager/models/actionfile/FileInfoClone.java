package com.valrinor.filemanager.models.actionfile;

// Plain copy of the main fields of a FileInfo
public class FileInfoClone {
    /**
     * These are the same seven fields that putData and cloneObject move to and from FileInfo.
     */
    public String path;
    public String name;
    public String type;
    public String createTime;
    public boolean isDirectory = false;
    public int childFiles = 0;
    public String fileSize = "";
}
