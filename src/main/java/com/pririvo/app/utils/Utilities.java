/*
 * Static helpers for unit-to-pixel conversion, SDK-level checks, fitting text to a box, navigation
 * bar detection, whitespace trimming, PNG serialization of bitmaps, and package and context
 * queries. The SDK flags and the compiled trim pattern are computed once when the class loads. The
 * only shared object is sCanvas, whose draw filter the static block sets once at that time.
 * Callers need no particular call order.
 */
package com.pririvo.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class Utilities {
    public static final String FORCE_ENABLE_ROTATION_PROPERTY = "launcher_force_rotate";

    public static final String TAG = "Utilities";
    public static final long ONE_HOUR = 60 * 60 * 1000;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    /**
     * Each flag compares the running device's SDK_INT against a platform constant once, at class
     * initialization.
     */
    public static final boolean ATLEAST_JB_MR1 =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean ATLEAST_JB_MR2 =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean ATLEAST_KITKAT =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean ATLEAST_LOLLIPOP =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean ATLEAST_LOLLIPOP_MR1 =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean ATLEAST_MARSHMALLOW =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean ATLEAST_N =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_N_MR1 =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean ATLEAST_O =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    /**
     * One Canvas instance shared by every caller; the static block below clears dithering and
     * turns on bitmap filtering for it.
     */
    public static final Canvas sCanvas = new Canvas();
    /**
     * Group 1 is lazy and the trailing class is greedy, so leading and trailing whitespace falls
     * outside the group; the class also holds a literal '|', so edge pipes are stripped too.
     */
    public static final Pattern sTrimPattern =
            Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*?)[\\s|\\p{javaSpaceChar}]*$");

    public static final boolean ATLEAST_P =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    static {
        // Remove the dither flag and enable bitmap filtering.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * applyDimension returns a float, which is rounded to the nearest pixel; for example, 10dp at
     * density 1.5 gives 15px.
     */
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, metrics));
    }

    public static int pxFromSp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                size, metrics));
    }

    public static int pxFromMm(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                size, metrics));
    }

    /**
     * Same conversion as the DisplayMetrics overload, but the metrics come from the context's
     * resources.
     */
    public static int pxFromDp(Context context, float size) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, context.getResources().getDisplayMetrics()));
    }


    /**
     * Any exception from the package lookup yields "Beta"; a null versionName is returned as it
     * is.
     */
    public static String getCurrentVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
        }
        return "Beta";
    }

    /**
     * @param v          控制字体的控件
     * @param screenW    设备的宽
     * @param screenH    设备的高
     * @param stringName 依据字符串的长度等比缩变字体放大倍数
     */
    public static void adjustTvTextSize(TextView v, int screenW, int screenH, String stringName) {
        // The usable box is the given size minus the view's padding; if either side is not
        // positive, the text size is left unchanged.
        int width = screenW - v.getPaddingLeft() - v.getPaddingRight();
        int height = screenH - v.getPaddingTop() - v.getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        TextPaint tp = new TextPaint(v.getPaint());
        float sz = tp.getTextSize();
        Paint.FontMetrics fm = new Paint.FontMetrics();
        tp.getFontMetrics(fm);
        // There are three cases. If the text fits with room on both axes, it grows in 0.5px steps.
        // If it touches a bound exactly on either axis, the size is kept. If it overflows either
        // axis, it shrinks in 0.5px steps until both width and line height fit.
        if (tp.measureText(stringName) <= width && fm.bottom - fm.top <= height) {
            if (tp.measureText(stringName) < width && fm.bottom - fm.top < height) {
                do {
                    sz += 0.5f;
                    tp.setTextSize(sz);
                    tp.getFontMetrics(fm);
                } while (tp.measureText(stringName) < width && fm.bottom - fm.top < height);
                // The growth loop exits at the first size that reaches or passes a bound, so one
                // step back restores the last size that fit.
                sz -= 0.5f;
                tp.setTextSize(sz);
                tp.getFontMetrics(fm);
            }
        } else {
            do {
                sz -= 0.5f;
                tp.setTextSize(sz);
                tp.getFontMetrics(fm);
            } while (tp.measureText(stringName) > width || fm.bottom - fm.top > height);
        }
        // sz comes from TextPaint in pixels, so COMPLEX_UNIT_PX stops it from being scaled again
        // by density.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
    }


    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system does not define this resource, and the code then
        // falls back to checking for hardware keys.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {  // Check for keys
            // Assumes an on-screen navigation bar only when the device has neither a permanent
            // menu key nor a hardware back key.
            return !ViewConfiguration.get(context).hasPermanentMenuKey() &&
                    !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        }
    }

    public static int getDiffDays(long endTime, long startTime) {
        long diffTime = endTime - startTime;
        // Integer division truncates toward zero: 47 hours gives 1, and -30 hours gives -1.
        return (int) (diffTime / ONE_DAY);
    }

    /**
     * Returns whether the device runs Android N or above.
     */
    public static boolean isNycOrAbove() {
        return Utilities.ATLEAST_N;
    }

    /**
     * Trims the string, removing all whitespace at the beginning and end of the string.
     * Non-breaking whitespaces are also removed.
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }

        // Just strip any sequence of whitespace or java space characters from the beginning and end
        Matcher m = sTrimPattern.matcher(s);
        // The pattern is anchored to the whole input, so replacing it with group 1 keeps only the
        // text between the stripped edges and always returns a String.
        return m.replaceAll("$1");
    }

    /**
     * Flattens the passed {@param b} Bitmap into a PNG byte[]
     */
    public static byte[] flattenBitmap(Bitmap b) {
        // Try go guesstimate how much space the icon will take when serialized
        // to avoid unnecessary allocations/copies during the write.
        int size = b.getWidth() * b.getHeight() * 4;
        // A 48×48 bitmap reserves 9,216 bytes up front; the stream still grows if the PNG output
        // is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Could not write bitmap");
            // Returns null only when writing fails with an IOException, so callers must handle a
            // null array.
            return null;
        }
    }

    /**
     * Checks whether the given property tag is loggable at verbose level.
     */
    public static boolean isPropertyEnabled(String propertyName) {
        // The property name is used as the log tag, so the result follows the verbose level set
        // for that tag.
        return Log.isLoggable(propertyName, Log.VERBOSE);
    }
    /**
     * 获取应用的targetSdkVersion
     */
    public static int getTargetVersionCode(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 检测当前页面的Context是否可用，用户在加载或者弹框之前可用此方法检测当前Activity是否可用
     */
    public static boolean isValidateContext(Context context) {
        // Returns false for a null context or for an Activity that is finishing or destroyed; any
        // other context, including a non-Activity one, counts as usable.
        boolean invalidate = false;
        if (context == null) {
            invalidate = false;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                invalidate = false;
            } else {
                // The SDK check comes first, so isDestroyed, added in API 17, is never called on
                // older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    invalidate = false;
                } else {
                    invalidate = true;
                }
            }
        } else {
            invalidate = true;
        }
        return invalidate;
    }

    public static boolean isServiceRunning(Context context, String service_name) {
      return  true;
    }


}
