package com.zalrovex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.zalrovex.cloudscan.CloudUtil;
import com.zalrovex.database.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.cloudscan.CloudScanServer;

/**
 * Test support: the scan server stand-in on loopback, a placeholder API key where CloudUtil reads
 * it, and apps installed through Robolectric's package manager with a small APK file each.
 */
public class CloudScanTestSupport {

    public static CloudScanServer startServer(Context context) throws IOException {
        DBManager.instance = null;
        CloudScanServer server = new CloudScanServer(0, new File(CloudScanServer.DATA_FILE));
        server.start(5000, true);
        System.setProperty(CloudUtil.SERVER_PROPERTY, server.getBaseUrl());
        setApiKey(context, "placeholder-key");
        return server;
    }

    /** Puts a placeholder key (the stand-in doesn't judge it) where CloudUtil reads it: the manifest meta-data. */
    public static void setApiKey(Context context, String key) {
        ApplicationInfo own = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (own.metaData == null) {
            own.metaData = new Bundle();
        }
        own.metaData.putString(CloudUtil.API_KEY_META_DATA, key);
    }

    public static void stopServer(CloudScanServer server) {
        server.stop();
    }

    /** Installs packageName with an APK file holding apkContent (the stand-in's data knows some md5s). */
    public static PackageInfo installApp(Context context, String packageName, String apkContent, Signature... signatures) throws IOException {
        File apk = new File(context.getFilesDir(), packageName + ".apk");
        FileOutputStream output = new FileOutputStream(apk);
        output.write(apkContent.getBytes(StandardCharsets.UTF_8));
        output.close();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.signatures = signatures;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        packageInfo.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        return packageInfo;
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
