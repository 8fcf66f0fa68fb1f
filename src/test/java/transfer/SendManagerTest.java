/*
 * Runs senders (ListSendManager) and receivers (FileSendManager) against a local
 * SendAnywhereRelay, with external storage shown as mounted and given StatFs figures. A listener
 * records every notification as a "stage:state" code and keeps the key, the file list and the last
 * progress item. The tests wait for given codes while idling the main looper. The cases are a
 * two-file send received by its key with one partial file resumed, a cancelled send whose key then
 * fails, and a passive transfer during which the relay's data log stays empty.
 */
package transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.transfer.BaseTask;
import sendanywhere.relay.SendAnywhereRelay;

@RunWith(RobolectricTestRunner.class)
public class SendManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SendAnywhereRelay relay;
    private File root;

    /** Records what a manager's listener is told. */
    static final class Events implements SendManager.Listener {
        /**
         * A thread-safe list and volatile fields let the polling test thread see notifications
         * whatever thread delivers them.
         */
        final List<String> codes = new CopyOnWriteArrayList<>();
        volatile String key;
        volatile SendManager.FileItem[] items;
        volatile SendManager.FileItem lastProgress;

        @Override
        public void onNotify(int stage, int state, Object data) {
            codes.add(stage + ":" + state);
            // Code 10:2571 carries the transfer key as a String, 10:2574 the file list, and stage
            // 100 one FileItem per progress report; the casts rely on those payload types.
            if (stage == 10 && state == 2571) {
                key = (String) data;
            } else if (stage == 10 && state == 2574) {
                items = (SendManager.FileItem[]) data;
            } else if (stage == 100) {
                lastProgress = (SendManager.FileItem) data;
            }
        }
    }

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Registering stats for the storage root gives any free-space lookup there 100000 blocks.
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        // Port 0 lets the relay take a free port; its files go to a fresh temp directory.
        relay = new SendAnywhereRelay(0, Files.createTempDirectory("relay").toFile());
        relay.waitMillis = 2000;
        // A static field, so it holds for every manager created in these tests.
        BaseTask.apiKey = "YOUR_SENDANYWHERE_API_KEY";
    }

    @After
    public void tearDown() {
        relay.stop();
    }

    private File file(String name, byte[] data, long modifiedSeconds) throws IOException {
        File file = new File(root, "send/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The modified time is given in seconds and stored in milliseconds; the receiver must
        // restore the same value.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    private static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The seed shifts the pattern so files made with different seeds differ byte for byte.
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    private ListSendManager send(boolean p2p, Events events, File... files) {
        List<ListSendManager.ListSendCallback> sources = new ArrayList<>();
        for (final File f : files) {
            sources.add(new ListSendManager.ListSendCallback() {
                public String getFileName() { return f.getName(); }
                public long getLength() { return f.length(); }
                // The time is reported in seconds, matching how file() set it.
                public long getLastModified() { return f.lastModified() / 1000; }
                public Uri getUri() { return Uri.fromFile(f); }
            });
        }
        ListSendManager manager = new ListSendManager(context, sources, p2p);
        return start(manager, events);
    }

    private <T extends SendManager> T start(T manager, Events events) {
        // The base URL and listener are set before init(), so every request goes to the local
        // relay and no early notification is missed.
        manager.session.setBaseUrl(relay.baseUrl());
        manager.listener = events;
        manager.init();
        return manager;
    }

    /**
     * Polls every 20 ms for up to 40 s, idling the main looper so posted callbacks run; a failure
     * lists the codes seen.
     */
    private static void await(Events events, String code) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!events.codes.contains(code)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no " + code + " in " + events.codes);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void sentFilesArriveWholeByTheirKeyAndAPartialFileIsResumed() throws Exception {
        byte[] a = bytes(70000, 1);
        byte[] b = bytes(50000, 2);
        Events sender = new Events();
        send(true, sender, file("a.txt", a, 1500000000L), file("b.bin", b, 1600000000L));
        // 1:257 marks a finished transfer; by then the key and the file list have been reported.
        await(sender, "1:257");
        assertNotNull(sender.key);
        assertTrue(sender.codes.contains("10:2574"));
        // The last progress report has its offset equal to the file's size: the whole file was
        // sent.
        assertEquals(sender.lastProgress.size, sender.lastProgress.offset);

        File dir = new File(root, "received");
        dir.mkdirs();
        // 20000 bytes of b are left under the receiver's partial-file name, so b should be fetched
        // from offset 20000, as the relay's data log checks below.
        Files.write(new File(dir, "b.bin.sendanywhere").toPath(), Arrays.copyOf(b, 20000));
        Events receiver = new Events();
        start(new FileSendManager(context, sender.key, dir), receiver);
        await(receiver, "1:257");

        assertEquals("a.txt", receiver.items[0].name);
        assertEquals("b.bin", receiver.items[1].name);
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.txt").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.bin").toPath()));
        // 1500000000 seconds come back as 1500000000000 ms.
        assertEquals(1500000000000L, new File(dir, "a.txt").lastModified());
        assertEquals(1600000000000L, new File(dir, "b.bin").lastModified());
        assertFalse(new File(dir, "b.bin.sendanywhere").exists());
        assertTrue(relay.dataLog.toString(), relay.dataLog.contains("GET " + sender.key + "/1 from 20000"));
    }

    @Test
    public void cancelledSendEndsAndItsKeyIsThenWrong() throws Exception {
        Events sender = new Events();
        ListSendManager manager = send(false, sender, file("c.txt", bytes(1000, 3), 1500000000L));
        await(sender, "10:2571");
        // Cancelled only after the key exists, so the receiver below has a key to try.
        manager.cancel();
        await(sender, "1:258");
        // A cancelled send ends with 1:258 and never reports 1:257.
        assertFalse(sender.codes.contains("1:257"));

        Events receiver = new Events();
        start(new FileSendManager(context, sender.key, new File(root, "in")), receiver);
        await(receiver, "1:259");
        // The receiver using the dead key ends with 1:259, with 2:532 among its codes.
        assertTrue(receiver.codes.toString(), receiver.codes.contains("2:532"));
    }

    @Test
    public void passiveTransferGoesThroughTheSendersLocalServer() throws Exception {
        // Set before the send so the relay treats this transfer as passive from the start.
        relay.passive = true;
        byte[] data = bytes(30000, 4);
        Events sender = new Events();
        send(false, sender, file("p.dat", data, 1550000000L));
        await(sender, "10:2571");

        File dir = new File(root, "passive");
        Events receiver = new Events();
        start(new FileSendManager(context, sender.key, dir), receiver);
        await(receiver, "1:257");
        // Both sides must report 1:257, the sender as well as the receiver.
        await(sender, "1:257");
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "p.dat").toPath()));
        // None of the file's data went through the relay.
        assertTrue(relay.dataLog.toString(), relay.dataLog.isEmpty());
    }
}
