/*
 * Turns server JSON into UpdateMessage and RecoverMessage objects. Both parsers require a
 * top-level status of "ok" and read their fields from an object nested under data. Fields missing
 * there fall back to the empty string, 0 or false from the opt getters.
 */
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

    /**
     * Holder supplied by the caller; parser writes to it only on failure, so on success or empty
     * input it keeps whatever values it had.
     */
    public static class ParserResult {
        public int errorCode;
        public String errorMsg;
    }

    /**
     * Needs "status" equal to "ok" and a data.info object. Empty input returns null without
     * parsing; a status other than "ok" (code 1) and JSON errors (code 2) leave their code and
     * message in parserResult and also give null.
     */
    public static UpdateMessage parser(Context context, String string, ParserResult parserResult) {
        if(TextUtils.isEmpty(string)) return null;
        try {
            JSONObject temp = new JSONObject(string);
            String status = temp.optString("status");
            if(TextUtils.equals(status, "ok")) {
                // getJSONObject throws when data or info is absent, which lands in the catch with
                // code 2. Missing fields inside info only give defaults.
                JSONObject info = temp.getJSONObject("data").getJSONObject("info");
                return new UpdateMessage.Builder()
                        .setTitle(info.optString("title"))
                        .setInfo(info.optString("info"))
                        .setAction(info.optString("action"))
                        .setIsForce(info.optBoolean("is_force"))
                        .setVersionCode(info.optInt("version_code"))
                        .setVersionName(info.optString("version_name"))
                        .setDownloadUrl(info.optString("download_url"))
                        .setGpUrl(info.optString("gp_url"))
                        .build();
            }
            parserResult.errorCode = 1;
            // Example: {"status":"fail"} gives errorMsg "status fail". A missing status gives
            // "status " because optString returns an empty string.
            parserResult.errorMsg = "status " + status;
        } catch (JSONException e) {
            e.printStackTrace();
            parserResult.errorCode = 2;
            parserResult.errorMsg = e.toString();
        }
        return null;
    }

    /**
     * Unlike parser, every failure here, including a status other than ok, just returns null with
     * no error detail.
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
                // The image is looked up only for a non-empty img_url. The db returns its cached
                // copy or loads and caches it. A load that fails leaves the bitmap null, and the
                // message is still built.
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
