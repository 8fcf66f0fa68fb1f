/*
 * Finds groups of similar camera pictures off the main thread and hands each group to
 * SimilarScanCallBack. groupByTime takes PicLoader's pictures in taken-time order, splits them
 * into runs whose neighbours are at most MAX_TAKEN_GAP apart, and drops single-picture runs.
 * computeMissingFingerprints then gives each picture an 8x8 average hash. findSimilarInGroups
 * clusters each run by Hamming distance and publishes every cluster. SimilarScanStatus.scanNow is
 * set to the path being processed at each step.
 */
package com.soldedor.similar;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.soldedor.task.JunkCleanManager;
import com.soldedor.task.SimilarScanCallBack;

import java.util.ArrayList;
import java.util.List;

public final class SimilarScanTask extends AsyncTask<Void, PicSimilarInfo, Boolean> {
    /**
     * Compared against differences of datetaken values, which the media store gives in
     * milliseconds, so 500000 is about 8.3 minutes.
     */
    public static int MAX_TAKEN_GAP = 500000;
    /**
     * Only decides whether caught exceptions print their stack traces.
     */
    public boolean cancelled = false;
    public SimilarScanCallBack callback;

    public SimilarScanTask(SimilarScanCallBack callback) {
        this.callback = callback;
    }

    private Boolean groupByTime() {
        int maxGap = SimilarScanTask.MAX_TAKEN_GAP;
        List<PicInfo> pictures = PicLoader.loadPictures();
        List<PicItemInfo> groups;
        try {
            groups = new ArrayList<PicItemInfo>();
            int groupIndex = -1;
            long lastTakenTime = 0;
            int index;
            for(index = 0; index < pictures.size(); ++index) {
                PicInfo picture = pictures.get(index);
                // A null taken time counts as 0. A non-numeric one throws, which abandons grouping
                // and leaves nothing to publish.
                long takenTime = picture.getTakenTime() == null ? 0 : Long.valueOf(picture.getTakenTime());
                // The gap is measured from the previous picture, not from the run's first, so a
                // run can span far more than the gap. Times 1000000, 1300000 and 2000000 give a
                // new run, then a join (gap 300000), then another new run (gap 700000).
                if(takenTime - lastTakenTime > maxGap) {
                    ArrayList<PicInfo> groupPictures = new ArrayList<PicInfo>();
                    groupPictures.add(picture);
                    ++groupIndex;
                    PicItemInfo group = new PicItemInfo(picture.getTakenTime(), groupPictures);
                    groups.add(group);
                }
                else if(groupIndex >= 0) {
                    groups.get(groupIndex).getPicInfoList().add(picture);
                }

                lastTakenTime = takenTime;
            }

            // Removing from the end keeps the indices of runs not yet visited valid.
            for(index = groups.size() - 1; index >= 0; --index) {
                if(groups.get(index).getPicInfoList().size() != 1) {
                    continue;
                }

                groups.remove(index);
            }
        }
        catch(Exception e) {
            // Stack traces print only until the scan is cancelled.
            if(!this.cancelled) {
                e.printStackTrace();
            }
            groups = null;
        }

        if(groups != null) {
            this.computeMissingFingerprints(groups);
            this.findSimilarInGroups(groups);
        }

        // The result is true whether or not grouping succeeded.
        return true;
    }

