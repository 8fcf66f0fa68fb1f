/*
 * JSON model holding a file's MIME type, empty by default.
 */
package com.valrinor.filemanager.models.onedrive;

public class File {
    public String mimeType = "";
    public File() {
    }
}
