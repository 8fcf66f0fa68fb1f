/*
 * Extends FileInfo with a remote item id and a thumbnail Uri.
 */
package com.valrinor.filemanager.controller.models;

import android.net.Uri;

import com.valrinor.filemanager.models.actionfile.FileInfo;

public class FileCloudInfo extends FileInfo
{
    public Uri dropboxThumbnailUri;
    public String id;
}
