package com.common.lib.flow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.lib.flow.channel.IFlowChannel;
import com.common.lib.flow.mesage.FlowMessage;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlowMessageParser {
    /**
     * Greedy ".+" means the last "id=" wins, and it can sit inside a longer key: "x?id=a&pid=b.c"
     * yields "b.c". At least one character must precede "id=".
     */
    public static final Pattern sPattern = Pattern.compile(".+id=([a-zA-Z0-9._]+).*");
    public static String getPackageNameByLink(String dest) {
        if(TextUtils.isEmpty(dest)) {
            return null;
        }
        Matcher matcher = sPattern.matcher(dest);
        boolean result = matcher.find();
        return result ? matcher.group(1):null;
    }
    /**
     * False for an empty name or for any package the package manager cannot find, including ones
     * not visible to this app.
     */
    public static boolean isInstalled(Context context,String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if(info==null)
            return  false;
        else
            return  true;
    }
    /**
     * Returns null when MD5 or UTF-8 is unavailable. A null input throws NullPointerException.
     */
    public static String stringToMD5(String str) {
        try {
            MessageDigest mediaDigest = MessageDigest.getInstance("MD5");
            mediaDigest.update(str.getBytes("UTF-8"));
            byte digst[] = mediaDigest.digest();
            StringBuilder buffer = new StringBuilder(digst.length * 2);
            byte b;
            for (int i = 0; i < digst.length; i++) {
                b = (byte) (0xFF & digst[i]);
                buffer.append(Integer.toHexString(b));
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static Bitmap getBitmapByUrl(Context context, String url) {

        return null;
    }
    public static String getVideoLocalPath(Context context, String url) {

        return null;
    }
    public static FlowMessage parser(Context context, FlowMessageDB flowMessageDB, IFlowChannel channel, String channelId, String requestId, int networkType) {

        return null;
    }
}
