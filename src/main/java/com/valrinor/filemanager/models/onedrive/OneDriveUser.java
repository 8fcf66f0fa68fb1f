/*
 * JSON model of a user, with a display name and an id that are empty by default.
 */
package com.valrinor.filemanager.models.onedrive;

public class OneDriveUser {
    public String displayName = "";
    public String id = "";
}
