/*
 * Exercises CloudScanClient against a local CloudScanServer. setUp starts the server, which also
 * clears DBManager.instance and sets the server URL property and API key meta-data, and tearDown
 * stops it. Apps are installed through Robolectric's package manager with an APK file whose
 * content's md5 the server's data maps to a verdict. The tests cover real-time scans driven by
 * package broadcasts through ServiceBk, APK upload through ServiceApkUpload on Wi-Fi only, scan
 * verdicts, missing virus descriptions, sdk-info health checks, URL categories, certificate
 * legitimacy and offline database updates.
 */
package com.zalrovex.cloudscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.zalrovex.CloudScanTestSupport;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.DataUtils;
import com.zalrovex.data.LegitState;
import com.zalrovex.data.PkgInfo;
import com.zalrovex.database.DBManager;
import com.zalrovex.database.DataSource;
import com.zalrovex.service.ServiceApkUpload;
import com.zalrovex.service.ServiceBk;
import com.zalrovex.urlscan.CatType;
import com.zalrovex.urlscan.UrlScanResult;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.cloudscan.CloudScanServer;

@RunWith(RobolectricTestRunner.class)
public class CloudScanJobsTest {
    /** A self-signed certificate (CN=Test, serial cb8045b1bfea5f1b) that the stand-in's data calls not legit. */
    private static final String CERTIFICATE = "MIIBODCB3qADAgECAgkAy4BFsb/qXxswCgYIKoZIzj0EAwIwDzENMAsGA1UEAxMEVGVzdDAgFw0yNjEyMTcwNDQxMzBaGA8yMDgxMDkxOTA0NDEzMFowDzENMAsGA1UEAxMEVGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABNgCTzCP718U7C2l26O0M4si6bnxD6ZvWpzWrpX/ehxqZeA65bSW+fTZ6wy6ZyXjSQt7dCE3mkVWcDL0+AORw/KjITAfMB0GA1UdDgQWBBS1IGAiYYjamfRDE6QU8VwHPD3cZzAKBggqhkjOPQQDAgNJADBGAiEA7+iBFGLo6RZLyQNVSXnGk2oYqLr0W7pcA0x2iEY6RTgCIQDsJxub1lZlLiQH572tysKFnFkmIh4jEP8PIC4K583CAg==";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A new server per test, built on port 0 from the data file, so uploads and edits to its data
     * in one test never reach another.
     */
    private CloudScanServer server;
    private CloudScanClient client;

    @Before
    public void setUp() throws Exception {
        // Runs before the client is built, so the server URL and the API key are already in place.
        server = CloudScanTestSupport.startServer(context);
        // Clearing them here leaves getNextStartedService in the tests with only the services the
        // code under test starts.
        shadowOf(context).clearStartedServices(); // the Application's own start-up services
        client = new CloudScanClient.Builder(context).build();
    }

    @After
    public void tearDown() {
        CloudScanTestSupport.stopServer(server);
    }

    /**
     * The path handed to populatePkgInfo must match where installApp wrote the file,
     * filesDir/<package>.apk, so the md5 is taken from that content.
     */
    private PkgInfo install(String packageName, String apkContent, Signature... signatures) throws Exception {
        CloudScanTestSupport.installApp(context, packageName, apkContent, signatures);
        return client.populatePkgInfo(packageName, new File(context.getFilesDir(), packageName + ".apk").getPath(), false);
    }

