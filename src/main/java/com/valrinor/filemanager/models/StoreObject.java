/*
 * Plain holder of storage figures: total and free space as doubles for internal and sdcard, plus
 * long per-category totals for each; no logic, and every field defaults to zero.
 */
package com.valrinor.filemanager.models;

public class StoreObject {
    public double totalInternal;
    public double freeInternal;
    public double totalSdcard;
    public double freeSdcard;

    public long totalImageInternal;
    public long totalVideoInternal;
    public long totalAudioInternal;
    public long totalAppInternal;
    public long totalDocumentInternal;
    public long totalOthersInternal;

    public long totalImageSdcard;
    public long totalVideoSdcard;
    public long totalAudioSdcard;
    public long totalAppSdcard;
    public long totalDocumentSdcard;
    public long totalOthersSdcard;
}
