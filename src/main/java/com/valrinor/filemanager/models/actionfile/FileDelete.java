/*
 * Serializable delete request: a path, a FileInfo list, a type, a path list that starts null, and
 * an isDeleting flag.
 */
package com.valrinor.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileDelete implements Serializable{
    public String path = "";
    public List<FileInfo> listFileInfo = new ArrayList<>();
    public String fileType;
    public List<String> listFilesPath;
    public boolean isDeleting = false;
}
