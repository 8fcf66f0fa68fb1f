/*
 * JSON model of a drive: its id, its drive type and a nested owner.
 */
package com.valrinor.filemanager.models.onedrive;

public class OneDriveInformation {
    public String id = "";
    public String driveType = "";
    public Owner owner;
}
