/*
 * Reads the external image collection from the media store, oldest taken first, and turns each
 * camera picture into a PicInfo. loadPictures projects the columns in imageColumns and keeps rows
 * whose bucket name is DCIM or camera in any letter case. For each kept row it records path,
 * date_added, datetaken, id and byte size. It returns an empty list when the app context or cursor
 * is missing.
 */
package com.soldedor.similar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldedor.task.JunkCleanManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class PicLoader {
    /**
     * Formats with at most two decimals, so 2.5 prints as "2.5" and 3.0 as "3".
     */
    public static DecimalFormat sizeFormat;
    /**
     * Projection passed to the query; every getColumnIndex lookup below resolves against these
     * names.
     */
    public static final String[] imageColumns;
    public static final String[] sizeColumns;

    static {
        PicLoader.sizeFormat = new DecimalFormat("#.##");
        String[] columns = new String[12];
        columns[0] = "_display_name";
        columns[1] = "_data";
        columns[2] = "_id";
        columns[3] = "bucket_id";
        columns[4] = "bucket_display_name";
        columns[5] = "_size";
        columns[6] = "mime_type";
        columns[7] = "date_added";
        columns[8] = "date_modified";
        columns[9] = "datetaken";
        columns[10] = "width";
        columns[11] = "height";
        imageColumns = columns;
        String[] dimensions = new String[2];
        dimensions[0] = "height";
        dimensions[1] = "width";
        sizeColumns = dimensions;
    }

    public PicLoader() {
        super();
    }

    public static List<PicInfo> loadPictures() {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Context appContext = JunkCleanManager.getAppContext();
        // Without an application context the media store cannot be reached, so an empty list is
        // returned rather than null.
        if(appContext == null) {
            return new ArrayList<PicInfo>();
        }

        // Sorting by datetaken ascending is what SimilarScanTask relies on when it measures gaps
        // between consecutive pictures.
        Cursor cursor = appContext.getContentResolver().query(imagesUri, PicLoader.imageColumns, null, null, "datetaken asc");
        ArrayList<PicInfo> pictures = new ArrayList<PicInfo>();
        try {
        // When moveToFirst returns false the result is empty, and the list comes back empty.
        if(cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                // The bucket name is checked first, so other albums are dropped before any other
                // column is read.
                String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                // only camera pictures are compared
                if(TextUtils.isEmpty(bucketName) || (!bucketName.equalsIgnoreCase("DCIM") && !bucketName.equalsIgnoreCase("camera"))) {
                    // Inside do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    continue;
                }

                // _data holds the file path that is stored in PicInfo.
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                if(displayName != null) {
                    if(TextUtils.isEmpty(displayName)) {
                        displayName = "";
                    }
                    else {
                        int slashIndex;
                        if(displayName.endsWith("/")) {
                            slashIndex = displayName.lastIndexOf("/");
                            if(slashIndex >= 0 && slashIndex < displayName.length()) {
                                displayName = displayName.substring(0, slashIndex);
                            }
                        }

                        slashIndex = displayName.lastIndexOf("/");
                        if(slashIndex != -1) {
                            displayName = displayName.substring(slashIndex + 1);
                        }
                    }

                    int dotIndex = displayName.lastIndexOf(".");
                    if(dotIndex > 0) {
                        displayName.substring(0, dotIndex);
                    }
                }

                // Raw byte count; it is stored unscaled in PicInfo.
                Long size = cursor.getLong(cursor.getColumnIndex("_size"));
                if(size > 0 && ((long)size) >= 1024) {
                    double scaled = ((double)size.longValue());
                    String unit;
                    if(scaled >= 1024) {
                        scaled /= 1024;
                        if(scaled >= 1024) {
                            scaled /= 1024;
                            unit = "MB";
                        }
                        else {
                            unit = "KB";
                        }

                        if(scaled >= 1024) {
                            scaled /= 1024;
                            unit = "GB";
                        }
                    }
                    else {
                        unit = "B";
                    }

                    String sizeText;
                    if(unit.equals("MB") || unit.equals("GB")) {
                        sizeText = PicLoader.sizeFormat.format(scaled);
                    }
                    else {
                        sizeText = Integer.toString(((int)scaled));
                    }

                    new StringBuilder().append(sizeText).append(unit);
                }

                cursor.getString(cursor.getColumnIndex("mime_type"));
                // date_added and datetaken are read as strings; SimilarScanTask later parses
                // datetaken with Long.valueOf.
                String addedTime = cursor.getString(cursor.getColumnIndex("date_added"));
                cursor.getString(cursor.getColumnIndex("date_modified"));
                String takenTime = cursor.getString(cursor.getColumnIndex("datetaken"));
                cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                String.valueOf(cursor.getLong(cursor.getColumnIndex("bucket_id")));
                String idText = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                long id = 0;
                // Ids whose decimal form has 18 or more digits are not parsed and stay 0, while
                // "123" becomes 123.
                if(idText.length() < 18) {
                    id = Long.parseLong(idText);
                }

                // One PicInfo is added per kept row in cursor order, so the list stays sorted by
                // taken time.
                pictures.add(new PicInfo(path, addedTime, takenTime, id, size.longValue()));
            }
            while(cursor.moveToNext());
        }
        }
        finally {
            // The cursor is closed on every exit, including when a row throws.
            if(cursor != null) {
                cursor.close();
            }
        }

        return pictures;
    }
}
