package com.valrinor.filemanager.models.actionfile;

import java.io.Serializable;

/**
 * Both paths are empty strings until set.
 */
public class FileExtract implements Serializable{
    public String pathExtractSource="";//đường dẫn file zip nguồn
    public String pathExtractTarget="";//Đường dẫn giải nén đích
    public boolean isExtractFile = false;

}
