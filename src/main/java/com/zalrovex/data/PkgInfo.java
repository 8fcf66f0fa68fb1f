/*
 * Carries one package's details for a scan request: name, path, MD5, size, source, version,
 * certificate data and several short string fields. populateCertInfo reads signing certificates
 * through PackageManager, either for an installed package by name or for an APK file by path, and
 * records issuer, validity, serial and a SHA-1 digest. toJSON serializes the request fields under
 * short keys and calls populateCertInfo first when no digest is set, so pkgName or pkgPath must
 * already be filled. toAppInfo converts back to an AppInfo.
 */
package com.zalrovex.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.zalrovex.cloudscan.PkgUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgInfo {

    public String pkgName;
    public String pkgPath;
    public String md5;
    public long pkgSize;
    public String pkgSource;
    public String appName;
    public List<AppCertificate> certList;
    /**
     * va, in, ne, fe and pm are read and written through getProviders, getIntents, getNetworks,
     * getFeatures and getAppPermissions and their setters.
     */
    public String va;
    public String in;
    public String ne;
    public String vn;
    public int vc;
    public String hmc;
    /**
     * When true, toJSON adds the "c" key; when false, the key is left out.
     */
    public boolean cache;
    public String vect;
    public String fe;
    public String pm;
    public String certSha1;
    public boolean systemApp;
    public int deepScan;
    public int deepScanFinished;

    public PkgInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    @SuppressLint("WrongConstant")
    public static void populateCertInfo(Context context, PkgInfo pkgInfo, boolean isApk) {
        final String packageName = pkgInfo.getPkgName();
        List<AppCertificate> certificates = new ArrayList();
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (!isApk) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } else {
                packageInfo = packageManager.getPackageArchiveInfo(pkgInfo.getPkgPath(), PackageManager.GET_SIGNATURES);
            }
            if (packageInfo != null) {
                Signature[] signatures = packageInfo.signatures;
                // Each signature produces one AppCertificate and overwrites certSha1, so with
                // several signers the last signer's digest is the one kept.
                for (Signature signature : signatures) {
                    byte[] cert = signature.toByteArray();
                    InputStream input = new ByteArrayInputStream(cert);
                    // Bytes that do not decode as X.509 throw CertificateException, which ends the
                    // loop before setCertList runs.
                    X509Certificate x509cert = (X509Certificate) certificateFactory.generateCertificate(input);

                    AppCertificate appCert = new AppCertificate();
                    appCert.setPemIssuer(x509cert.getIssuerDN().toString());
                    // Validity times are converted from milliseconds to seconds by integer
                    // division, for example 1700000000123 ms becomes 1700000000.
                    appCert.setPemStartDate(x509cert.getNotBefore().getTime() / 1000);
                    appCert.setPemExpiredDate(x509cert.getNotAfter().getTime() / 1000);
                    // The serial number is written as lowercase hexadecimal without a prefix.
                    appCert.setPemSerialNumber(x509cert.getSerialNumber().toString(16));
                    certificates.add(appCert);

                    // A fresh digest instance per signature keeps each hash independent of the
                    // previous certificate.
                    MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                    sha1.update(x509cert.getEncoded());
                    byte[] digest = sha1.digest();
                    pkgInfo.setCertSha1(PkgUtils.formatHexComma(digest));
                }
                // The list is assigned only after every signature succeeds. A mid-loop exception
                // leaves certList as it was, even though certSha1 may already be updated.
                pkgInfo.setCertList(certificates);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TL", "Package name not found");
        } catch (CertificateException e) {
            Log.e("TL", "certificate error");
        } catch (Exception e) {
            Log.e("TL", "populateSha1 Exception: " + e.getMessage());
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPermissions() {
        return pm;
    }

    public List<AppCertificate> getCertList() {
        return certList;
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

    public String getFeatures() {
        return fe;
    }

    public String getHmc() {
        return hmc;
    }

    public String getIntents() {
        return in;
    }

    public String getMd5() {
        return md5;
    }

    public String getNetworks() {
        return ne;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPkgPath() {
        return pkgPath;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public String getPkgSource() {
        return pkgSource;
    }

    public String getProviders() {
        return va;
    }

    public String getVect() {
        return vect;
    }

    public int getVersionCode() {
        return vc;
    }

    public String getVersionName() {
        return vn;
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPermissions(String appPermissions) {
        this.pm = appPermissions;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setCertList(List<AppCertificate> certList) {
        this.certList = certList;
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

    public void setFeatures(String features) {
        this.fe = features;
    }

    public void setHmc(String hmc) {
        this.hmc = hmc;
    }

    public void setIntents(String intents) {
        this.in = intents;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        this.systemApp = isSystemApp;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNetworks(String networks) {
        this.ne = networks;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPkgPath(String pkgPath) {
        this.pkgPath = pkgPath;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }

    public void setPkgSource(String pkgSource) {
        this.pkgSource = pkgSource;
    }

    public void setProviders(String providers) {
        this.va = providers;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setVect(String vect) {
        this.vect = vect;
    }

    public void setVersionCode(int versionCode) {
        this.vc = versionCode;
    }

    public void setVersionName(String versionName) {
        this.vn = versionName;
    }

    public AppInfo toAppInfo() {
        // The AppInfo constructor sets score -1, so the result starts in the Unknown band.
        // deepScan, version and the short string fields are not copied.
        AppInfo appInfo = new AppInfo(pkgName, md5);
        appInfo.setApkPath(pkgPath);
        appInfo.setSizeInBytes(pkgSize);
        appInfo.setSystemApp(systemApp);
        appInfo.setCertSha1(certSha1);
        appInfo.setAppName(appName);
        return appInfo;
    }

    /**
     * Json对象
     */
    public JSONObject toJSON(Context context, boolean isApk) {
        JSONObject jo = new JSONObject();
        try {
            // Android's JSONObject.put with a null value removes the key, so a null name, MD5,
            // source or version name is simply absent from the output.
            jo.put("nm", pkgName);
            jo.put("md5", md5);
            jo.put("sz", pkgSize);
            jo.put("src", pkgSource);
            jo.put("vc", vc);
            jo.put("vn", vn);
            // A missing or empty digest triggers a PackageManager lookup during serialization,
            // which mutates this object's certSha1 and certList.
            if ((certSha1 == null) || ("".equals(certSha1))) {
                populateCertInfo(context, this, isApk);
            }
            jo.put("cs1", certSha1);
            // "c" is written only when true, so receivers must treat its absence as false.
            if (cache) {
                jo.put("c", cache);
            }
            final StringBuilder sb = new StringBuilder();
            sb.append(",").append(jo.toString());
        } catch (JSONException e) {
            // On a JSONException the object is returned with whatever keys were added before the
            // failure.
            Log.e("TL", "toJSON JSONException: " + e.getMessage());
        }
        return jo;
    }

    @Override
    public String toString() {
        // Includes only name, path, MD5, size, source and app name; certificate and version fields
        // are omitted.
        return "PkgInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", pkgPath='" + pkgPath + '\'' +
                ", md5='" + md5 + '\'' +
                ", pkgSize=" + pkgSize +
                ", pkgSource='" + pkgSource + '\'' +
                ", appName='" + appName + '\'' +
                '}';
    }
}
