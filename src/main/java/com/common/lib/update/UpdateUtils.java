/*
 * Turns link strings into Intents and answers questions about installed apps and app stores
 * through PackageManager, keeping no state between calls. getActionIntent picks an Intent by the
 * link's scheme and hands market links to DownloadAppManager. Store checks start from
 * getInstalledMarketPkgs, which lists packages with an activity that can view a market URI.
 * hasGooglePlay searches that list for the Play Store package, while isGooglePlayDefault instead
 * asks which store activity the system resolves as the default.
 */
package com.common.lib.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.common.lib.gpmanager.DownloadAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UpdateUtils {

    public static final String STRING_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_MARKET = "market";
    public static final String SCHEME_ACTIVITY = "activity";

    public static final String GOOGLE_PLAY_PKG_NAME = "com.android.vending";

    /**
     * 通过Uri获取Intent
     *
     * @param context
     * @param uri
     * @return
     */
    public static Intent getActionIntent(Context context, String uri, String gpUri) {
        // Returns null when context is null or uri is empty. A scheme other than http, https,
        // market or activity gives an empty Intent.
        if (context != null && !TextUtils.isEmpty(uri)) {
            Uri parseUri = Uri.parse(uri);
            Intent intent = new Intent();
            // Only activity links are limited to this app's package; http and https views open
            // in a browser.
            String scheme = parseUri.getScheme();
            if (SCHEME_HTTP.equals(scheme) || STRING_HTTPS.equals(scheme)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(parseUri);
            } else if (SCHEME_MARKET.equals(scheme)) {
                String pkg = parseUri.getQueryParameter("id");
                return DownloadAppManager.getInstance().downloadAppIntent(pkg, gpUri);
            } else if (SCHEME_ACTIVITY.equals(scheme)) {
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, parseUri.getAuthority()));
                Set<String> queryParameterNames = parseUri.getQueryParameterNames();
                for (String name : queryParameterNames) {
                    String value = parseUri.getQueryParameter(name);
                    intent.putExtra(name, value);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            return intent;
        }
        return null;
    }

    /**
     * 判断App是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Only a missing package is turned into false; any other exception from getPackageInfo, or
        // a null context, propagates to the caller.
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, 0);
            return true;
        }catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开App
     *
     * @param context
     * @param packageName
     */
    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage gives null when the package is absent or has no launcher
        // entry, and then nothing is started.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context; setFlags also replaces any flags the launch intent already had.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    /**
     * 检测设备是否有Google Play
     * <p>具体实现为：获取所有应用商店的包名，然后判断是否存在Google Play的包名
     *
     * @param context
     * @return
     */
    public static boolean hasGooglePlay(Context context) {
        return hasGooglePlay(context, getInstalledMarketPkgs(context));
    }

    /**
     * The result depends only on pkgs; a null list throws NullPointerException.
     */
    public static boolean hasGooglePlay(Context context, List<String> pkgs) {
        return pkgs.contains(GOOGLE_PLAY_PKG_NAME);
    }

    /**
     * 获取Google Play默认状态
     *
     * @param context
     * @return
     */
    public static boolean isGooglePlayDefault(Context context) {
        String pkgName = "";
        PackageManager pm = context.getPackageManager();
        Intent marketIntent = new Intent(Intent.ACTION_MAIN);
        marketIntent.addCategory(Intent.CATEGORY_APP_MARKET);
        // MATCH_DEFAULT_ONLY limits matches to activities accepting CATEGORY_DEFAULT. When nothing
        // resolves, pkgName stays empty and the method returns false.
        ResolveInfo info = pm.resolveActivity(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null) {
            pkgName = info.activityInfo.packageName;
        }
        return TextUtils.equals(GOOGLE_PLAY_PKG_NAME, pkgName);
    }

    /**
     * 获取应用市场的所有package的名字
     *
     * @param context
     * @return
     */
    public static List<String> getInstalledMarketPkgs(Context context) {
        List<String> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The empty id keeps the URI well formed, so any activity handling the market scheme
        // matches whatever app would be asked for.
        intent.setData(Uri.parse("market://details?id="));
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> infos = pManager.queryIntentActivities(intent, 0);
        if (null == infos || infos.size() == 0) {
            return result;
        }
        for (int i = 0, size = infos.size(); i < size; i++) {
            String pkgName = "";
            try {
                ResolveInfo info = infos.get(i);
                // A ResolveInfo without activityInfo throws here; the catch leaves pkgName empty
                // so that entry is skipped. A package with several matching activities is added
                // once per activity.
                pkgName = info.activityInfo.packageName;
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(pkgName)) {
                result.add(pkgName);
            }
        }
        return result;
    }

}
