/*
 * Serializable model of one thumbnail entry: an id string and a Large object, each with a getter
 * and setter.
 */
package com.valrinor.filemanager.models.onedrive;

import java.io.Serializable;

public class Thumbnails implements Serializable{
    public String id;
    public Large large;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Large getLarge() {
        return large;
    }

    public void setLarge(Large large) {
        this.large = large;
    }
}
