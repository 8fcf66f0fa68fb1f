/*
 * Turns package, app and URL lists into requests to the scan server, and turns the replies into
 * verdicts, results or exceptions. A Builder gathers region, timeouts and the real-time flag; the
 * constructor writes them through DataUtils, makes the one NetworkUtils every request uses and
 * prepares the offline databases. Each request goes to a path appended to the region's base URL.
 * cloudScan works in two rounds: an md5 scan of all packages, then a deep scan carrying parser
 * features and opcodes for those the server flags, after which it may start the upload service.
 * The key check guards cloudScan, uninstall and uploadApk, while urlScan and checkLegit report
 * every failure as an Error code in their result.
 */
package com.zalrovex.cloudscan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.zalrovex.Utility;
import com.zalrovex.data.AppCertificate;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.DataUtils;
import com.zalrovex.data.Error;
import com.zalrovex.data.PkgInfo;
import com.zalrovex.data.Region;
import com.zalrovex.database.DBManager;
import com.zalrovex.ngsescan.ApkParser;
import com.zalrovex.ngsescan.FileUtils;
import com.zalrovex.service.ServiceApkUpload;
import com.zalrovex.service.ServiceBk;
import com.zalrovex.urlscan.UrlInfo;
import com.zalrovex.urlscan.UrlScanResult;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the cloud scan service: builds the requests for the server and drives NetworkUtils.
 * Building one stores its settings, which the SDK's services read back, and starts or stops the
 * real-time scan service.
 */
public class CloudScanClient {
    private static final String TAG = "TL";

    public Context context;
    public Region region;
    public int connectionTimeout;
    public int socketTimeout;
    public boolean realTimeScanEnabled;
    public NetworkUtils networkUtils;

    public static class Builder {
        public Context context;
        /**
         * Defaults used when no setter overrides them: international region, and 3000 and 5000 for
         * the timeouts passed to NetworkUtils.
         */
        public Region region = Region.INTL;
        public int connectionTimeout = 3000;
        public int socketTimeout = 5000;
        /**
         * False by default, so a client built without setRealTimeScanEnabled(true) stops
         * ServiceBk.
         */
        public boolean realTimeScanEnabled;

        public Builder(Context context) {
            // Only the application context is kept, so a long-lived client does not hold on to the
            // Activity that built it.
            this.context = context.getApplicationContext();
        }

        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public Builder setRealTimeScanEnabled(boolean realTimeScanEnabled) {
            this.realTimeScanEnabled = realTimeScanEnabled;
            return this;
        }

        public CloudScanClient build() {
            return new CloudScanClient(this);
        }
    }

    public CloudScanClient(Builder builder) {
        context = builder.context;
        region = builder.region;
        connectionTimeout = builder.connectionTimeout;
        socketTimeout = builder.socketTimeout;
        realTimeScanEnabled = builder.realTimeScanEnabled;
        // The settings are saved first, under the keys below, so other components that read them
        // later see this client's values; building a second client overwrites them.
        DataUtils.saveRegionValue(context, region);
        DataUtils.saveIntValue(context, "client_connection_timeout", connectionTimeout);
        DataUtils.saveIntValue(context, "client_socket_timeout", socketTimeout);
        DataUtils.saveBooleanValue(context, "client_real_time_scan_enabled", realTimeScanEnabled);
        // One NetworkUtils per client, carrying both timeouts; all request methods below share it.
        networkUtils = new NetworkUtils(context, connectionTimeout, socketTimeout);
        // Seeds the offline databases from the bundled assets and drops outdated ones.
        OfflineDbUtils.checkDbFile(context, true);
        OfflineDbUtils.checkDbFile(context, false);

        Intent service = new Intent(context, ServiceBk.class);
        // startService on a running service only delivers another start, and stopService on a
        // stopped one does nothing, so repeated builds leave ServiceBk matching the last client's
        // flag.
        if (realTimeScanEnabled) {
            context.startService(service);
        } else {
            context.stopService(service);
        }
    }

