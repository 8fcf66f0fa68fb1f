/*
 * Serializable holder for one cloud upload: the target item and folder identifiers, the remote
 * folder path, the local source paths and a callback reference.
 */
package com.valrinor.filemanager.controller.models;

import com.valrinor.filemanager.controller.UploadFileCallBack;

import java.io.Serializable;
import java.util.List;

public class CloudFileUpload implements Serializable
{
    public String type = "";
    public String file_name = "";
    public String item_id = "";
    public String folder_id = "";
    public String remote_folder_path = "";
    /**
     * Single file to upload; use {@link #paths} instead.
     **/
    @Deprecated
    public String uri;
    /**
     * Local source paths; unlike the string fields this starts null.
     */
    public List<String> paths;

    public UploadFileCallBack uploadFileCallBack;
}
