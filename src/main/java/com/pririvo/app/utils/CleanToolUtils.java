/*
 * Stateless helpers used across the app: launcher shortcuts, time-of-day window checks, the
 * feedback email, view snapshots, installed-app listing, device readings (battery, CPU
 * temperature, memory, screen size, SIM country) and coloured text spans. Most methods read
 * platform services afresh on each call and share no state, though a few read or write
 * Preferences, such as the boost time that caps reported memory use. Many readings that cannot be
 * obtained fall back to -1, 0, false or a random plausible value instead of failing, so callers
 * should treat those values as sentinels.
 */
package com.pririvo.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.lib.gpmanager.DownloadAppManager;
import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.mvp.model.entity.AppInfo;
import com.pririvo.mvp.ui.hiboard.apps.compat.LauncherActivityInfoCompat;
import com.pririvo.mvp.ui.hiboard.apps.compat.LauncherAppsCompat;
import com.pririvo.mvp.ui.hiboard.apps.compat.UserHandleCompat;
import com.pririvo.mvp.ui.hiboard.apps.compat.UserManagerCompat;
import com.common.lib.statistical.facebook.FacebookEvent;
import com.common.lib.statistical.firebase.FirebaseEvent;
import com.common.lib.tools.AppUtil;
import com.valrinor.filemanager.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 通用工具类
 */
public class CleanToolUtils {

