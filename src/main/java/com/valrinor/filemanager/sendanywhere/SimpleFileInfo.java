/*
 * Wraps a local file as a ListSendCallback entry, which ListSendManager reads through the four
 * getters. Both constructors go through set(), and a null name falls back to the file's last path
 * segment.
 */
package com.valrinor.filemanager.sendanywhere;

import android.net.Uri;

import transfer.ListSendManager;

import java.io.File;

/**
 * Adapts a File to ListSendManager.ListSendCallback. Values are captured when set() runs, not read live.
 */
public class SimpleFileInfo implements ListSendManager.ListSendCallback {

    /**
     * The name reported to the transfer; it differs from the file's own name when the two-argument
     * constructor is given one.
     */
    public String fileName;
    public long length;
    public long lastModified;
    public Uri file;


    public SimpleFileInfo(File file) {
        set(file, null);
    }

    public SimpleFileInfo(File file, String fileName) {
        set(file, fileName);
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public Uri getUri() {
        return file;
    }

    public synchronized void set(File file, String fileName) {

        this.file = Uri.fromFile(file);
        // With no name given, /sdcard/a/b.txt is reported as b.txt.
        this.fileName = (fileName == null) ? this.file.getLastPathSegment() : fileName;
        // File.length() returns 0 for a file that does not exist.
        this.length = file.length();
        // seconds since the epoch
        this.lastModified = file.lastModified() / 1000;

    }
}
