/*
 * Holds one app's scan record: identity (package name, MD5, APK path, size, certificate digest),
 * the score for it, and a virus name and summary derived from that score. Instances are
 * serializable and sort by descending score. They count as equal when their package names match,
 * so a set or map keyed on them keeps one entry per package. toPkgInfo copies the identity fields
 * into a PkgInfo, and setVirusNameAndSummaryByScore fills the verdict fields from a score band.
 */
package com.zalrovex.data;

import android.content.Context;
import android.util.Log;

import com.zalrovex.Constants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Serializable, Comparable<AppInfo> {

    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String apkPath;
    public String md5;
    public long sizeInBytes;
    /**
     * Starts at -1 from the constructor, which setVirusNameAndSummaryByScore puts in the Unknown
     * band.
     */
    public int score;
    public String virusName;
    public String[] summary;
    public String[] category;
    public boolean fromStatic;
    public String source;
    public int upload;
    public int deepScan;
    public String certSha1;
    public boolean systemApp;
    public int deepScanFinished;
    /**
     * Fixed value, so stored instances stay readable while the field layout remains compatible.
     */
    public static final long serialVersionUID = 6639583737921199633L;

    public AppInfo(String packageName) {
        this(packageName, "");
    }

    /**
     * Score -1 and fromStatic false are set through the setters; the one-argument constructor
     * passes an empty MD5 rather than null.
     */
    public AppInfo(String packageName, String md5) {
        this.packageName = packageName;
        this.md5 = md5;
        setScore(-1);
        setFromStatic(false);
    }

    @Override
    public int compareTo(AppInfo another) {
        // The same object returns 0 without reading any score.
        if (this == another) {
            return 0;
        }
        // Descending order: with this.score 3 and another.score 9 the result is 6, which is
        // positive, so the 9-score app sorts first.
        return (another.score - score);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        AppInfo pkg = (AppInfo) o;
        // Only the package name is compared, so two records with different MD5, version or score
        // are still equal; hashCode uses the same field to stay consistent.
        return (packageName.equals(pkg.packageName));
    }

    @Override
    public int hashCode() {
        // A null package name hashes to 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getAppName() {
        return appName;
    }

    public String[] getCategory() {
        return category;
    }

    public String getCertSha1() {
        return certSha1;
    }

    public int getDeepScan() {
        return deepScan;
    }

    public int getDeepScanFinished() {
        return deepScanFinished;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getScore() {
        return score;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public String getSource() {
        return source;
    }

    public String[] getSummary() {
        return summary;
    }

    public int getUpload() {
        return upload;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVirusName() {
        return virusName;
    }

    public boolean isFromStatic() {
        return fromStatic;
    }

    public boolean isSystemApp() {
        return this.systemApp;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCategory(String[] category) {
        this.category = category;
    }

    public void setCertSha1(String certSha1) {
        this.certSha1 = certSha1;
    }

    public void setDeepScan(int deepScan) {
        this.deepScan = deepScan;
    }

    public void setDeepScanFinished(int deepScanFinished) {
        this.deepScanFinished = deepScanFinished;
    }

    public void setFromStatic(boolean fromStatic) {
        this.fromStatic = fromStatic;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSummary(String[] summary) {
        this.summary = summary;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    /**
     * Bands by score: 8 and above is malware, 6 to 7 is PUA, 0 to 5 is benign, and any negative
     * value, including the constructor's -1, is Unknown. For example, score 7 gives
     * "Android.PUA.General" with Constants.SUMMARY_PUA_DEFAULT. The summary array is assigned
     * directly, not copied.
     */
    public void setVirusNameAndSummaryByScore(int score) {
        setScore(score);
        if (score >= 8) {
            setVirusName("Android.Malware.General");
            setSummary(Constants.SUMMARY_MALWARE_DEFAULT);
        } else if (score >= 6) {
            setVirusName("Android.PUA.General");
            setSummary(Constants.SUMMARY_PUA_DEFAULT);
        } else if (score >= 0) {
            setVirusName("Android.Benign");
            setSummary(Constants.SUMMARY_BENIGN_DEFAULT);
        } else {
            setVirusName("Unknown");
            setSummary(Constants.SUMMARY_UNKNOWN_DEFAULT);
        }
    }

    /**
     * Json对象
     */
    public JSONObject toJSON(Context context) {
        // Writes only packageName, MD5 and size. A JSONException is logged and the partly filled
        // object is still returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("packageName", packageName);
            jo.put("MD5", md5);
            jo.put("size", sizeInBytes);
            final StringBuilder sb = new StringBuilder();
            sb.append(",").append(jo.toString());
        } catch (JSONException e) {
            Log.e("TL", "toJSON JSONException: " + e.getMessage());
        }
        return jo;
    }

    public PkgInfo toPkgInfo() {
        // Carries over name, MD5, path, size, system flag, certificate digest and deepScan. App
        // name, version, score and verdict fields are not copied.
        PkgInfo pkgInfo = new PkgInfo(packageName);
        pkgInfo.setMd5(md5);
        pkgInfo.setPkgPath(apkPath);
        pkgInfo.setPkgSize(sizeInBytes);
        pkgInfo.setIsSystemApp(systemApp);
        pkgInfo.setCertSha1(certSha1);
        pkgInfo.setDeepScan(deepScan);
        return pkgInfo;
    }
}
