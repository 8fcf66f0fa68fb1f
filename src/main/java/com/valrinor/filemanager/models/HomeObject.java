/*
 * Plain holder of int counters, one per category field, all zero until a caller fills them in.
 */
package com.valrinor.filemanager.models;

public class HomeObject {
    public int countApp;
    public int countDocument;
    public int countFileVideo;
    public int countFileAudio;
    public int countFileImage;
    public int countFileDownLoad;
    public int countCompress;
    public int countRecycleBin;
    public int countMark;
}
