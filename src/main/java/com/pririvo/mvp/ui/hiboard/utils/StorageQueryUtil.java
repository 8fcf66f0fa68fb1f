/*
 * Measures used and total storage and formats the figures. Both query methods walk the storage
 * volumes through hidden StorageManager methods reached by reflection. They sum used and total
 * bytes over readable volumes whose type field is 1 or 0, then pass the sums to getUnit for
 * display. getTotalSize supplies a per-volume total from StorageStatsManager on API 26 and above.
 * Caught failures end in a zero result or empty text.
 */
package com.pririvo.mvp.ui.hiboard.utils;

import android.annotation.SuppressLint;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.pririvo.app.utils.CustomTypefaceSpan;
import com.valrinor.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class StorageQueryUtil {
    public static final String TAG = "storage";

    /**
     * Indexes 0 to 4 line up with the steps counted in getUnit, which stops dividing at index 4
     * and so never reads past this array.
     */
    public static int[] units = new int[]{R.string.sizeUnit_B, R.string.sizeUnit_kb,
            R.string.sizeUnit_Mb, R.string.sizeUnit_Gb, R.string.sizeUnit_Tb};

    /**
     * A null uuid selects StorageManager.UUID_DEFAULT. Returns -1 when that constant or its class
     * cannot be resolved on the running platform, and 0 when the stats query throws IOException.
     */
    public static long getTotalSize(Context context, String uuid) {
        UUID storageUuid;
        try {
            storageUuid = uuid == null ? StorageManager.UUID_DEFAULT
                    : UUID.fromString(uuid);
        } catch (NoClassDefFoundError | NoSuchFieldError | NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            StorageStatsManager stats = context.getSystemService(StorageStatsManager.class);
            return stats.getTotalBytes(storageUuid);
        } catch (IOException e) {
        }
        return 0;
    }

    /**
     * Divides by factor while size is strictly greater, at most four times, then formats two
     * decimals with the unit at that index, with a space on each side. With factor 1000, 1,500,000
     * becomes 1500 and then 1.5 at index 2, giving " 1.50 " plus the third unit string. Exactly
     * 1000 stays at index 0.
     */
    public static String getUnit(float size, float factor, Context context) {
        int nUnitIndex = 0;
        while (size > factor && nUnitIndex < 4) {
            size /= factor;
            ++nUnitIndex;
        }
        return String.format(Locale.getDefault(), " %.2f %s ", size,
                context.getString(units[nUnitIndex]));
    }

    /**
     * Returns the free share of storage. Below API 23 it is usable divided by total over every
     * volume. From API 23 it is (total - used) / total over type 1 and type 0 volumes. For
     * example, total 64,000,000,000 and used 48,000,000,000 give 0.25.
     */
    public static float queryPercentWithStorageManager(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.M) {
            long total = 0;
            long free = 0;
            try {
                @SuppressLint("PrivateApi") final Method getVolumeList =
                        StorageManager.class.getDeclaredMethod("getVolumeList");
                StorageVolume[] svs = (StorageVolume[]) getVolumeList.invoke(sm);
                if (svs != null) {
                    Method getPathFile = null;
                    for (StorageVolume sv : svs) {
                        // getPathFile is looked up once from the first volume and reused for the
                        // rest.
                        if (getPathFile == null) {
                            getPathFile = sv.getClass().getDeclaredMethod("getPathFile");
                        }
                        File file = (File) getPathFile.invoke(sv);
                        total += file.getTotalSpace();
                        free += file.getUsableSpace();
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 0;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 0;

            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return 0;
            }
            // When there are no volumes, total stays 0 and the float division 0f/0 gives NaN
            // instead of throwing.
            return free * 1.0f / total;
        } else {
            try {

                // Each volume object is handled only through its public type field and methods
                // found by name.
                final Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");

                //获取卷信息列表
                final List<Object> volumes = (List<Object>)getVolumes.invoke(sm);

                long total = 0; //磁盘的总空间
                long available = 0; //磁盘已用空间
                for (Object v : volumes) {
                    final Field fieldDiskLabel = v.getClass().getField("type");
                    //获取磁盘分区类型
                    final int type = fieldDiskLabel.getInt(v);
                    Log.d(TAG, "type: " + type);
                    long size = 0;
                    // A type 1 volume gets its size from getTotalSize on API 26 and above, or from
                    // getPrimaryStorageSize on API 25. On API 23 and 24 it stays 0.
                    if (type == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String fsUuid = (String)v.getClass().getDeclaredMethod("getFsUuid")
                                    .invoke(v);
                            size = getTotalSize(context, fsUuid);
                        } else if (sdkInt >= Build.VERSION_CODES.N_MR1) {
                            final Method getPrimaryStorageSize = StorageManager.class
                                    .getMethod("getPrimaryStorageSize");
                            size = (long)getPrimaryStorageSize.invoke(sm);
                        }
                        final boolean isMountedReadable = (boolean)v.getClass()
                                .getDeclaredMethod("isMountedReadable").invoke(v);
                        if (isMountedReadable) {
                            final File getPath = (File)v.getClass()
                                    .getDeclaredMethod("getPath").invoke(v);
                            // A size of 0 falls back to the path's own total space.
                            if (size == 0) {
                                size = getPath.getTotalSpace();
                            }
                            final long totalSpace = getPath.getTotalSpace(); //磁盘分区总空间
                            final long freeSpace = getPath.getFreeSpace(); //磁盘分区可用空间
                            // Used bytes are size minus the path's free bytes. When size differs
                            // from the path's total space, the difference is counted as used.
                            available += (size - freeSpace);
                            total += size;
                        }
                    } else if (type == 0) {
                        final boolean isMountedReadable = (boolean)v.getClass()
                                .getDeclaredMethod("isMountedReadable").invoke(v);
                        if (isMountedReadable) {
                            final File getPath = (File)v.getClass()
                                    .getDeclaredMethod("getPath").invoke(v);

                            available += (getPath.getTotalSpace() - getPath.getFreeSpace());
                            total += getPath.getTotalSpace();
                        }
                    }
                }
                Typeface typeface = Typeface
                        .createFromAsset(context.getAssets(), "roboto_bold.ttf");
                String mid = context.getString(R.string.storage_tip);
                String usedSize = getUnit(available, 1000, context);
                String totalSize = getUnit(total, 1000, context);
                SpannableStringBuilder span = new SpannableStringBuilder(mid
                        + " " + usedSize
                        + "/" + totalSize);
                span.setSpan(new CustomTypefaceSpan("", typeface),
                        context.getString(R.string.storage_tip).length() + 1, span.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // When total is 0, this long division throws ArithmeticException, which the
                // generic catch takes, so the method returns 0 rather than NaN.
                Log.d(TAG, (total - available) / total + "");
                return (1f * (total - available)) / total;
            } catch (SecurityException e) {
                Log.e(TAG, "缺少权限：permission.PACKAGE_USAGE_STATS");
            } catch (Exception e) {
                e.printStackTrace();
                queryWithStatFs();
            }
        }
        return 0;
    }

    public static void queryWithStatFs() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        final long blockCount = statFs.getBlockCount();
        final long blockSize = statFs.getBlockSize();
        final long availableBlocks = statFs.getAvailableBlocks();
        final long freeBlocks = statFs.getFreeBlocks();
    }

    public static SpannableStringBuilder queryWithStorageManager(Context context) {
        // Passes reset as false, so the text starts with the storage_tip string.
        return queryWithStorageManager(context, false);
    }

    /**
     * From API 23 builds "used/total" text from the same volume walk as
     * queryPercentWithStorageManager. When reset is true the text is only the sizes; otherwise the
     * storage_tip string and a space come first.
     */
    public static SpannableStringBuilder queryWithStorageManager(Context context, boolean reset) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            try {

                final Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");

                //获取卷信息列表
                final List<Object> volumes = (List<Object>)getVolumes.invoke(sm);

                long total = 0; //磁盘的总空间
                long available = 0; //磁盘已用空间
                for (Object v : volumes) {
                    final Field fieldDiskLabel = v.getClass().getField("type");
                    //获取磁盘分区类型
                    final int type = fieldDiskLabel.getInt(v);
                    Log.d(TAG, "type: " + type);
                    if (type == 1) {
                        long size = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String fsUuid = (String)v.getClass().getDeclaredMethod("getFsUuid")
                                    .invoke(v);
                            size = getTotalSize(context, fsUuid);
                        } else if (sdkInt >= Build.VERSION_CODES.N_MR1) {
                            final Method getPrimaryStorageSize = StorageManager.class
                                    .getMethod("getPrimaryStorageSize");
                            size = (long)getPrimaryStorageSize.invoke(sm);
                        }
                        final boolean isMountedReadable = (boolean)v.getClass()
                                .getDeclaredMethod("isMountedReadable").invoke(v);
                        if (isMountedReadable) {
                            final File getPath = (File)v.getClass()
                                    .getDeclaredMethod("getPath").invoke(v);
                            if (size == 0) {
                                size = getPath.getTotalSpace();
                            }
                            final long totalSpace = getPath.getTotalSpace(); //磁盘分区总空间
                            final long freeSpace = getPath.getFreeSpace(); //磁盘分区可用空间
                            available += (size - freeSpace);
                        }
                        // Added even when the volume is not mounted readable, unlike in
                        // queryPercentWithStorageManager, so such a volume raises the total
                        // without adding any used bytes.
                        total += size;
                    } else if (type == 0) {
                        final boolean isMountedReadable = (boolean)v.getClass()
                                .getDeclaredMethod("isMountedReadable").invoke(v);
                        if (isMountedReadable) {
                            final File getPath = (File)v.getClass()
                                    .getDeclaredMethod("getPath").invoke(v);

                            available += (getPath.getTotalSpace() - getPath.getFreeSpace());
                            total += getPath.getTotalSpace();
                        }
                    }
                }
                Typeface typeface = Typeface
                        .createFromAsset(context.getAssets(), "roboto_bold.ttf");
                String usedSize = getUnit(available, 1000, context);
                String totalSize = getUnit(total, 1000, context);
                if (reset) {
                    SpannableStringBuilder span = new SpannableStringBuilder(
                            usedSize + "/" + totalSize);
                    // The font span runs from 0 and stops one character short of the end, leaving
                    // out the trailing space that getUnit appends.
                    span.setSpan(new CustomTypefaceSpan("", typeface), 0, span.length() - 1,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    return span;
                } else {
                    String mid = context.getString(R.string.storage_tip);
                    SpannableStringBuilder span = new SpannableStringBuilder(mid
                            + " " + usedSize
                            + "/" + totalSize);
                    // The span starts just after the tip text and its space, and ends before the
                    // trailing space of the total size.
                    span.setSpan(new CustomTypefaceSpan("", typeface),
                            context.getString(R.string.storage_tip).length() + 1, span.length() - 1,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    return span;
                }
            } catch (SecurityException e) {
                Log.e(TAG, "缺少权限：permission.PACKAGE_USAGE_STATS");
            } catch (Exception e) {
                e.printStackTrace();
                queryWithStatFs();
            }
        } else {
            try {

                final Method getVolumeList = StorageManager.class
                        .getDeclaredMethod("getVolumeList");

                StorageVolume[] svs = (StorageVolume[])getVolumeList.invoke(sm);
                if (svs != null) {
                    Method getPathFile = null;
                    for (StorageVolume sv : svs) {
                        if (getPathFile == null) {
                            getPathFile = sv.getClass().getDeclaredMethod("getPathFile");
                        }
                        File file = (File)getPathFile.invoke(sv);
                        file.getTotalSpace();
                        file.getUsableSpace();
                    }
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Reached below API 23 and after any caught failure, so callers then get empty text.
        return new SpannableStringBuilder("");
    }
}
