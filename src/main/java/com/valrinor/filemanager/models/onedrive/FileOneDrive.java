/*
 * JSON model of one OneDrive item: name, id, description, size and modification time, plus nested
 * folder, file, file-system, parent and thumbnail objects.
 */
package com.valrinor.filemanager.models.onedrive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FileOneDrive implements Serializable {
  public String lastModifiedDateTime = "";
  public String id = "";
  public String description = "";
  public String name = "";
  @SerializedName("@content.downloadUrl")
  public String url = "";
  public long size;
  public Folder folder;
  public File file;
  public FileSystem fileSystemInfo;
  public ParentReference parentReference;
  public ArrayList<Thumbnails> thumbnails;

}
