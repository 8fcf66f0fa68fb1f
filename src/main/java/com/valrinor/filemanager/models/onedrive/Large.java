package com.valrinor.filemanager.models.onedrive;

import java.io.Serializable;

/**
 * The large thumbnail of a OneDrive item.
 */
public class Large implements Serializable {
    public String url;

    public String getUrl() {
        return url;
    }
}
