package com.valrinor.filemanager.models.actionfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileZip implements Serializable {
    public String pathZip="";//đường dẫn file zip
    public String pathSource="";//Đường dẫn gốc các file zip
    public String fileType;
    public List<FileInfo> listFiles = new ArrayList<>();
    public List<String> listFilesName = new ArrayList<>();
    /**
     * This is volatile, so a change made on one thread is seen by others at once.
     */
    public volatile boolean isZipFile = false;
}