    /**
     * Returns the earliest recorded broadcast with this action, or null if none has been sent yet;
     * the await lambdas rely on that null.
     */
    private Intent broadcast(String action) {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newPackageIsScannedInRealTimeAndForgottenWhenRemoved() throws Exception {
        // A second client with real-time scanning on; building it is expected to start ServiceBk.
        new CloudScanClient.Builder(context).setRealTimeScanEnabled(true).build();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ServiceBk.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent that was started and only created; the package
        // broadcasts below are expected to reach it, and it is destroyed at the end.
        ServiceController<ServiceBk> service = Robolectric.buildService(ServiceBk.class, started).create();

        CloudScanTestSupport.installApp(context, "com.test.flagged", "flagged app");
        // Sent the way the platform announces an install: the package name in a package: URI.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.flagged")));
        // The scan finishes off the test's call stack, so await keeps idling the main looper until
        // the result broadcast shows up or 10 seconds pass.
        CloudScanTestSupport.await(() -> broadcast("com.zalrovex.cloudscan.REAL_TIME_SCAN") != null);
        AppInfo verdict = (AppInfo) broadcast("com.zalrovex.cloudscan.REAL_TIME_SCAN").getSerializableExtra("RealScanResult");
        assertEquals("com.test.flagged", verdict.getPackageName());
        assertEquals("Android.Trojan.FakeBank", verdict.getVirusName());
        DataSource dataSource = DBManager.getInstance(context).getDataSource();
        // Besides broadcasting, the real-time scan stores the package's record with the same md5
        // the verdict reports.
        assertEquals(verdict.getMd5(), dataSource.getPkgInfoByPkgName("com.test.flagged").getMd5());

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.test.flagged")));
        // Removal is handled asynchronously too, so the database is polled until the row is gone.
        CloudScanTestSupport.await(() -> dataSource.getPkgInfoByPkgName("com.test.flagged") == null);
        assertNull(dataSource.getPkgInfoByPkgName("com.test.flagged"));
        service.destroy();
    }

    @Test
    public void unknownAppIsUploadedOnWifiOnly() throws Exception {
        PkgInfo unknown = install("com.test.unknown", "unknown app");
        List<AppInfo> verdicts = client.cloudScan(Collections.singletonList(unknown), false);
        assertEquals("Unknown", verdicts.get(0).getVirusName());
        // Saving an "Unknown" verdict is what queues the APK; the test expects ServiceApkUpload as
        // the next started service.
        DBManager.getInstance(context).getDataSource().batchUpdateCloudScanResult(verdicts);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ServiceApkUpload.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is then called directly, on this thread, so each network type can be
        // tried in turn with the same intent.
        ServiceApkUpload service = Robolectric.buildService(ServiceApkUpload.class, started).create().get();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        service.onHandleIntent(started);
        // On a mobile connection nothing is sent to the server.
        assertTrue(server.uploads.isEmpty());

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service.onHandleIntent(started);
        // On Wi-Fi exactly this APK's md5 is uploaded once, and the pending upload list in the
        // database is emptied.
        assertEquals(Collections.singletonList(unknown.getMd5()), server.uploads);
        assertTrue(DBManager.getInstance(context).getDataSource().getUploadAppInfos().isEmpty());
    }

    @Test
    public void deepScanGivesTheVerdictTheQuickScanLacks() throws Exception {
        // One cloudScan call has to return both the score and the virus name, so any extra lookup
        // the client makes for this md5 happens inside that call.
        AppInfo verdict = client.cloudScan(Collections.singletonList(install("com.test.deep", "deep app")), false).get(0);
        assertEquals(9, verdict.getScore());
        assertEquals("Android.Trojan.Deep", verdict.getVirusName());
    }

    @Test
    public void aVidWithoutADescriptionIsUnknownAndTheOtherVerdictsStay() throws Exception {
        // the descriptions, still fresh, were only partly loaded: vid 101 is missing
        DataUtils.saveLongValue(context, "sdk_info_expire", System.currentTimeMillis() / 1000 + 3600);
        // The expiry is in seconds, an hour ahead, so the cached descriptions count as fresh and
        // are not fetched again; their map is empty.
        DataUtils.saveStringValue(context, "desc_content", "{\"ver\": \"0\", \"desc\": {}}");
        List<AppInfo> verdicts = client.cloudScan(Arrays.asList(install("com.test.flagged", "flagged app"),
                install("com.test.clean", "clean app")), false);
        assertEquals(2, verdicts.size());
        assertEquals("com.test.flagged", verdicts.get(0).getPackageName());
        assertEquals("Unknown", verdicts.get(0).getVirusName());
    }

    @Test
    public void sdkInfoIsReadWithOrWithoutACacheLifetime() throws Exception {
        // null means no Cache-Control header at all; the health check must pass both with it and
        // without it.
        for (final String cacheControl : new String[]{null, "max-age=60, public"}) {
            HttpServer sdkInfo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            sdkInfo.createContext("/", exchange -> {
                if (cacheControl != null) {
                    exchange.getResponseHeaders().add("Cache-Control", cacheControl);
                }
                // The length of 2 matches the two-byte body "{}".
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes());
                exchange.close();
            });
            sdkInfo.start();
            try {
                // The message is the header case under test, so a failure shows which case broke
                // ("null" for the first).
                assertTrue(cacheControl, new NetworkUtils(context, 5000, 5000)
                        .checkServerHealth("http://127.0.0.1:" + sdkInfo.getAddress().getPort() + "/sdkinfo"));
            } finally {
                // Stopping in finally frees the port even when the assertion fails.
                sdkInfo.stop(0);
            }
        }
    }

