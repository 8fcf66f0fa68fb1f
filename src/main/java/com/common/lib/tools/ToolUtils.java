package com.common.lib.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility methods
 */
public class ToolUtils {

    public static final String OLD_USER = "old_user", NEW_USER = "new_user";

    public static final String DEGREE_SYMBOL = "\u00B0";

    public static final String PLUGIN_WIDGET = "mul_widget";
    public static final String PLUGIN_WIDGET_THEME = "mul_widget_theme";
    public static final String PLUGIN_WIDGET_USING_WIDGET = "mul_widget_using_widget";

    /**
     * Checks if app installed.
     *
     * @param context     the context
     * @param packageName the package name
     * @return true if has been installed
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        // Any exception, not only a missing package, is reported as not installed.
        boolean installed = true;
        try {
            PackageManager mPackageManager = context.getPackageManager();
            mPackageManager.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Body of a GET request to url, read as UTF-8. Any answer other than 200 throws.
     */
    public static String requestUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The image at url, or null when it cannot be loaded or decoded.
     */
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compress image bitmap.
     *
     * @param image  the image
     * @param maxKB the maximum kb
     * @return the bitmap
     */
    public static Bitmap compressImage(Bitmap image, int maxKB) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality drops by 10 per pass from 100. Integer division floors the size, so 50.9 KB
            // passes a limit of 50. If the limit is never met, quality goes below 0, compress
            // throws, and the original image is returned.
            while ((baos.toByteArray().length / 1024) > maxKB) {
                baos.reset();
                quality = quality - 10;
                image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            // Returns a new bitmap decoded from JPEG bytes, so any alpha channel is lost.
            return BitmapFactory.decodeStream(isBm, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return image;
        }

    }

    /**
     * Dp 2 px int.
     *
     * @param context the context
     * @param dp the dp
     * @return the int
     */
    public static int dp2px(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 is 4.5, which gives 5.
        return (int) (px + 0.5F);
    }

    /**
     * Drawable 2bitmap bitmap.
     *
     * @param drawable the drawable
     * @return the bitmap
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Gets date format by country.
     *
     * @param context the context
     * @return the date format by country
     */
    public static String getDateFormatByCountry(Context context) {
        String country = "";
        try {
            // Matches on the lowercased country code only. Unlisted or empty countries, and any
            // exception, fall back to "MM-dd".
            country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
            switch (country) {
                case "gb":
                case "ca":
                case "br":
                case "au":
                case "vi":
                case "ru":
                    return "dd/MM";
                case "de":
                case "ch":
                case "at":
                    return "dd.MM";
                case "us":
                    return "MM/dd";
                case "in":
                    return "dd-MM";
                case "af":
                case "za":
                    return "d/MMM";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "MM-dd";
    }

    /**
     * Gets display height pixels.
     *
     * @param context the context
     * @return the display height pixels
     */
    public static int getDisplayHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gets display width pixels.
     *
     * @param context the context
     * @return the display width pixels
     */
    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gets status bar height.
     *
     * @param context the context
     * @return the status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimen by name; returns 0 when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get the font
     *
     * @param context the context
     * @param fontPath the font path in assets folder
     * @return the typeface
     */
    public static Typeface getTypeface(Context context, String fontPath) {
        Typeface tf = Typeface.DEFAULT;
        try {
            // Falls back to Typeface.DEFAULT when the asset is missing or cannot be read.
            tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tf;
    }

    /**
     * Hide icon.
     *
     * @param mContext the m context
     * @param clazz    the clazz
     */
    public static void hideIcon(Context mContext, Class<?> clazz) {
        PackageManager packageManager = mContext.getPackageManager();
        ComponentName componentName = new ComponentName(mContext,
                clazz);
        int status = packageManager.getComponentEnabledSetting(componentName);
        // Disables only an enabled or default component, so an already disabled one is not written
        // again. DONT_KILL_APP keeps the app process alive.
        if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Px 2 dp float.
     *
     * @param context  the context
     * @param px the px
     * @return the float
     */
    public static float px2dp(Context context, int px) {
            float dp = px / context.getResources().getDisplayMetrics().density;
            return dp;
    }

    /**
     * Sets status bar color.
     *
     * @param act   the act
     * @param color the color
     */
    public static void setStatusBarColor(Activity act, int color) {
        int version = Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = act.getWindow();
                // These layout flags let content draw behind the status bar. Below Lollipop the
                // method does nothing.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(color);
            }
    }

    /**
     * Makes the status bar translucent and sizes the given placeholder view to its height.
     *
     * @param activity the activity
     * @param statusBar the StatusBar
     */
    public static void setTransparentBar(Activity activity, View statusBar) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int version = Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.KITKAT) {
                // Sets the translucent flag only when it is missing, so setAttributes is skipped
                // if it is already set. This needs KitKat or later.
                if ((attributes.flags & flagTranslucentStatus) == 0) {
                    attributes.flags |= flagTranslucentStatus;
                    window.setAttributes(attributes);
                }
            }
        if (statusBar != null) {
            // statusBar must already have layout params, otherwise getLayoutParams() returns null
            // here.
            statusBar.getLayoutParams().height = getStatusBarHeight(statusBar.getContext());
            statusBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Transparent status bar color.
     *
     * @param act the act
     */
    public static void transparentStatusBar(Activity act) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Same steps as setStatusBarColor, with the color fixed to transparent.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
