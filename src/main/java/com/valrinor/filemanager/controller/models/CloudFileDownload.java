/*
 * Serializable holder for one cloud download: remote identifiers, the local target path, a nested
 * list of the same type and a callback reference.
 */
package com.valrinor.filemanager.controller.models;

import com.valrinor.filemanager.controller.DownloadFileCallBack;

import java.io.Serializable;
import java.util.List;

public class CloudFileDownload implements Serializable
{
    public String type = "";
    public String file_name = "";
    public String action_when_done = "";
    public String mime_type = "";
    public String file_id = "";
    public String file_url = "";
    public String path_lower = "";
    public String rev = "";
    /**
     * Child entries of the same type; unlike the string fields this starts null until a caller
     * sets it.
     */
    public List<CloudFileDownload> listFiles;
    public DownloadFileCallBack downloadFileCallBack;
    public String local_path;
}
