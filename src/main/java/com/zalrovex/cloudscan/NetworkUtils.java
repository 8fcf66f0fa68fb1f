/*
 * Talks to a scanning server over HttpURLConnection and turns its JSON replies into app, URL and
 * legitimacy results. Instance methods use the Context and the millisecond timeouts given to the
 * constructor. httpGet, getSdkInfo and postJson send an API key header from CloudUtil and return
 * the reply body as text, or null, and the public wrappers parse that text. checkSdkInfo refreshes
 * stored server settings and virus descriptions in DataUtils only once the stored expiry has
 * passed, and mapVirus later reads those descriptions back when parseScanResult labels apps. The
 * parsing helpers are static and take their input directly, so they need no connection.
 */
package com.zalrovex.cloudscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalrovex.Utility;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.AppLegit;
import com.zalrovex.data.DataUtils;
import com.zalrovex.data.LegitState;
import com.zalrovex.data.PkgInfo;
import com.zalrovex.data.VirusDesc;
import com.zalrovex.ngsescan.FileUtils;
import com.zalrovex.urlscan.UrlInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    private static final String TAG = "TL";

    /**
     * Connect and read timeouts in milliseconds, which the instance wrappers pass to httpGet,
     * getSdkInfo, postJson and postForm. HttpURLConnection treats 0 as no limit. uploadFile does
     * not apply them.
     */
    public int connectTimeout;
    public int readTimeout;
    /**
     * Used for DataUtils storage, the API key lookup and the fallback description file.
     */
    public Context context;

    public NetworkUtils(Context context, int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.context = context;
    }

    /**
     * Sends a GET with the API key header. It returns the body with each line ending in '\n', or
     * null for any status other than 200 or for an empty body. Connection and read errors, and a
     * malformed URL, reach the caller as IOException.
     */
    private String httpGet(String urlStr, int connTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = null;
        URL url = new URL(urlStr);
        conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(readTimeout);
        String key = CloudUtil.getTrustlookApiKey(context);
        conn.setRequestProperty("X-TL-APIKEY", key);
        // getResponseCode sends the request, so a 404 or 500 returns null here instead of
        // throwing.
        int response = conn.getResponseCode();
        Log.d(TAG, "response code = " + response);
        if (response != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = conn.getInputStream();
        StringBuffer rst = new StringBuffer();
        if (in == null) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        // readLine strips line endings, so each line is joined again with '\n'. A body "a\r\nb"
        // comes back as "a\nb\n".
        while ((line = reader.readLine()) != null) {
            rst.append(line + '\n');
        }
        if (rst.length() == 0) {
            return null;
        }
        String retStr = rst.toString();
        Log.d(TAG, "Return " + retStr);
        return retStr;
    }

    /**
     * Stores a description document and its "ver" field for mapVirus to read later, and a missing
     * "ver" is stored as an empty string. Input that Utility.isNullOrEmpty rejects stores nothing.
     * Text that is not a JSON object throws before either save, so the previous description stays.
     */
    private void saveDescResult(String descStr) {
        if (!Utility.isNullOrEmpty(descStr)) {
            try {
                JSONObject jsonObject = new JSONObject(descStr);
                String newVersion = jsonObject.optString("ver");
                DataUtils.saveStringValue(context, "desc_version", newVersion);
                DataUtils.saveStringValue(context, "desc_content", descStr);
            } catch (JSONException e) {
                Log.e("TL", "saveDescResult JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * Finds the package whose md5 reduces to the given 8-character key: characters 0-2, 15-16 and
     * 29-31 of the stored md5, compared ignoring case. For "0123456789abcdef0123456789abcdef" the
     * key is "012f0def". Each stored md5 needs at least 32 characters, or substring throws.
     * Returns the first match, or null.
     */
    public static PkgInfo getPkgInfo(String md5, List<PkgInfo> packages) {
        for (PkgInfo entry : packages) {
            String running = entry.getMd5().substring(0, 3) + entry.getMd5().substring(15, 17) + entry.getMd5().substring(29, 32);
            if (running.equalsIgnoreCase(md5)) {
                return entry;
            }
        }
        return null;

    }

    /**
     * Compares the full md5 ignoring case and returns the first match, or null.
     */
    public static PkgInfo findPkgByMd5(String md5, List<PkgInfo> packages) {
        for (PkgInfo entry : packages) {
            if (entry.getMd5().equalsIgnoreCase(md5)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Request the SDK info from the server.
     *
     * @param sdkInfoUrl the URL of SDK Info
     * @return the response body, or null when the request failed
     * @throws MalformedURLException throws when the URL is not valid
     */
    private String getSdkInfo(String sdkInfoUrl, int connTimeout, int readTimeout) throws MalformedURLException {
        // The URL is built before the try, so only MalformedURLException reaches the caller. Every
        // other failure inside is logged and gives null.
        URL url = new URL(sdkInfoUrl);
        String resStr = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            String key = CloudUtil.getTrustlookApiKey(context);
            conn.setRequestProperty("X-TL-APIKEY", key);
            final int resCode = conn.getResponseCode();
            Log.d(TAG, "response code = " + resCode);
            if (resCode == HttpURLConnection.HTTP_OK) {
                String cacheControl = conn.getHeaderField("Cache-Control");
                // A 200 reply also moves the expiry that checkSdkInfo compares against, so
                // checkServerHealth and missing refresh it too. A header with no '=', such as
                // "no-cache", leaves the expiry alone. If max-age cannot be parsed, the body is
                // never read and null is returned even for a 200.
                if (cacheControl != null && cacheControl.contains("=")) {
                    int expires = Integer.valueOf(cacheControl.split("=")[1].split(",")[0].trim());
                    Log.d(TAG, "max-age=" + expires);
                    // The expiry is stored in epoch seconds: now in seconds plus max-age. For
                    // example, "max-age=3600, public" at 1000000 s stores 1003600. Only the text
                    // after the first '=' and up to the next ',' is used, and it must be an
                    // integer. If it is not, parsing throws, the Throwable handler below catches
                    // it, and the stored expiry stays unchanged.
                    Long expire = System.currentTimeMillis() / 1000 + expires;
                    DataUtils.saveLongValue(context, "sdk_info_expire", expire);

                }

                InputStream in = conn.getInputStream();

                StringBuffer rst = new StringBuffer();
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        rst.append(line + '\n');
                    }
                    if (rst.length() != 0) {
                        resStr = rst.toString();
                        Log.d(TAG, "getSdkInfo return " + resStr);
                    }
                }
            }

        } catch (IOException e) {
            Log.d(TAG, "getSdkInfo IOException: " + e.getMessage());
        } catch (Throwable t) {
            Log.d(TAG, "getSdkInfo throwable: " + t.getMessage());
        } finally {
            // Disconnect runs on every path, including after a parse failure.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resStr;
    }

    /**
     * Send a JSON string to the server.
     *
     * @param url        Request url
     * @param jsonString The JSON string to be sent
     * @return the response body, or null on failure
     * @throws MalformedURLException throws when the URL is not valid
     */
    private String postJson(String url, String jsonString, int connTimeout, int readTimeout) throws MalformedURLException {
        String result = null;
        HttpURLConnection connection = null;

        Log.d(TAG, "post to " + url);
        URL u = new URL(url);
        try {

            connection = (HttpURLConnection) u.openConnection();

            // setDoOutput(true) opens a request body for the POST.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-TL-APIKEY", CloudUtil.getTrustlookApiKey(context));
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(readTimeout);

            // The JSON is encoded as UTF-8. Closing the writer flushes it, and this must happen
            // before getResponseCode reads the reply.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(jsonString);
            writer.close();

            final int resCode = connection.getResponseCode();
            Log.d(TAG, "response = " + connection.getResponseCode());
            Log.d(TAG, "response = " + connection.getResponseMessage());
            // Only a 200 yields a result. Other statuses are logged and give null, and a 200 with
            // an empty body also gives null.
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                StringBuffer rst = new StringBuffer();
                if (input == null) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String line;
                while ((line = reader.readLine()) != null) {
                    rst.append(line + '\n');
                }
                if (rst.length() == 0) {
                    return null;
                }
                result = rst.toString();
            } else {
                Log.d(TAG, "_postJson2Server HttpRequestException: " + resCode);
            }

        } catch (IOException e) {
            // IOException from connecting, writing or reading, and any other Throwable, are logged
            // and give null. Callers therefore see a timeout and a non-200 reply the same way.
            Log.d(TAG, "_postJson2Server IOException: " + e.getMessage());
        } catch (Throwable t) {
            Log.d(TAG, "_postJson2Server throwable: " + t.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Posts bytes exactly as given, so they must already be form-encoded, for example the UTF-8
     * bytes of a buildQuery result. It returns the body for a 200, or null for other statuses or
     * an empty body. IOException, including timeouts, reaches the caller.
     */
    public static String postForm(String url, byte[] content, int connTimeout, int readTimeout) throws IOException {
        String result = null;
        HttpURLConnection connection = null;
        URL u = new URL(url);
        connection = (HttpURLConnection) u.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        connection.setConnectTimeout(connTimeout);
        connection.setReadTimeout(readTimeout);

        OutputStream outstr = connection.getOutputStream();
        outstr.write(content);
        outstr.flush();
        outstr.close();

        final int resCode = connection.getResponseCode();
        Log.d(TAG, "response = " + connection.getResponseCode());
        Log.d(TAG, "response = " + connection.getResponseMessage());
        if (resCode == HttpURLConnection.HTTP_OK) {
            InputStream input = connection.getInputStream();
            StringBuffer rst = new StringBuffer();
            if (input == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = reader.readLine()) != null) {
                rst.append(line + '\n');
            }
            if (rst.length() == 0) {
                return null;
            }
            result = rst.toString();
            Log.d(TAG, "response = " + result);
        }
        return result;
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order. Only values
     * are URL-encoded with the given charset, and keys are appended as they are. For {a=1, b="x
     * y"} in UTF-8 the result is "a=1&b=x+y".
     */
    public static StringBuffer buildQuery(Map<String, Object> params, String charset) throws UnsupportedEncodingException {
        StringBuffer query = new StringBuffer();
        Iterator iterator = params.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            query.append((String)entry.getKey());
            query.append("=");
            // A null value throws NullPointerException from toString.
            query.append(URLEncoder.encode(entry.getValue().toString(), charset));
            query.append("&");
        }

        // Drops the trailing '&'. params must not be empty, since with no entries deleteCharAt(-1)
        // throws.
        query.deleteCharAt(query.length() - 1);
        return query;
    }

    /**
     * Parse the scan result from the server.
     *
     * @param serverReturn the raw server respond
     * @return the scan result from the server
     * @throws JSONException throws when JSON parsing failed
     */
    private List<AppInfo> parseScanResult(String serverReturn, List<PkgInfo> packages) throws JSONException {
        // Builds the description table once for the whole reply. Its keys are vid text, so vid 12
        // is looked up as "12".
        Map<String, VirusDesc> virusDesc = mapVirus(context);
        List<AppInfo> result = new ArrayList<>();
        JSONObject r = new JSONObject(serverReturn);
        JSONArray jArray = r.optJSONArray("pks");

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject row = jArray.getJSONObject(i);
            String md5 = row.getString("md5");
            // The row md5 is the short key that getPkgInfo matches. The AppInfo takes the full md5
            // from the matched package, so the full-md5 comparison in the last loop finds it. Rows
            // matching no package are logged and dropped.
            PkgInfo packageInfo = getPkgInfo(md5, packages);
            if (packageInfo != null) {
                String pkgName = packageInfo.getPkgName();
                AppInfo appInfo = new AppInfo(pkgName, packageInfo.getMd5());
                appInfo.setApkPath(packageInfo.getPkgPath());
                appInfo.setSizeInBytes(packageInfo.getPkgSize());
                appInfo.setSystemApp(packageInfo.isSystemApp());
                appInfo.setCertSha1(packageInfo.getCertSha1());
                appInfo.setAppName(packageInfo.getAppName());
                int vid;
                // A null or absent "vid" becomes -1. A vid with no description is reported as
                // Unknown (score -1).
                if (row.isNull("vid")) {
                    vid = -1;
                } else {
                    vid = row.getInt("vid");
                }
                VirusDesc virus = virusDesc.get(Integer.toString(vid));
                Log.d(TAG, "md5: " + md5);
                Log.d(TAG, "vid: " + vid);
                // The score, name, summary and category come from the description. The summary and
                // category arrays hold the "zh" text first and the "en" text second.
                if (virus != null) {
                    Log.d(TAG, "virusName: " + virus.getName());

                    appInfo.setScore(virus.getScore());
                    appInfo.setVirusName(virus.getName());
                    appInfo.setSummary(new String[]{virus.getDescZh(), virus.getDescEn()});
                    appInfo.setCategory(new String[]{virus.getCategoryZh(), virus.getCategoryEn()});
                } else {
                    appInfo.setVirusNameAndSummaryByScore(-1);
                }

                // Get payment risk info
                List<String> paymentRisk = new ArrayList<>();
                if (!row.isNull("paymentrisk")) {
                    JSONArray jpaymentrisk = row.optJSONArray("paymentrisk");
                    if (jpaymentrisk != null) {
                        for (int j = 0; j < jpaymentrisk.length(); j++) {
                            paymentRisk.add(jpaymentrisk.get(j).toString());
                        }
                    }
                }
                // "up" and "dp" booleans become 1 or 0, and an absent or null value stays 0. A
                // value that is not a boolean throws JSONException and aborts the whole parse.
                int flag = 0;
                if (!row.isNull("up")) {
                    flag = row.getBoolean("up") ? 1 : 0;
                }
                appInfo.setUpload(flag);
                flag = 0;
                if (!row.isNull("dp")) {
                    flag = row.getBoolean("dp") ? 1 : 0;
                }
                appInfo.setDeepScan(flag);
                result.add(appInfo);
            } else {
                Log.e(TAG, "package name not found by md5 =" + md5);
            }
        }

        //add the cached results to the return scan results
        for (PkgInfo entry : packages) {
            // These entries are added before the next loop runs, so that loop finds their md5 and
            // does not add them again.
            if (entry.isCache()) {
                AppInfo appInfo = entry.toAppInfo();
                appInfo.setScore(1);
                appInfo.setVirusNameAndSummaryByScore(1);
                result.add(appInfo);
            }
        }

        //add the apps the server returned no results for to the result list with clean score
        for (PkgInfo packageInfo : packages) {
            String packageMd5 = packageInfo.getMd5();
            boolean foundInResults = false;
            // For each package this searches everything collected so far by full md5, ignoring
            // case. With packages A, B and C, a row matching A and B cached, the result is A from
            // the reply, then B with score 1, then C with score 1 from this loop.
            for (AppInfo listed : result) {
                if (listed.getMd5().equalsIgnoreCase(packageMd5)) {
                    foundInResults = true;
                    break;
                }
            }
            if (!foundInResults) {
                AppInfo appInfo = packageInfo.toAppInfo();
                appInfo.setScore(1);
                appInfo.setVirusNameAndSummaryByScore(1);
                result.add(appInfo);
            }
        }
        return result;
    }

    @SuppressLint("RestrictedApi")
    public static List<AppLegit> parseLegitResults(JSONObject r) throws JSONException {
        List<AppLegit> appLegitList = new ArrayList<>();
        JSONArray results = r.getJSONArray("results");

        for (int i = 0; i < results.length(); i++) {
            JSONObject row = results.getJSONObject(i);

            String appId = row.getString("appid");
            String md5 = row.getString("md5");

            LegitState legitState = LegitState.UNKNOWN;
            JSONArray jsonCertData = new JSONArray(row.getString("pem"));
            for (int j = 0; j < jsonCertData.length(); j++) {
                JSONObject cert = jsonCertData.getJSONObject(j);
                String certValue = cert.getString("legit");
                int legit;
                // getString gives the text "null" for a JSON null, and that text in any case maps
                // to 999 before the lookup. Any other text that is not an integer throws
                // NumberFormatException, which is not a JSONException.
                if (certValue.toLowerCase().equalsIgnoreCase("null")) {
                    legit = 999;
                } else {
                    legit = Integer.valueOf(certValue).intValue();
                }
                Log.d(TAG, "legit = " + legit);
                LegitState legitStateTemp = LegitState.getLegitStateFromValue(legit);
                // The lower ordinal wins, so the outcome does not depend on the order of the
                // certificates.
                if (legitStateTemp.ordinal() < legitState.ordinal()) {
                    legitState = legitStateTemp;
                }
            }

            appLegitList.add(new AppLegit(md5, appId, legitState));
        }

        return appLegitList;
    }

    /**
     * Stores "api_version", or an empty string when it is absent. It also stores the "stat"
     * entries with a comma after each, so ["a","b"] is saved as "a,b,", and a missing or null
     * "stat" saves an empty string. The extra_info_sent flag is reset to false on every call.
     */
    private void saveSdkInfo(String serverReturn) throws JSONException {

        //parse SDK INFO
        JSONObject r = new JSONObject(serverReturn);
        String apiVersion = r.optString("api_version");
        DataUtils.saveStringValue(context, "sdk_info_api_version", apiVersion);
        JSONArray stats = new JSONArray();
        if (!r.isNull("stat")) {
            stats = r.optJSONArray("stat");
        }
        StringBuilder statString = new StringBuilder();
        for (int i = 0; i < stats.length(); i++) {
            statString.append(stats.get(i)).append(",");
        }
        DataUtils.saveStringValue(context, "extra_info_field", statString.toString());
        DataUtils.saveBooleanValue(context, "extra_info_sent", false);
    }

    /**
     * Parse the URL scan result from the server.
     *
     * @param serverReturn the raw server respond
     * @return the URL scan result from the server
     * @throws JSONException throws when JSON parsing failed
     */
    public static List<UrlInfo> parseUrlResults(String serverReturn) throws UploadFailedException, JSONException {
        Log.w(TAG, "return \n" + serverReturn);
        List<UrlInfo> result = new ArrayList<>();
        JSONObject r = new JSONObject(serverReturn);
        // getString throws JSONException when "msgid" is absent. Only "msg_200", in any case,
        // reads "results"; any other id returns an empty list.
        String msgId = r.getString("msgid");
        if (msgId != null) {
            if (msgId.equalsIgnoreCase("msg_200")) {
                JSONArray jArray = r.optJSONArray("results");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject row = jArray.getJSONObject(i);
                    // Each row needs "url", "id" and "desc". A single missing field throws, and
                    // all rows are discarded.
                    UrlInfo urlInfo = new UrlInfo(row.getString("url"), row.getString("id"), row.getString("desc"));
                    result.add(urlInfo);
                }
            }
        } else {
            throw new UploadFailedException();
        }
        return result;

    }


    /**
     * Maps vid text to VirusDesc using the document saved by saveDescResult, or
     * FileUtils.getJson(context, "0.json") when nothing is stored. Entries that are not objects,
     * or whose "name" is null or missing, are skipped, and a missing "score" becomes -1. Each kept
     * entry needs "desc" and "cat" objects with "zh" and "en". A missing one throws, and the catch
     * returns only the entries added before it, which depends on key order.
     */
    public static Map<String, VirusDesc> mapVirus(Context context) {
        Map<String, VirusDesc> virusDescMap = new HashMap<>();
        String descStr = DataUtils.getStringValue(context, "desc_content", "");

        if (descStr.equals("")) {
            descStr = FileUtils.getJson(context, "0.json");
        }

        try {
            JSONObject jsonObject = new JSONObject(descStr);
            JSONObject jDesc = jsonObject.optJSONObject("desc");
            Iterator<String> iterator = jDesc.keys();

            while (iterator.hasNext()) {
                String entry = iterator.next();
                Object line = jDesc.get(entry);
                if (line instanceof JSONObject) {
                    JSONObject o = (JSONObject) jDesc.get(entry);
                    if (!o.isNull("name")) {
                        String vName =  o.isNull("name") ? "Unknown" : o.getString("name");
                        VirusDesc virus = new VirusDesc(vName);
                        int score = o.isNull("score") ? -1 : o.getInt("score");
                        virus.setScore(score);
                        JSONObject desc = o.getJSONObject("desc");
                        virus.setDescZh(desc.getString("zh"));
                        virus.setDescEn(desc.getString("en"));
                        JSONObject cat = o.getJSONObject("cat");
                        virus.setCategoryZh(cat.getString("zh"));
                        virus.setCategoryEn(cat.getString("en"));
                        virusDescMap.put(entry, virus);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "loadDescMap JSONException: " + e.getMessage());
        }
        return virusDescMap;
    }

    /**
     * Returns true at once while the stored expiry, in epoch seconds, is still ahead, and the
     * default of 0 makes the first call fetch. Otherwise it fetches the settings, saves them,
     * passes the same body to OfflineDbUtils.updateLocalDb, and downloads the description document
     * named in "desc". Returns false when the fetch gives null or the body cannot be parsed.
     */
    public boolean checkSdkInfo(String sdkInfoUrl) {
        Long expire = DataUtils.getLongValue(context, "sdk_info_expire", 0L);
        Long tsLong = System.currentTimeMillis() / 1000;
        // The expiry comes from getSdkInfo's max-age. Without one it stays in the past, and every
        // call fetches again.
        if (tsLong >= expire) {

            Log.d(TAG, "sdk info url: " + sdkInfoUrl);
            try {
                String sdkInfoBody = getSdkInfo(sdkInfoUrl, connectTimeout, readTimeout);
                if (sdkInfoBody == null) {
                    return false;
                } else {
                    Log.d(TAG, "Check SDK Info" + sdkInfoUrl);
                    saveSdkInfo(sdkInfoBody);
                    OfflineDbUtils offlineDbUtils = new OfflineDbUtils();
                    offlineDbUtils.updateLocalDb(context, sdkInfoBody);

                    JSONObject sdkInfo = new JSONObject(sdkInfoBody);
                    // A missing "desc" still counts as success, and the stored descriptions, or
                    // the file fallback in mapVirus, stay in use.
                    if (sdkInfo.isNull("desc")) {
                        return true;
                    }

                    JSONObject desc = sdkInfo.getJSONObject("desc");
                    if (desc == null) {
                        return true;
                    }
                    // getString throws when "url" is missing. The method then returns false,
                    // although the settings and local database were already updated.
                    String url = desc.getString("url");

                    Log.d(TAG, "desc Url from server:" + url);
                    try {
                        // httpGet returns null for a non-200 reply. saveDescResult checks its
                        // input with Utility.isNullOrEmpty before parsing.
                        String serverReturn = httpGet(url, connectTimeout, readTimeout);
                        saveDescResult(serverReturn);
                    } catch (IOException e) {
                        // the default description stays in use
                    }
                    return true;
                }
            } catch (JSONException e) {
                Log.e(TAG, "checkSdkInfo JSONException: " + e.getMessage());
                return false;
            } catch (ScanTimeoutException | ScanCanceledException | UploadFailedException | ScanNotReadyException | ScanInterruptedException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "checkSdkInfo IOException: " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Calls are made back to back with no delay between them. Each success also updates
     * sdk_info_expire, as getSdkInfo does.
     */
    public boolean checkServerHealth(String sdkInfoUrl) {
        int count = 3;
        boolean reachable = false;

        // Tries at most 3 times and stops at the first attempt that gets an answer.
        // An exception counts as a failed attempt.
        while (count > 0) {

            try {

                String sdkInfoBody = getSdkInfo(sdkInfoUrl, connectTimeout, readTimeout);

                if (sdkInfoBody != null) {
                    reachable = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "check server health failed: " + sdkInfoUrl);
            }
            count--;

        }
        return reachable;

    }

    /**
     * Copies a map into a JSONObject. The five list keys are cast to JSONArray and stored as
     * arrays, other non-null values are stored as their toString() text, and other nulls are
     * skipped. A list key holding something other than a JSONArray throws ClassCastException, and
     * a null one puts null, which org.json treats as removing the key.
     */
    public JSONObject getJson(Map<String, Object> appInfo) throws JSONException {
        JSONObject infoJson = new JSONObject();
        //appInfo content to json string
        for (Map.Entry<String, Object> entry : appInfo.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals("app_permissions") || key.equals("providers") || key.equals("features") || key.equals("intents") || key.equals("networks")) {
                infoJson.put(key, (JSONArray) value);
            } else {
                if (value != null) {
                    infoJson.put(key, value.toString());
                }
            }
        }
        return infoJson;
    }

    /**
     * Makes a single getSdkInfo attempt and returns true when a body came back. There is no retry,
     * and a malformed URL is thrown instead of counted as a failure. A success also moves
     * sdk_info_expire.
     */
    public boolean missing(String sdkInfoUrl) throws MalformedURLException {
        boolean reachable = false;

        String sdkInfoBody = getSdkInfo(sdkInfoUrl, connectTimeout, readTimeout);
        if (sdkInfoBody != null) {
            reachable = true;
        } else {
            reachable = false;
        }

        return reachable;
    }

    /**
     * 上传文件
     *
     * @param form        普通表单域
     * @param inputName   file对应的名称
     * @param file        要上传的文件
     * @param action_url  要上传的地址
     */
    public final int uploadFile(Map<String, String> form, String inputName, File file,
                         String action_url) throws IOException {
        // A null or blank inputName falls back to the file's own name, which becomes the part's
        // filename.
        if (inputName == null || inputName.trim().equals("")) {
            inputName = file.getName();
        }

        //获取表单数据
        StringBuilder sb = new StringBuilder();

        // Each form entry becomes a text part: boundary line, Content-Disposition with the key as
        // name, a blank line, then the value. A null value is written as "null".
        for (String itemName : form.keySet()) { //迭代form map
            sb.append("------WebKitFormBoundaryT1HoybnYeFOGFlBR\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + itemName + "\"\r\n");
            sb.append("\r\n");
            sb.append(form.get(itemName) + "\r\n");
        }

        //上传文件信息
        sb.append("------WebKitFormBoundaryT1HoybnYeFOGFlBR\r\n");
        // The file part is always named "file" and labelled application/json, whatever the file
        // holds.
        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + inputName + "\"\r\n");

        sb.append("Content-Type: application/json\r\n");
        sb.append("\r\n");

        System.out.println(sb.toString());

        // The header text and closing boundary are turned into bytes once, so their exact lengths
        // can be added to file.length() for the declared size.
        byte[] before_file = sb.toString().getBytes("UTF-8");
        byte[] end_form = "\r\n------WebKitFormBoundaryT1HoybnYeFOGFlBR--\r\n".getBytes("UTF-8");


        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(action_url).openConnection();
        // setFixedLengthStreamingMode(long) exists from API 19, so older devices buffer the body
        // instead. The declared length must equal the bytes written, or the request fails, so the
        // file must not change size during the upload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            httpURLConnection.setFixedLengthStreamingMode(before_file.length + file.length() + end_form.length);
        }
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundaryT1HoybnYeFOGFlBR");
        httpURLConnection.setRequestProperty("Content-Length", String.valueOf(before_file.length + file.length() + end_form.length));
        String key = CloudUtil.getTrustlookApiKey(context);
        httpURLConnection.setRequestProperty("X-TL-APIKEY", key);
        httpURLConnection.setDoOutput(true);
        //将文件数据写入上传输出流
        OutputStream out = httpURLConnection.getOutputStream();
        FileInputStream fis = new FileInputStream(file);
        out.write(before_file); //a.写入字符数据
        int len = 0;
        byte[] buffer = new byte[1024];
        // Copies the file in 1024-byte chunks between the header bytes and the closing boundary;
        // multipart parsing depends on this order.
        while ((len = fis.read(buffer)) != -1) { //b.写入文件数据
            out.write(buffer, 0, len);
        }

        out.write(end_form);//c.写入结束数据

        fis.close();
        out.close();
        // Only the status code is returned; the reply body is not read.
        return httpURLConnection.getResponseCode();
    }

    /**
     * Posts content with postJson and builds an AppInfo only when the reply's "md5" equals the
     * package md5, ignoring case. A failed post, an empty reply or a different md5 gives null, and
     * a missing "md5" throws JSONException. A null virus_score becomes -1 and a fractional one is
     * truncated, so 7.8 gives 7; a null virus_name becomes an empty string.
     */
    public final AppInfo deepScan(String serverUrl, String content, PkgInfo packageInfo) throws MalformedURLException, JSONException {
        AppInfo appInfo;
        String serverReturn = postJson(serverUrl, content, connectTimeout, readTimeout);
        if (serverReturn != null) {
            Log.d(TAG, packageInfo.getPkgName() + "NGSE ret: " + serverReturn);
            if (Utility.isNullOrEmpty(serverReturn)) return null;
            JSONObject object = new JSONObject(serverReturn);
            String md5 = object.getString("md5");

            if (!packageInfo.getMd5().equalsIgnoreCase(md5)) {
                return null;
            }
            Double score;
            String virusName;

            if (object.isNull("virus_score")) {
                score = -1.0;
            } else {
                score = object.getDouble("virus_score");
            }

            if (object.isNull("virus_name")) {
                virusName = "";
            } else {
                virusName = object.getString("virus_name");
            }

            appInfo = new AppInfo(packageInfo.getPkgName(), packageInfo.getMd5());
            appInfo.setApkPath(packageInfo.getPkgPath());
            appInfo.setSizeInBytes(packageInfo.getPkgSize());
            appInfo.setSystemApp(packageInfo.isSystemApp());
            appInfo.setCertSha1(packageInfo.getCertSha1());
            appInfo.setScore(score.intValue());
            appInfo.setVirusName(virusName);
            appInfo.setDeepScan(1);
            return appInfo;
        }
        Log.d(TAG, "NGSE Failed: " + packageInfo.getMd5());
        return null;
    }


    /**
     * Request the scan info from the server.
     */
    public final List<AppInfo> scanPackages(String serverUrl, String content, List<PkgInfo> packages) throws MalformedURLException, JSONException {
        // An empty list means the post failed or packages was empty, since a parsed reply lists
        // every package at least once.
        List<AppInfo> result = new ArrayList<AppInfo>();
        final String serverReturn = postJson(serverUrl, content, connectTimeout, readTimeout);
        if (serverReturn != null) {
            Log.d(TAG, "Virus Scan " + serverReturn);
            result = parseScanResult(serverReturn, packages);
        }
        return result;
    }

    /**
     * Request the URL scan info from the server.
     */
    public final List<UrlInfo> requestUrls(String serverUrl, byte[] content) throws UploadFailedException, IOException, JSONException {
        // Returns null when postForm got a non-200 or empty reply. An empty list means the server
        // answered with a msgid other than msg_200, or sent no rows.
        Log.d(TAG, "request url = " + serverUrl);
        final String serverReturn = postForm(serverUrl, content, connectTimeout, readTimeout);

        if (serverReturn != null) {
            return parseUrlResults(serverReturn);

        }
        return null;
    }

    /**
     * Send the scan info to the server.
     */
    public final void sendJson(String serverUrl, String content) throws MalformedURLException {
        // The reply is discarded, and postJson only logs failures; a malformed URL is the one
        // error that reaches the caller.
        postJson(serverUrl, content, connectTimeout, readTimeout);
    }

    public final String postBytes(String serverUrl, byte[] content) throws IOException {
        // Same as postForm with this instance's timeouts; IOException reaches the caller.
        return postForm(serverUrl, content, connectTimeout, readTimeout);
    }


}
