package com.common.lib.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.common.lib.SdkTestSupport;
import com.common.lib.update.callback.CallbackInfo;
import com.common.lib.update.callback.IUpdateCallback;
import com.common.lib.update.message.UpdateMessage;
import com.valrinor.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateRecoverTest {

    private Application app;
    private SdkServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = SdkTestSupport.start();
        File data = new File(app.getCacheDir(), "server");
        new File(data, "2/all/appinfo").mkdirs();
        FileWriter writer = new FileWriter(new File(data, "2/all/appinfo/info.json"));
        writer.write("{\"status\":\"ok\",\"data\":{"
                + "\"info\":{\"title\":\"New version\",\"info\":\"Faster\",\"version_code\":100,\"version_name\":\"2.0\"},"
                + "\"recover\":{\"pkg\":\"com.example.notes\",\"title\":\"Notes\",\"info\":\"Your notes wait\",\"action\":\"Open\"}}}");
        writer.close();
        server = new SdkServer(0, data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IUpdateCallback recorder() {
        return (IUpdateCallback) Proxy.newProxyInstance(IUpdateCallback.class.getClassLoader(),
                new Class[]{IUpdateCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        CallbackInfo info = (CallbackInfo) args[args.length - 1];
                        events.add(method.getName() + (info.getErrorMsg() == null ? "" : " " + info.getErrorMsg()));
                        return null;
                    }
                });
    }

    @Test
    public void updateAndRecoverComeFromTheServer() throws Exception {
        SdkTestSupport.setDomain(server.getBaseUrl());
        AppUpdateRecoverManager manager = AppUpdateRecoverManager.getInstance();
        SdkTestSupport.drain(AppUpdateRecoverManagerImpl.sHandlerThread);
        UpdateMessage update = manager.getUpdateMessage(app);
        assertEquals("New version", update.getTitle());
        assertEquals(100, update.getVersionCode());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(RecoverNotification.CHANNEL_ID, 12345);
        assertEquals("Notes", notification.extras.getString(Notification.EXTRA_TITLE));

        // The next round is within the day: no new request, the stored update is offered to the
        // channels.
        manager.stopWork();
        manager.addProcessCallback(recorder());
        manager.addUpdateChannel(new IUpdateChannel() {
            @Override
            public boolean shouldShowUpdateMessage(Context context, UpdateMessage message, IUpdateChannel channel) {
                return true;
            }

            @Override
            public String getChannelId() {
                return "dialog";
            }

            @Override
            public boolean isAutoShow() {
                return true;
            }

            @Override
            public boolean onShow(Context context, UpdateMessage message, CallbackInfo callbackInfo) {
                events.add("shown " + message.getVersionName());
                return true;
            }
        });
        manager.startWork();
        SdkTestSupport.drain(AppUpdateRecoverManagerImpl.sHandlerThread);
        assertEquals("[shown 2.0, onShowSuccess]", events.toString());

        RecoverActivity activity = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.tv_recovery_title)).getText().toString());
        ((Button) activity.findViewById(R.id.btn_recovery_action)).performClick();
        assertEquals("market://details?id=com.example.notes&referrer=utm_source%3D%26utm_campaign%3Drecovery",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerReportsNoNet() throws Exception {
        String address = server.getBaseUrl();
        server.stop();
        SdkTestSupport.setDomain(address);
        AppUpdateRecoverManager manager = AppUpdateRecoverManager.getInstance();
        SdkTestSupport.drain(AppUpdateRecoverManagerImpl.sHandlerThread);
        manager.stopWork();
        manager.addProcessCallback(recorder());
        manager.startWork();
        SdkTestSupport.drain(AppUpdateRecoverManagerImpl.sHandlerThread);
        assertEquals("[onBeginRequest, onRequestFailed no net]", events.toString());
        assertNull(manager.getUpdateMessage(app));
    }
}
