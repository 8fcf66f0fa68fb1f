/*
 * Robolectric tests of the flow-message feature. The first test serves a message list from a local
 * SdkServer rooted in a cache directory and points the SDK domain at it. It then registers one
 * auto-showing channel and runs tryCheck, draining FlowManagerImpl's handler thread so fetching
 * and showing finish before the assertions. The second test builds version 3 and 4 message
 * databases by hand. It checks that opening FlowMessageDB keeps the history rows and leaves the
 * static table with the expected columns.
 */
package com.common.lib.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.lib.SdkTestSupport;
import com.common.lib.flow.callback.ICallbackInfo;
import com.common.lib.flow.channel.IFlowChannel;
import com.common.lib.flow.config.FlowConfig;
import com.common.lib.flow.mesage.FlowMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FlowManagerTest {

    private Application app;
    /**
     * Created only in the first test, hence the null check in tearDown.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pushMessagesAreFetchedShownOnceAndRemembered() throws Exception {
        File data = new File(app.getCacheDir(), "server");
        new File(data, "api/v1").mkdirs();
        FileWriter writer = new FileWriter(new File(data, "api/v1/message.json"));
        // Three messages: id 7 links to a package installed below, and id 9 has an end value of 1
        // against 2147483647 for the others. Only id 8, which passes both, is expected to be
        // shown.
        writer.write("{\"status\":\"ok\",\"data\":["
                + "{\"id\":7,\"title\":\"Installed\",\"link\":\"market://details?id=com.example.installed\",\"start\":0,\"end\":2147483647},"
                + "{\"id\":9,\"title\":\"Over\",\"link\":\"market://details?id=com.example.old\",\"start\":0,\"end\":1},"
                + "{\"id\":8,\"title\":\"Try Notes\",\"link\":\"market://details?id=com.example.notes\",\"start\":0,\"end\":2147483647}]}");
        writer.close();
        server = new SdkServer(0, data);
        // The SDK's requests go to this local server, so the fetch reads the file written above.
        SdkTestSupport.setDomain(server.getBaseUrl());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);

        final List<String> shown = new ArrayList<>();
        // Only the version code is configured, and the channel answers true to every request and
        // show check, so the outcome depends on the message data alone.
        FlowManager manager = FlowManager.getInstance().setFlowConfig(new FlowConfig.Builder().setAppVersionCode(1).build());
        manager.addFlowChannel(new IFlowChannel() {
            @Override
            public String getDownloadCampaign() {
                return "push";
            }

            @Override
            public boolean isAutoShow() {
                return true;
            }

            @Override
            public String getChannelId() {
                return "17002";
            }

            @Override
            public boolean onShow(Context context, FlowMessage baseFlow, ICallbackInfo info) {
                shown.add(baseFlow.getId() + " " + baseFlow.getTitle());
                return true;
            }

            @Override
            public boolean onPrepareShow(Context context, FlowMessage baseFlow, ICallbackInfo info) {
                return true;
            }

            @Override
            public boolean shouldRequestFlowMessage(Context context, int someTimeLoadCount, long lastPullTime) {
                return true;
            }

            @Override
            public boolean shouldShowFlowMessage(Context context, int someTimeLoadCount, long lastPullTime) {
                return true;
            }
        });

        manager.tryCheck(app);
        // tryCheck's work runs on this handler thread; draining it waits until fetching and
        // showing have finished.
        SdkTestSupport.drain(FlowManagerImpl.sHandlerThread);
        assertEquals("[8 Try Notes]", shown.toString());
        assertTrue(manager.inHistory(app, 8));
        // With 8 now in history and 7 and 9 left out, nothing remains to show for this channel.
        assertNull(manager.getNextMessage(app, "17002"));

        // Shown messages are not fetched again.
        manager.tryCheck(app, "17002");
        // The second check must not show 8 again, since it is in history.
        SdkTestSupport.drain(FlowManagerImpl.sHandlerThread);
        assertEquals("[8 Try Notes]", shown.toString());
    }

    @Test
    public void olderMessageDatabasesUpgrade() {
        // Version 3 has no static table at all, and version 4 has it in its old form, so the
        // upgrade must handle both starting points.
        for (int version = 3; version <= 4; version++) {
            app.deleteDatabase(FlowMessageDB.DATA_NAME);
            SQLiteDatabase old = app.openOrCreateDatabase(FlowMessageDB.DATA_NAME, 0, null);
            old.execSQL(FlowMessageDB.SQL_CREATE_DATA_TABLE);
            old.execSQL(FlowMessageDB.SQL_CREATE_HISTORY_TABLE);
            if (version == 4) {
                old.execSQL(FlowMessageDB.SQL_CREATE_STATIC_TABLE_OLD);
            }
            ContentValues history = new ContentValues();
            history.put(FlowMessageDB.COLUMN_ID, 5);
            // A single history row, id 5, that must survive the upgrade.
            old.insert(FlowMessageDB.TAB_HISTORY_NAME, null, history);
            old.setVersion(version);
            old.close();

            FlowMessageDB db = new FlowMessageDB(app);
            assertTrue(db.inPushMessageHistory(5));
            Cursor columns = db.mSQLiteDatabase.rawQuery("PRAGMA table_info(" + FlowMessageDB.TAB_STATIC_NAME + ")", null);
            List<String> names = new ArrayList<>();
            while (columns.moveToNext()) {
                names.add(columns.getString(1));
            }
            columns.close();
            // Both starting versions must end with these six columns in this order.
            assertEquals("[_id, source, image, path, create_time, use_time]", names.toString());
            db.close();
        }
    }
}
