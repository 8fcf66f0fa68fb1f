/*
 * Serializable model of one file or folder: its path, name, type, times, size and child count,
 * list selection and position state, and fields for marked and deleted files. rename rewrites the
 * last path segment along with the name. The Parcel constructor rebuilds fields in a fixed read
 * order, and putData and cloneObject copy the same seven core fields to and from a FileInfoClone.
 */
package com.valrinor.filemanager.models.actionfile;

import android.content.Context;
import android.os.Parcel;

import debug.log.AppLogger;

import java.io.Serializable;

/*
Model đẻ hứng dữ liệu các file (Kích thước, tên, loại file, đường dẫn, số lượng item trong thư mục, thời gian tạo, ...)
 */
public class FileInfo implements Serializable{
    public String path;
    public String name;
    public String type;
    public String createTime;
    public boolean isDirectory = false;
    public int childFiles = 0;
    /**
     * Chuổi dung lượng
     */
    @Deprecated
    public String fileSize = "";
    /**
     * số nguyên dung lượng
     */
    public long sizeFile;
    /**
     * số nguyên ngày modify
     */
    public long modifyTime = -1;
    public boolean isSelectItem = false;//Trạng thái của item khi click
    public int currentPosition = 0;
    public int offsetPosition = 0;
    /**
     * Starts at -1 until a mark id is assigned, just as modifyTime starts at -1.
     */
    public long idFileMark = -1;
    public String thumbnailPath;
    public String pathOrigin = "";//path gốc của file bị xóa
    public long deleteTime = 0;
    public FileInfo() {
    }

    /**
     * Copies only path, name, type, createTime, isDirectory, childFiles and fileSize; sizeFile,
     * modifyTime and every other field keep their current values.
     */
    public void putData(Context context, FileInfoClone fileInfoClone){
        this.path = fileInfoClone.path;
        this.name = fileInfoClone.name;
        this.type = fileInfoClone.type;
        this.createTime = fileInfoClone.createTime;
        this.isDirectory = fileInfoClone.isDirectory;
        this.childFiles = fileInfoClone.childFiles;
        this.fileSize = fileInfoClone.fileSize;
    }

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public FileInfo(String path, String name, String createTime) {
        this.path = path;
        this.name = name;
        this.createTime = createTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets name, then rebuilds path from every segment before the last plus the new name, so
     * "/sdcard/a/old.txt" splits into "", "sdcard", "a", "old.txt" and becomes
     * "/sdcard/a/new.txt". A path with no slash becomes just the new name, and since split drops
     * trailing empty strings, a path ending in "/" loses its last real segment. On a null path the
     * exception is logged and only name changes.
     */
    public void rename(String name) {
        this.name = name;
        try {
            String[] lisPath = path.split("\\/");
            StringBuilder fullPath = new StringBuilder();
            for (int i = 0; i < lisPath.length - 1; i++) {
                fullPath.append(lisPath[i]).append("/");
            }
            fullPath.append(name);
            this.path = fullPath.toString().trim();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Parcel values must be read in the order they were written, so this sequence has to match the
     * writer exactly; idFileMark, pathOrigin and deleteTime are not read and keep their defaults.
     */
    public FileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        type = in.readString();
        createTime = in.readString();
        isDirectory = in.readByte() != 0;
        childFiles = in.readInt();
        fileSize = in.readString();
        isSelectItem = in.readByte() != 0;
        currentPosition = in.readInt();
        thumbnailPath = in.readString();
        sizeFile = in.readLong();
        modifyTime = in.readLong();
        offsetPosition = in.readInt();
    }

    public void getFileSize() {
    }

    /**
     * Reverse of putData: writes the same seven fields into the given clone, leaving sizes, times
     * and selection state out.
     */
    public void cloneObject(FileInfoClone fileInfoClone) {
        fileInfoClone.path = this.path;
        fileInfoClone.name = this.name;
        fileInfoClone.type = this.type;
        fileInfoClone.createTime = this.createTime;
        fileInfoClone.isDirectory = this.isDirectory;
        fileInfoClone.childFiles = this.childFiles;
        fileInfoClone.fileSize = this.fileSize;
    }
}