    // 添加桌面快捷键
    public static void addShortIcon(Context context, String name, int icon, Intent intent) {
        // Before Android O the launcher is asked through a broadcast. From O onward the pin
        // request goes through ShortcutManager and is skipped when that service is absent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Intent的action应该是"com.android.launcher.action.INSTALL_SHORTCUT"
            Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            shortcut.putExtra("duplicate", false);

            // 图标 第一个参数为Context 第二个参数为图标的resource id
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            // 名字
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            // 设置关联程序
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // 发送广播
            context.sendBroadcast(shortcut);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager != null) {
                // The display name is also used as the shortcut id, so two shortcuts with the same
                // name share one id.
                ShortcutInfo info = new ShortcutInfo.Builder(context, name)
                        .setShortLabel(name)
                        .setIcon(Icon.createWithResource(context, icon))
                        .setIntent(intent)
                        .setLongLabel(name)
                        .build();

                shortcutManager.requestPinShortcut(info, null);
            }
        }
    }


    /**
     * 判断当前时间是否在(startTime, endTime)区间，注意时间格式要一致
     *
     * @param nowTime   当前时间
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public static boolean belongCalendar(Date nowTime, Date startTime, Date endTime) {
        // Both bounds are exclusive, so a time equal to the start or the end returns false.
        // isBelong passes dates parsed from HH:mm, so only the time of day is compared.
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(startTime);

        //设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        //处于开始时间之后，和结束时间之前的判断
        return date.after(begin) && date.before(end);
    }


    /**
     * Opens a mail app addressed to the feedback address, with a debug-info body. Any exception,
     * or the absence of an app that handles mailto, leaves the call without effect.
     */
    public static void composeEmail(Context context, float ratings, boolean hasRatings) {
        try {
            AppUtil.getAppName(context);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
                  intent.setType("text/html")
                    .setData(Uri.parse("mailto:"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email)});

            //邮件正文
            String body = EvaluationGuideUtil.getEmailSubject(context, ratings, hasRatings, "<br/>");
            // On MIUI the raw body is sent as text, with its <br/> separators still in it;
            // elsewhere Html.fromHtml turns those separators into line breaks.
            if(DeviceUtil.isMiui(context)) intent.putExtra(Intent.EXTRA_TEXT, body);
            else intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

            // Starting the activity only when one resolves avoids ActivityNotFoundException on
            // devices without a mail client.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 将制定View转为Bitmap
     *
     * @param view 指定的View
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }

        //0为未指定大小
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        //对View进行测量：测量完后可以得到自己想要的宽和高
        view.measure(width, height);
        //对View进行布局：自己执行自己的布局
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();//启用绘图缓存
        Bitmap b = view.getDrawingCache();//获取绘图缓存中的Bitmap

        return b;
    }

    /**
     * Uses the system density and truncates instead of rounding, e.g. 10 dp at density 2.75 gives
     * 27 px.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Walks the launcher activities of every user profile and returns one entry per package,
     * skipping this app. The first activity seen for a package wins, so an app with several
     * launcher icons, or present in several profiles, appears once. The label is filled in only
     * when the package manager and the application info are available.
     */
    public static List<AppInfo> getAllInstallApps(Context context) {

        List<UserHandleCompat> profiles = UserManagerCompat.getInstance(context).getUserProfiles();
        String localPackageName = context.getPackageName();
        List<String> addedApp = new ArrayList<>();
        List<AppInfo> resApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (UserHandleCompat user : profiles) {
            List<LauncherActivityInfoCompat> infos = LauncherAppsCompat.getInstance(context).getActivityList(null, user);
            if (infos == null || infos.isEmpty()) {
                continue;
            }
            for (LauncherActivityInfoCompat info : infos) {
                if (info == null) {
                    continue;
                }
                ComponentName componentName = info.getComponentName();
                if (componentName == null) {
                    continue;
                }
                String pkg = componentName.getPackageName();
                if (TextUtils.equals(pkg, localPackageName) || addedApp.contains(pkg)) {
                    continue;
                }
                AppInfo stubInfo = new AppInfo();
                if (pm != null && info.getApplicationInfo() != null) {
                    stubInfo.setAppName(info.getApplicationInfo().loadLabel(pm).toString());
                }
                stubInfo.setPkgName(info.getApplicationInfo().packageName);
                resApps.add(stubInfo);
                addedApp.add(pkg);
            }
        }
        return resApps;
    }

    /**
     * Install time of this app in epoch milliseconds, or -1 if the package lookup fails.
     */
    public static long getAppFirstInstallTime(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static long getAppFirstInstallZeroTime(Context context) {   //返回0点0分0秒的时间
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = pi.firstInstallTime;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(firstInstallTime);
            int  year = calendar.get(Calendar.YEAR);
            int  month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DATE);
            // Rebuilding the date from year, month and day in the default time zone drops the time
            // of day, e.g. an install at 15:42 maps to 00:00:00.000 of the same local day.
            calendar.set(year, month, date, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Battery level as a 0–100 percentage from BATTERY_PROPERTY_CAPACITY, or 0 when the service is
     * unavailable.
     */
    public static int getBattery(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager != null) {
            return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return 0;
    }

    @SuppressLint("WrongConstant")
    public static String getCountyISO(Context context) {
        // Country code of the SIM provider, which can be empty when no SIM is present.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }


    public static float getCpuTemperature() {
        try {
            // Reads the first thermal zone through a shell process. The first line is divided by
            // 1000, e.g. 42500 becomes 42.5.
            Process p = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            p.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String line = reader.readLine();
            reader.close();
            p.destroy();
            if (line == null) {
                return getRandomCpuTemp(36, 48);
            }

            float temp = Float.parseFloat(line) / 1000.0f;
            // A missing line or a reading outside 20–70 is replaced by a random value from 36.0 to
            // 47.9.
            if (temp < 20f || temp > 70f) {
                temp = getRandomCpuTemp(36, 48);
            }
            // Scale 1 with rounding mode 4 (half up) keeps one decimal, e.g. 42.56 becomes 42.6.
            return new BigDecimal(temp).setScale(1, 4).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            float temp = getRandomCpuTemp(36, 48);
            // Only this exception path stores the fallback temperature in Preferences; the normal
            // and out-of-range paths do not.
            Preferences.saveCurrentCpuTemp(CleanApplication.getContext(), temp);
            return temp;
        }
    }

    public static float getRandomCpuTemp(int min, int max) { //随机生成摄氏度 保留一位小数
        if (max < min) {
            return 0;
        }
        Random r = new Random();
        // nextInt(n) yields 0 to n-1 tenths, so for 36 and 48 the result runs from 36.0 to 47.9
        // and max itself is never returned.
        return (r.nextInt((max - min) * 10) + min * 10) / 10.0f; //保留一位小数
    }

    public static String getCpuTemperatureString() {
        float temp = getCpuTemperature();
        return temp + "℃";
    }

    /**
     * Eight digits (year, month, day) in the default time zone, so two equal codes mean the same
     * local calendar day.
     */
    public static String getDayCode(long date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    /**
     * 手机的屏幕的高度
     */
    public static int getDisplayHeight(Context context) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint.y;
    }

    @SuppressLint("WrongConstant")
    public static int getPhoneScreenWidth(Context context) {
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
                // Returns -1 when there is no context or no display.
                return defaultDisplay.getWidth();
            }
        }
        return -1;
    }
//将摄氏度转化为华氏度
    public static float celsius2Fahrenheit(float temp){
        // e.g. 40 °C gives 1.8 × 40 + 32 = 104 °F.
        return 1.8f * temp + 32.0f;
    }

    public static void goGooglePlayMarket(Context context) {
        goGooglePlayMarket(context, context.getPackageName());
    }

    public static void goGooglePlayMarket(Context context, String packageName) {
        DownloadAppManager.getInstance().downloadApp(context, packageName, null);
    }

    public static boolean isBelong(String start, String end) {

        //获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            // Formatting now as HH:mm and parsing it back puts all three dates on the same base
            // day, so only hours and minutes are compared. For 08:00–22:00 the result is true at
            // 12:30 and false at exactly 08:00 or 22:00. A bound that cannot be parsed returns
            // false.
            Date nowTime = sdf.parse(sdf.format(new Date()));
            Date startTime = null;
            try {
                startTime = sdf.parse(start);

                Date endTime = null;
                try {
                    endTime = sdf.parse(end);
                    return belongCalendar(nowTime, startTime, endTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // from_notification_booster（快捷加速开关图钉），
    // from_notification_clean（快捷清理开关图钉），
    // from_notification_cpu（快捷降温开关图钉），
    // from_notification_saver（快捷省电开关图钉），
    // pop_from_boost（手机加速跳转），
    // pop_from_charge（电池充电跳转），
    // pop_from_clean（存储清理跳转），
    // pop_from_cpu（手机降温跳转），
    // pop_from_saver（电池省电跳转），
    // pop_from_security（手机安全跳转），
    // pop_from_uninstall（应用卸载跳转），
    // from_out_app（外部应用跳转）
    public static boolean isFromOutApp(String openFromOther) {
        // Exact, case-sensitive match against the twelve sources listed above; null or empty
        // returns false.
        if (TextUtils.isEmpty(openFromOther)) {
            return false;
        } else if (openFromOther.equals("from_notification_clean") ||
                openFromOther.equals("from_out_app") ||
                openFromOther.equals("from_notification_booster") ||
                openFromOther.equals("from_notification_cpu") ||
                openFromOther.equals("from_notification_saver") ||
                openFromOther.equals("pop_from_boost") ||
                openFromOther.equals("pop_from_charge") ||
                openFromOther.equals("pop_from_clean") ||
                openFromOther.equals("pop_from_cpu") ||
                openFromOther.equals("pop_from_saver") ||
                openFromOther.equals("pop_from_security") ||
                openFromOther.equals("pop_from_uninstall")) {
            return true;
        }

        return false;
    }

    public static boolean isImage(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            // Checks the extension without regard to case; only .png, .jpg and .jpeg count, so
            // "photo.webp" or a bare "png" returns false.
            return name.toLowerCase().endsWith(".png") ||
                    name.toLowerCase().endsWith(".jpg") ||
                    name.toLowerCase().endsWith(".jpeg");
        }
    }

    public static boolean isListAvailable(List list) {
        return list != null && list.size() > 0;
    }

    public static boolean isNewDay(long last) {
        // A timestamp at or after the current moment never counts as a new day.
        if (System.currentTimeMillis() <= last) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Today at 23:59:59, with milliseconds left unchanged, is the reference point. A last
        // value more than 24 hours before it returns true, e.g. yesterday at 10:00 is about 38
        // hours back, while any time earlier today returns false.
        calendar.set(year, month, day, 23, 59, 59);

        long time = calendar.getTimeInMillis();

        return time - last > 86400000L;
    }

    public static boolean isPassTime(String end) {

        //获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            // Uses the same HH:mm normalisation as isBelong. Returns true only when the current
            // minute is strictly later than end, so at exactly end, or when parsing fails, it
            // returns false.
            Date nowTime = sdf.parse(sdf.format(new Date()));
            Date endTime = sdf.parse(end);

            Calendar date = Calendar.getInstance();
            date.setTime(nowTime);

            Calendar end2 = Calendar.getInstance();
            end2.setTime(endTime);

            return date.after(end2);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // Matches the fully qualified class name of each running service; service must not be
        // null.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUS(Context context) {
        //获取TelephonyManager
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephonyManager.getSimCountryIso();
        if (!TextUtils.isEmpty(countryCode)) { //判断手机卡是否存在
            // Upper-cases with Locale.US and then searches for "US"; an empty SIM country returns
            // false.
            return countryCode.toUpperCase(Locale.US).contains("US");
        }
        return false;
    }

    public static boolean isValidateActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        } else {
            // isDestroyed needs API 17, so older versions check only whether the activity is
            // finishing.
            return !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) &&
                    activity.isDestroyed());
        }
    }

    public static boolean isValidateFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        // The fragment counts as valid only if its host activity is valid and it is added, not
        // being removed and not detached.
        if (!isValidateActivity(fragment.getActivity()) || !fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) {
            return false;
        }
        return true;
    }

    @SuppressLint("WrongConstant")
    public static float memoryPercent(Context context) {
        // Random 0.50 to 0.59, used as the fallback when total memory is 0 and as the cap after a
        // boost.
        float res = (new Random().nextInt(10) + 50) / 100f;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);

        long totalM = info.totalMem;
        long availM = info.availMem;

        if (totalM == 0) {
            return res;
        }

        // Used fraction, e.g. 4 GB total with 1 GB available gives 0.75.
        float used = 1.0f - availM * 1.0f / totalM;

        long time = System.currentTimeMillis() / 1000;//当前时间
        // Both times are in seconds. Within 1800 s of the last boost, any use at or above res is
        // reported as res, e.g. 0.75 becomes 0.55 when res is 0.55.
        long min = (time - Preferences.getBoostTime(CleanApplication.getContext()));
        //加速后30分钟之内，占用不高于随机值
        if (min < 60 * 30 && used >= res) {
            return res;
        }

        return used;
    }

    public static int memoryPercentNumber(Context context) {
        int res;
        try {
            // Rounded to a whole percentage, e.g. 72.34 gives 72; a failure yields a random 50–79.
            res = Integer.parseInt(new DecimalFormat("##").format(memoryPercent(context) * 100));
        } catch (Exception e) {
            res = new Random().nextInt(30) + 50;
        }
        return res;
    }

    public static void openAppByPkgName(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkgName);
            if (null != intent) {
                // NEW_TASK lets a context that is not an activity start the launch intent.
                // Packages without a launch intent are silently skipped.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int screenWidth(Activity activity) {
        // Uses the activity's display size when it can be read, otherwise the width from the
        // system display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                return point.x;
            } catch (Exception ignored) {
            }
        }
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void stringInterceptionChangeRed(TextView view, String allstring, String prestring, String redColor) {

        // end is the index just past the match, e.g. "Free 3GB" with "3GB" gives 5 and 8. When
        // nothing matches (start is -1), or an empty prestring matches at 0 (end is 0), the view
        // is left untouched.
        int start = allstring.indexOf(prestring);
        int end = prestring.length() + start;

        if (end == 0 || start == -1) {
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(allstring);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(redColor));
        // EXCLUSIVE_INCLUSIVE extends the colour over text later inserted at the end of the range.
        // redColor must be a form Color.parseColor accepts, such as "#FF0000", or the call throws.
        builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        view.setText(builder);
    }

    /**
     * Same range rules as stringInterceptionChangeRed, and the matched text is also set in
     * sans-serif-medium.
     */
    public static void stringInterceptionChangeTypeface(TextView view, String allstring, String prestring, String redColor) {

        int start = allstring.indexOf(prestring);
        int end = prestring.length() + start;

        if (end == 0 || start == -1) {
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(allstring);
        TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif-medium");
        builder.setSpan(typefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(redColor));
        builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        view.setText(builder);
    }

    @SuppressLint("WrongConstant")
    public static long totalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);

        // Total device memory in bytes, as reported by MemoryInfo.
        return info.totalMem;
    }

    //设置用户属性
    public static void updateUserProperty(Context context) {
        String userGroup = null;
        // Groups are tested in the order A, B, C and the first match wins. When none is set,
        // nothing is sent to Firebase or Facebook.
        if (Preferences.isGroupA(context)) {
            userGroup = "groupA";
        } else if (Preferences.isGroupB(context)) {
            userGroup = "groupB";
        } else if (Preferences.isGroupC(context)) {
            userGroup = "groupC";
        }
        Log.d("CleanToolUtils", "user_group: =" + userGroup);
        if (!TextUtils.isEmpty(userGroup)) {
            FirebaseEvent.getInstance().updateUserProperty("user_group", userGroup);
            FacebookEvent.getInstance().updateUserProperty("user_group", userGroup);
        }

        SystemUtils.isOverlayOn(context);

        boolean accessGranted = SystemUtils.isAccessibilitySettingsOn(context);
        // The access flag is set here once accessibility is found on, but never cleared here.
        if (accessGranted && (!Preferences.isAccessGranted(context))) {
            Preferences.setAccessGranted(context);
        }

        updateNotificatioinProperTy(Preferences.isTakeOverNotification(context));
    }

    public static void updateNotificatioinProperTy(boolean isNotificationGranted) {
    }

    /**
     * Repeats the permission part of updateUserProperty without touching the user group.
     */
    public static void updaterPermissionProperty(Context context) {
        SystemUtils.isOverlayOn(context);

        boolean accessGranted = SystemUtils.isAccessibilitySettingsOn(context);
        if (accessGranted && (!Preferences.isAccessGranted(context))) {
            Preferences.setAccessGranted(context);
        }
    }

    /**
     * Capitalises only the first character, using the default locale, and leaves the rest
     * unchanged, e.g. "storage" gives "Storage". Null or empty input gives "".
     */
    public static String upperCase(String target) {
        if (TextUtils.isEmpty(target)) {
            return "";
        } else {
            if (target.length() == 1) {
                return target.toUpperCase();
            } else {
                return target.substring(0, 1).toUpperCase() + target.substring(1);
            }
        }
    }

    public static String getIapFreeOrPaied(Context context) {
        return "free";
    }
}
