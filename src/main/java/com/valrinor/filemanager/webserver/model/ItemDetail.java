package com.valrinor.filemanager.webserver.model;

/**
 * One entry of the web client's file list, serialized by Gson as
 * {"name", "rights", "size", "date", "type"}, type being "dir" or "file".
 */
public class ItemDetail {
    public String name;
    public String rights;
    public String size;
    public String date;
    public String type;

    public void setName(String name) {
        this.name = name;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }
}
