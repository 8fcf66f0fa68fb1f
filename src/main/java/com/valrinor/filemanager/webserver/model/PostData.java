/*
 * Holds a status pair (error and success) alongside request values: an action, a path, one item or
 * a list of items, new paths, file names and text content. It is a plain holder whose public
 * fields also have matching getters and setters, so each value can be read or written either way.
 * It implements Serializable, so an instance can be written with Java object serialization.
 */
package com.valrinor.filemanager.webserver.model;

import java.io.Serializable;
import java.util.List;

public class PostData implements Serializable {
    /**
     * Set independently of each other; nothing in this class ties success to a null error.
     */
    public String error;
    public boolean success;

    public String action;
    public String path;
    public String item;
    /**
     * Stays null until set; no list is created here.
     */
    public List<String> items;
    public String newPath;
    public String newItemPath;
    public String toFilename;
    public String singleFilename;

    public String content;

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Stores the given list reference itself, so later changes to the caller's list show through
     * getItems().
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNewItemPath() {
        return newItemPath;
    }

    public void setNewItemPath(String newItemPath) {
        this.newItemPath = newItemPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public String getToFilename() {
        return toFilename;
    }

    public void setToFilename(String toFilename) {
        this.toFilename = toFilename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSingleFilename() {
        return singleFilename;
    }

    public void setSingleFilename(String singleFilename) {
        this.singleFilename = singleFilename;
    }
}