    /**
     * Expects a bitmap at least 8x8 in size and reads only its top-left 8x8 pixels.
     */
    public static void computeFingerprint(Bitmap bitmap, PicInfo info) {
        int[] grays = new int[64];
        int total = 0;
        for(int x = 0; x < 8; ++x) {
            for(int y = 0; y < 8; ++y) {
                int pixel = bitmap.getPixel(x, y);
                int index = x * 8 + y;
                // Gray is 0.3 red + 0.59 green + 0.11 blue, truncated; pure blue 100 (0xFF000064)
                // gives 11.
                grays[index] = ((int)(((double)(pixel & 255)) * 0.11 + (((double)(pixel >> 8 & 255)) * 0.59 + ((double)(pixel >> 16 & 255)) * 0.3)));
                total += grays[index];
            }
        }

        int average = total / 64;
        long highBits = 0;
        long lowBits = 0;
        for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 8; ++column) {
                int index = row * 8 + column;
                if(grays[index] >= average) {
                    // Bit i of the result stands for pixel index i: indices 0-31 fill lowBits and
                    // 32-63 fill highBits.
                    if(index < 32) {
                        lowBits += 1L << index;
                    }
                    else {
                        highBits += 1L << (index - 32);
                    }
                }
            }
        }

        // lowBits stays below 2^32, so adding it to the shifted high half never carries and equals
        // a bitwise OR.
        info.setmFingerPrint((highBits << 32) + lowBits);
        info.setFingerState(true);
    }

    /**
     * Each pass takes the last remaining picture as base and walks the rest backwards. A picture
     * within 9 differing bits joins the cluster and its fingerprint replaces baseFinger, so later
     * candidates are compared with the most recent match, not the base.
     */
    private void findSimilarInGroups(List<PicItemInfo> groups) {
        for(int groupIndex = 0; groupIndex < groups.size(); ++groupIndex) {
            ArrayList<PicInfo> remaining = new ArrayList<PicInfo>(groups.get(groupIndex).getPicInfoList());
            if(remaining.size() == 1) {
                continue;
            }

            while(remaining.size() > 0) {
                int lastIndex = remaining.size() - 1;
                PicInfo base = remaining.get(lastIndex);
                SimilarScanStatus.scanNow = base.getPath();
                remaining.remove(lastIndex);
                ArrayList<PicInfo> similar = new ArrayList<PicInfo>();
                long baseFinger = base.getmFingerPrint();
                for(int index = remaining.size() - 1; index >= 0; --index) {
                    long finger = remaining.get(index).getmFingerPrint();
                    if(SimilarScanTask.hammingDistance(baseFinger, finger) <= 9) {
                        similar.add(remaining.get(index));
                        remaining.remove(index);
                        baseFinger = finger;
                    }
                }

                // A base with no match forms no cluster and is simply dropped from remaining.
                if(similar.size() <= 0) {
                    continue;
                }

                similar.add(base);
                PicSimilarInfo similarInfo = new PicSimilarInfo(base.getTakenTime(), similar);
                // baseFinger now holds the last matched fingerprint, not the base picture's own.
                similarInfo.setBaseFinger(baseFinger);
                List<PicInfo> members = similarInfo.getmList();
                for(int index = 0; index < members.size(); ++index) {
                    // The base was appended last, so the member kept as best is the first match
                    // found, and every other member is pre-selected.
                    if(index == 0) {
                        members.get(index).setSelected(false);
                        members.get(index).setBest(true);
                    }
                    else {
                        similarInfo.setSelected(true);
                        members.get(index).setSelected(true);
                        members.get(index).setBest(false);
                    }
                }

                this.publishProgress(new PicSimilarInfo[]{similarInfo});
            }
        }
    }

    /**
     * Without an app context the groups are cleared, so findSimilarInGroups publishes nothing.
     * Pictures whose thumbnail is null or throws keep fingerprint 0 and still take part in the
     * comparison.
     */
    private void computeMissingFingerprints(List<PicItemInfo> groups) {
        Context appContext = JunkCleanManager.getAppContext();
        if(appContext == null) {
            groups.clear();
            return;
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        for(int groupIndex = 0; groupIndex < groups.size(); ++groupIndex) {
            int index = 0;
            while(index < groups.get(groupIndex).getPicInfoList().size()) {
                if(!groups.get(groupIndex).getPicInfoList().get(index).getFingerState()) {
                    try {
                        SimilarScanStatus.scanNow = groups.get(groupIndex).getPicInfoList().get(index).getPath();
                        Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, groups.get(groupIndex).getPicInfoList().get(index).getmID(), MediaStore.Images.Thumbnails.MINI_KIND, null);
                        if(thumbnail != null) {
                            // scale the thumbnail down to 8x8
                            Matrix matrix = new Matrix();
                            // A 512x384 thumbnail gets factors 0.015625 and 0.0208, which bring it
                            // to 8x8 for computeFingerprint.
                            matrix.postScale(8.0F / thumbnail.getWidth(), 8.0F / thumbnail.getHeight());
                            Bitmap scaled = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, false);
                            SimilarScanTask.computeFingerprint(scaled, groups.get(groupIndex).getPicInfoList().get(index));
                        }
                    }
                    catch(Exception e) {
                        if(!this.cancelled) {
                            e.printStackTrace();
                        }
                    }
                }

                ++index;
            }
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return this.groupByTime();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.callback.onSmilarScanFinish();
    }

    @Override
    public void onProgressUpdate(PicSimilarInfo... infos) {
        super.onProgressUpdate(infos);
        this.callback.onSmilarEmitOne(infos[0]);
    }

    /**
     * Counts the equal bits of the XOR and subtracts them from 64, which gives the number of
     * differing bits; 0b1011 and 0b0001 differ by 2.
     */
    public static int hammingDistance(long first, long second) {
        long difference = first ^ second;
        int sameBits = 0;
        for(int bit = 0; bit < 64; ++bit) {
            if((1L << bit & difference) == 0L) {
                ++sameBits;
            }
        }

        return 64 - sameBits;
    }
}
