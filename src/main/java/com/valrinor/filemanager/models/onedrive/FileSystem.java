package com.valrinor.filemanager.models.onedrive;

import java.io.Serializable;

/**
 * The fileSystemInfo facet of a OneDrive item: times as the client's file system has them.
 */
public class FileSystem implements Serializable {
}
