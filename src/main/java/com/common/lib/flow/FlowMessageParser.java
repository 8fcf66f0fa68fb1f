/*
 * Turns a push-server response into at most one showable message for a channel. parser builds the
 * request URL from the app, channel, locale, network type and the optional flow config, fetches
 * it, and walks the returned data array. It skips items that are expired, already in the history
 * table, or whose link names an app that is installed or filtered; the package name comes from the
 * link's id parameter. Only the chosen item has its icon, image and video loaded, with the video
 * cached on disk under an MD5-based name. The channel is told each request and parse outcome, and
 * FlowMessageDB is only read here.
 */
package com.common.lib.flow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.common.lib.config.DomainConfig;
import com.common.lib.config.GlobalConfig;
import com.common.lib.flow.callback.CallbackInfo;
import com.common.lib.flow.callback.Status;
import com.common.lib.flow.channel.IFlowChannel;
import com.common.lib.flow.config.FlowConfig;
import com.common.lib.flow.mesage.FlowMessage;
import com.common.lib.tools.ToolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlowMessageParser {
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
     * True when the package manager knows the package. An unknown name prints the exception and
     * gives false, and an empty name gives false without asking.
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
     * Lowercase hex MD5 of the UTF-8 bytes, 32 characters long. OR-ing with 0x100 and then
     * dropping the first digit keeps a leading zero: byte 0x0a becomes "10a" and then "0a". Null
     * comes back only if MD5 or UTF-8 is missing; a null input throws.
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
                buffer.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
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
        return ToolUtils.loadBitmap(url);
    }

    /**
     * Downloads the video into the cache directory, once per url, and returns its path; null when
     * the url is empty or the download fails.
     */
    public static String getVideoLocalPath(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The name depends only on the url's hash, so a file that already exists is returned
        // without downloading again.
        File file = new File(context.getCacheDir(), "flow_video_" + stringToMD5(url));
        if (!file.exists()) {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Try-with-resources has closed both streams before this runs, so the partial file
                // can be deleted and a later call retries the download.
                file.delete();
                return null;
            }
        }
        return file.getPath();
    }

    /**
     * Asks the push server (domain type 5) for the channel's messages and returns the first one
     * that can be shown: within its time window, not pushed before, and not promoting an app that
     * is installed or filtered out. Its images and video are loaded. The channel hears of the
     * request and parse results.
     */
    public static FlowMessage parser(Context context, FlowMessageDB flowMessageDB, IFlowChannel channel, String channelId, String requestId, int networkType) {
        // appendQueryParameter adds rather than replaces, so a config extra whose name is already
        // used here makes that key appear twice.
        Uri.Builder url = Uri.parse(GlobalConfig.getInstance().getDomainConfig().getDomainUrl(DomainConfig.DomainType.DOMAIN_TYPE_PUSH) + FlowManagerImpl.URL_PATH).buildUpon()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("channel", channelId)
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .appendQueryParameter("net", String.valueOf(networkType));
        FlowConfig config = FlowManager.getInstance().getFlowConfig();
        if (config != null) {
            url.appendQueryParameter("version", String.valueOf(config.getAppVersionCode()))
                    .appendQueryParameter("referrer", config.getReferrer())
                    .appendQueryParameter("first_open_time", String.valueOf(config.getFirstOpenTime()));
            for (Map.Entry<String, String> extra : config.getExtra().entrySet()) {
                url.appendQueryParameter(extra.getKey(), extra.getValue());
            }
        }
        String body;
        try {
            // Only an IOException counts as a failed request; other runtime errors from the call
            // reach the caller.
            body = ToolUtils.requestUrl(url.build().toString());
        } catch (IOException e) {
            channel.onRequestFailed(new CallbackInfo.Builder(channelId, requestId, Status.REQUEST_FAILED)
                    .setNetType(String.valueOf(networkType)).setStatusMsg(e.toString()).build());
            return null;
        }
        // Success is reported before the body is parsed, so a parse failure can follow a
        // request-success callback.
        channel.onRequestSuccess(new CallbackInfo.Builder(channelId, requestId, Status.REQUEST_SUCCESS).build());
        try {
            JSONObject json = new JSONObject(body);
            // A status other than "ok" becomes a JSONException, so it ends in the same
            // parse-failure report as malformed JSON.
            if (!TextUtils.equals(json.optString("status"), "ok")) {
                throw new JSONException("status " + json.optString("status"));
            }
            JSONArray list = json.getJSONArray("data");
            List<List<String>> filters = FlowManager.getInstance().getFilterPackageList();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // A missing id becomes -1 and the item is skipped below, while the unique id uses
                // 0 in the same case.
                FlowMessage message = new FlowMessage.Builder()
                        .setUniqueId(requestId + "_" + item.optInt("id"))
                        .setChannelId(channelId)
                        .setId(item.optInt("id", -1))
                        .setProb(item.optInt("prob"))
                        .setGid(item.optString("gid"))
                        .setTitle(item.optString("title"))
                        .setDescription(item.optString("description"))
                        .setLink(item.optString("link"))
                        .setCallToAction(item.optString("callToAction"))
                        .setIcon(item.optString("icon"))
                        .setImage(item.optString("image"))
                        .setVideo(item.optString("video"))
                        .setGif(item.optString("gif"))
                        .setNotification(item.optInt("notification"))
                        .setPopup(item.optInt("popup"))
                        .setStart(item.optInt("start"))
                        .setEnd(item.optInt("end"))
                        .setType(item.optInt("type", FlowMessage.TYPE_NOTIFICATION))
                        .setLanguage(item.optString("language"))
                        .setTime(System.currentTimeMillis())
                        .build();
                message.setRequestId(requestId);
                String packageName = getPackageNameByLink(message.getLink());
                // A link without an id gives a null package name, which isInstalled treats as not
                // installed.
                if (message.getId() < 0 || message.isOutTime() || flowMessageDB.inPushMessageHistory(message.getId())
                        || isInstalled(context, packageName) || isFiltered(filters, packageName)) {
                    continue;
                }
                // Media is fetched only for the first item that passes; the return ends the loop,
                // so later items are never looked at.
                message.setIconBitmap(getBitmapByUrl(context, message.getIcon()));
                message.setImgBitmap(getBitmapByUrl(context, message.getImage()));
                message.setVideoLocalPath(getVideoLocalPath(context, message.getVideo()));
                channel.onParseSuccess(new CallbackInfo.Builder(channelId, requestId, Status.PARSE_SUCCESS)
                        .setMsgId(message.getId()).setMsgGId(message.getGid())
                        .setHasIcon(message.getIconBitmap() != null).setHasImage(message.getImgBitmap() != null).build());
                return message;
            }
            // Reached when the array was empty or every item was skipped.
            channel.onParseFailed(new CallbackInfo.Builder(channelId, requestId, Status.PARSE_FAILED)
                    .setStatusMsg("no message to show").build());
        } catch (JSONException e) {
            channel.onParseFailed(new CallbackInfo.Builder(channelId, requestId, Status.PARSE_FAILED)
                    .setStatusMsg(e.toString()).build());
        }
        return null;
    }

    /**
     * True when any non-null inner list contains the package name.
     */
    private static boolean isFiltered(List<List<String>> filters, String packageName) {
        for (List<String> filter : filters) {
            if (filter != null && filter.contains(packageName)) {
                return true;
            }
        }
        return false;
    }
}