    private String url(String path) {
        // The path is appended as is, so it must begin with a slash, as in "/scan".
        return CloudUtil.getServerUrl(region) + path;
    }

    /**
     * Every request but the form posts carries the API key, so none is made without one.
     */
    private void checkApiKey() {
        // The manifest is read on each call, and an empty string counts as no key. The exception
        // is unchecked, so it reaches callers of the public methods without a throws clause.
        if (Utility.isNullOrEmpty(CloudUtil.getTrustlookApiKey(context))) {
            throw new ScanNotReadyException();
        }
    }

    /**
     * Describes one app for the server: md5 and size of its APK, version, name. Null when the APK
     * can't be read.
     */
    public PkgInfo populatePkgInfo(String packageName, String apkPath, boolean isApk) {
        if (apkPath == null) {
            return null;
        }
        File apk = new File(apkPath);
        // Hashed in 8192-byte reads; this md5 is what verdicts are later matched back to packages
        // by.
        String md5 = FileUtils.MD5(apk, 8192);
        if (Utility.isNullOrEmpty(md5)) {
            return null;
        }
        PkgInfo pkgInfo = new PkgInfo(packageName);
        pkgInfo.setPkgPath(apkPath);
        pkgInfo.setMd5(md5);
        pkgInfo.setPkgSize(apk.length());
        PackageManager packageManager = context.getPackageManager();
        // An APK file is read straight from disk, while an installed app is looked up by name.
        // When either lookup gives null, the PkgInfo keeps only path, md5 and size.
        PackageInfo packageInfo = isApk ? packageManager.getPackageArchiveInfo(apkPath, 0) : PkgUtils.getPackageInfo(context, packageName);
        if (packageInfo != null) {
            pkgInfo.setVersionCode(packageInfo.versionCode);
            pkgInfo.setVersionName(packageInfo.versionName);
            if (packageInfo.applicationInfo != null) {
                pkgInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                pkgInfo.setIsSystemApp((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            }
        }
        return pkgInfo;
    }

    /**
     * Scans the packages by md5, then deep-scans those the server asks for. Returns one verdict
     * per package, or null when the server can't be reached or doesn't answer in time. Apps whose
     * APK the server asks for are handed to ServiceApkUpload.
     */
    public List<AppInfo> cloudScan(List<PkgInfo> pkgInfos, boolean isApk) {
        // A missing key throws before any network traffic, instead of returning null like the
        // other failures below.
        checkApiKey();
        // A failed /sdkinfo check returns null, the same answer as an unreachable server.
        if (!networkUtils.checkSdkInfo(url("/sdkinfo"))) {
            return null;
        }
        try {
            JSONArray pks = new JSONArray();
            for (PkgInfo pkgInfo : pkgInfos) {
                pks.put(pkgInfo.toJSON(context, isApk));
            }
            // The body is {"pks": [...]}, with one entry per package in input order; pkgInfos goes
            // along so that verdicts can be tied back to their packages.
            List<AppInfo> result = networkUtils.scanPackages(url("/scan"), new JSONObject().put("pks", pks).toString(), pkgInfos);
            // scanPackages gives a verdict for every package, or nothing when the request failed
            if (result.isEmpty() && !pkgInfos.isEmpty()) {
                // Reached only for non-empty input; an empty pkgInfos gets an empty list back, not
                // null.
                return null;
            }
            boolean upload = false;
            for (int i = 0; i < result.size(); i++) {
                AppInfo appInfo = result.get(i);
                // Only verdicts flagged with deepScan 1 get a second request. The deep verdict
                // replaces the first at the same index and takes over the app name from the first
                // round; a null deep result leaves the first verdict standing.
                if (appInfo.getDeepScan() == 1) {
                    PkgInfo pkgInfo = NetworkUtils.findPkgByMd5(appInfo.getMd5(), pkgInfos);
                    AppInfo deepResult = networkUtils.deepScan(url("/deepscan"), getDeepScanContent(pkgInfo, isApk).toString(), pkgInfo);
                    if (deepResult != null) {
                        deepResult.setAppName(appInfo.getAppName());
                        result.set(i, deepResult);
                    }
                }
                // Read from the final verdict at i, so a deep result decides the upload flag. One
                // flagged app is enough to start the upload service, and it is started once.
                upload |= result.get(i).getUpload() == 1;
            }
            if (upload) {
                // The intent carries no extras, so this result list is not handed to the service.
                context.startService(new Intent(context, ServiceApkUpload.class));
            }
            return result;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cloudScan: " + e.getMessage());
            return null;
        }
    }

    /**
     * The app's description plus what the APK parser and dexdump make of its APK.
     */
    private JSONObject getDeepScanContent(PkgInfo pkgInfo, boolean isApk) throws JSONException {
        // Starts from the same JSON as the first round, so the server gets the package description
        // again along with the features and opcode.
        JSONObject content = pkgInfo.toJSON(context, isApk);
        JSONArray features = new JSONArray();
        try {
            // A null array from the parser leaves features empty; the features key is put in every
            // case.
            float[] values = ApkParser.parseApk(pkgInfo.getPkgPath());
            if (values != null) {
                for (float value : values) {
                    features.put(value);
                }
            }
        } catch (LinkageError e) {
            // libapkparser.so isn't there: the request goes without the parser's features
            Log.w(TAG, "apkparser not loaded: " + e);
        }
        content.put("features", features);
        FileUtils.copyAsset(context);
        byte[] opcode = FileUtils.getOpcodeOptimize(context, pkgInfo.getPkgPath(), context.getFilesDir().getPath());
        // Without opcode bytes the key is left out altogether. NO_WRAP keeps the Base64 free of
        // line breaks inside the JSON string.
        if (opcode != null) {
            content.put("opcode", Base64.encodeToString(opcode, Base64.NO_WRAP));
        }
        return content;
    }

    /**
     * Tells the server that these packages are gone from the device.
     */
    public void uninstall(List<PkgInfo> pkgInfos) throws IOException, JSONException {
        checkApiKey();
        JSONArray pks = new JSONArray();
        for (PkgInfo pkgInfo : pkgInfos) {
            // False selects the installed-package form of the description, the same one cloudScan
            // sends for installed apps.
            pks.put(pkgInfo.toJSON(context, false));
        }
        // Any reply is ignored here; failures show up only as thrown exceptions.
        networkUtils.sendJson(url("/uninstall"), new JSONObject().put("pks", pks).toString());
    }

    /**
     * Uploads the APK of each app; those the server took are marked uploaded in the database.
     * Throws UploadFailedException when any upload failed.
     */
    public void uploadApk(List<AppInfo> appInfos) {
        checkApiKey();
        List<AppInfo> uploaded = new ArrayList<>();
        for (AppInfo appInfo : appInfos) {
            Map<String, String> form = new HashMap<>();
            form.put("md5", appInfo.getMd5());
            form.put("pkg", appInfo.getPackageName());
            try {
                // Only HTTP 200 counts as taken. Any other status, or an IOException, leaves the
                // app out of uploaded, and the loop goes on to the next app.
                if (networkUtils.uploadFile(form, null, new File(appInfo.getApkPath()), url("/upload")) == HttpURLConnection.HTTP_OK) {
                    // The cleared flag is what the batch update below writes for this app.
                    appInfo.setUpload(0);
                    uploaded.add(appInfo);
                }
            } catch (IOException e) {
                Log.e(TAG, "uploadApk: " + e.getMessage());
            }
        }
        if (!uploaded.isEmpty()) {
            // One batch write for all successes, made before the exception below so that partial
            // progress is kept.
            DBManager.getInstance(context).getDataSource().batchUpdateCloudScanResult(uploaded);
        }
        if (uploaded.size() < appInfos.size()) {
            // Thrown after the loop, so every app is tried first: for example, with 3 apps and 2
            // taken, those 2 are written and then this throws.
            throw new UploadFailedException();
        }
    }

    /**
     * Asks the server for the category of each URL.
     */
    public UrlScanResult urlScan(List<String> urls) {
        // No key check here, and no exception escapes: every outcome is folded into the returned
        // result.
        UrlScanResult result = new UrlScanResult();
        Map<String, Object> params = new HashMap<>();
        // The URL list goes as one form field, urls, holding a JSON array string, encoded as UTF-8
        // query bytes.
        params.put("urls", new JSONArray(urls).toString());
        try {
            List<UrlInfo> list = networkUtils.requestUrls(url("/urlscan"), NetworkUtils.buildQuery(params, "UTF-8").toString().getBytes("UTF-8"));
            result.setList(list);
            // A null list from NetworkUtils means no usable answer, which gives isSuccess false
            // and SERVER_NOT_AVAILABLE.
            result.setIsSuccess(list != null);
            result.setError(list != null ? Error.NO_ERROR : Error.SERVER_NOT_AVAILABLE);
        } catch (IOException e) {
            // These paths never reach setIsSuccess, and the list stays unset; only the error code
            // tells an IO failure from a JSON failure.
            result.setError(Error.IO_EXCEPTION);
        } catch (JSONException e) {
            result.setError(Error.JSON_EXCEPTION);
        }
        return result;
    }

    /**
     * Asks the server whether each installed app's signing certificates are legitimate.
     */
    public LegitResult checkLegit(List<PkgInfo> pkgInfos) {
        LegitResult result = new LegitResult();
        try {
            JSONArray pks = new JSONArray();
            for (PkgInfo pkgInfo : pkgInfos) {
                // Certificates are filled in lazily, only for packages that don't carry them yet.
                if (pkgInfo.getCertList() == null) {
                    PkgInfo.populateCertInfo(context, pkgInfo, false);
                }
                JSONArray certs = new JSONArray();
                // Still null after populating, the package is sent with an empty certs array
                // rather than skipped.
                if (pkgInfo.getCertList() != null) {
                    for (AppCertificate certificate : pkgInfo.getCertList()) {
                        certs.put(new JSONObject().put("issuer", certificate.getPemIssuer())
                                .put("serial", certificate.getPemSerialNumber())
                                .put("start", certificate.getPemStartDate())
                                .put("expire", certificate.getPemExpiredDate()));
                    }
                }
                // Each entry is {appid, md5, certs}; the dates are sent as the stored numbers.
                pks.put(new JSONObject().put("appid", pkgInfo.getPkgName()).put("md5", pkgInfo.getMd5()).put("certs", certs));
            }
            Map<String, Object> params = new HashMap<>();
            params.put("pks", pks.toString());
            // Sent as a form field pks holding the JSON array as a string, not as a JSON body the
            // way /scan is.
            String reply = networkUtils.postBytes(url("/legit"), NetworkUtils.buildQuery(params, "UTF-8").toString().getBytes("UTF-8"));
            // A null reply is the only path to SERVER_NOT_AVAILABLE; a reply that isn't JSON ends
            // in JSON_EXCEPTION instead.
            if (reply == null) {
                result.setError(Error.SERVER_NOT_AVAILABLE);
                return result;
            }
            result.setAppLegitList(NetworkUtils.parseLegitResults(new JSONObject(reply)));
            result.setIsSuccess(true);
            result.setError(Error.NO_ERROR);
        } catch (IOException e) {
            result.setError(Error.IO_EXCEPTION);
        } catch (JSONException e) {
            result.setError(Error.JSON_EXCEPTION);
        }
        return result;
    }
}
