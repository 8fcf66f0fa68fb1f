/*
 * JSON model wrapping the OneDriveUser that owns a drive.
 */
package com.valrinor.filemanager.models.onedrive;

public class Owner {
    public OneDriveUser user;
}