    @Test
    public void urlScanGivesEachUrlItsCategory() {
        // One result per URL, in the order they were passed.
        UrlScanResult result = client.urlScan(Arrays.asList("http://malware.test/", "http://fine.test/"));
        assertTrue(result.isSuccess());
        assertEquals(CatType.Malware, result.getList().get(0).getCategory());
        assertEquals(CatType.Unknown, result.getList().get(1).getCategory());
    }

    @Test
    public void certificateLegitimacyComesFromTheSigningCertificate() throws Exception {
        // The signature carries the certificate's decoded DER bytes, which the server's data marks
        // as not legit.
        PkgInfo signed = install("com.test.signed", "signed app", new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT)));
        LegitResult result = client.checkLegit(Collections.singletonList(signed));
        assertTrue(result.isSuccess());
        assertEquals(LegitState.NOT_LEGIT, result.getAppLegitList().get(0).getLegitState());
    }

    @Test
    public void offlineDbIsSeededFromAssetsAndReplacedByTheServersNewerOne() throws Exception {
        // getDbDir's flag picks the directory: true for the ldb files and false for the bc files,
        // as the names checked below show.
        final File malwareDir = new File(OfflineDbUtils.getDbDir(context, true));
        final File whitelistDir = new File(OfflineDbUtils.getDbDir(context, false));
        // These files are already there before any scan, copied from assets when the client was
        // built in setUp.
        assertTrue(new File(malwareDir, "v1_ldb_1562114162.bin").exists());
        assertTrue(new File(whitelistDir, "v1_bc_1562114162.bin").exists());

        // Even an empty scan makes the client check the server for newer databases; the download
        // runs in the background and is awaited.
        client.cloudScan(Collections.<PkgInfo>emptyList(), false);
        CloudScanTestSupport.await(() -> new File(malwareDir, "v1_ldb_1700000000.bin").exists()
                && new File(whitelistDir, "v1_bc_1700000000.bin").exists());
        // Building another client clears out the older files: afterwards the malware directory
        // holds only the new file, and the whitelist version is the file name without ".bin".
        new CloudScanClient.Builder(context).build();
        assertEquals(Collections.singletonList("v1_ldb_1700000000.bin"), Arrays.asList(malwareDir.list()));
        assertEquals("v1_bc_1700000000", OfflineDbUtils.getDbVersion(context, false));
        assertFalse(new File(whitelistDir, "v1_bc_1562114162.bin").exists());
    }

    @Test
    public void whitelistDbIsUpdatedWhenTheServerOffersNoMalwareDb() throws Exception {
        // With the ldb entry gone from the server's "db" listing, only the whitelist file is
        // offered, and it must still be downloaded.
        server.data.getAsJsonObject("db").remove("v1_ldb_1700000000.bin");
        final File whitelistDir = new File(OfflineDbUtils.getDbDir(context, false));
        client.cloudScan(Collections.<PkgInfo>emptyList(), false);
        CloudScanTestSupport.await(() -> new File(whitelistDir, "v1_bc_1700000000.bin").exists());
        assertTrue(new File(whitelistDir, "v1_bc_1700000000.bin").exists());
    }
}
