/*
 * JSON model of an item's parent: the drive id, item id, name and path strings.
 */
package com.valrinor.filemanager.models.onedrive;

public class ParentReference {
    public String driveId = "";
    public String id = "";
    public String name = "";
    public String path = "";
}
