package com.common.lib.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.lib.update.message.RecoverMessage;
import com.common.lib.update.message.UpdateMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 数据的解析
 */
public class MessageParser {

    public static class ParserResult {
        public int errorCode;
        public String errorMsg;
    }

    /**
     * Empty input returns null without parsing, and JSON errors are printed and also give null.
     */
    public static UpdateMessage parser(Context context, String string, ParserResult parserResult) {
        if(TextUtils.isEmpty(string)) return null;
        try {
            JSONObject temp = new JSONObject(string);
            String status = temp.optString("status");
            if(TextUtils.equals(status, "ok")) {
                temp.getJSONObject("data").getJSONObject("info");
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs "status" equal to "ok" and a data.recover object. Without them, or with malformed
     * JSON, the result is null. Missing fields inside recover become "" through optString.
     */
    public static RecoverMessage parserRecoverMessage(Context context, String string, RecoverMessageDB db) {
        if(TextUtils.isEmpty(string)) return null;
        try {
            JSONObject temp = new JSONObject(string);
            String status = temp.optString("status");
            if(TextUtils.equals(status, "ok")) {
                JSONObject jsonObject = temp.getJSONObject("data").getJSONObject("recover");
                String recoverPkg = jsonObject.optString("pkg");

                String imgUrl = jsonObject.optString("img_url");
                Bitmap bitmap = null;
                // db is used only when img_url is non-empty, so it may be null for JSON without an
                // image URL.
                if(!TextUtils.isEmpty(imgUrl)) {
                    bitmap = db.getStaticBitmap(imgUrl);
                }
                RecoverMessage recoverMessage = new RecoverMessage.Builder()
                        .setTitle(jsonObject.optString("title"))
                        .setAction(jsonObject.optString("action"))
                        .setInfo(jsonObject.optString("info"))
                        .setDownloadUrl(jsonObject.optString("download_url"))
                        .setGpUrl(jsonObject.optString("gp_url"))
                        .setImgUrl(imgUrl)
                        .setImgBitmap(bitmap)
                        .setRecoverPkg(recoverPkg)
                        .build();
                return recoverMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
