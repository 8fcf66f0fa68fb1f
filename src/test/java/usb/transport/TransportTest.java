/*
 * Checks, on Robolectric's shadow USB connection, that TransferConfig.createTransport returns a
 * SyncUsbTransport or an AsyncUsbTransport according to the static TransferConfig.mode. It also
 * checks that both transports move bytes through that connection. A write sends only the bytes
 * between the buffer's position and limit and advances the position, a read fills the buffer with
 * data queued on the shadow, and a write whose bulk transfer fails throws an IOException.
 */
package usb.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** The USB device is Robolectric's: its connection pipes what is sent out and what the device sends in. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /**
     * Endpoint address 0x01 is OUT and 0x81 is IN, since bit 7 marks the device-to-host direction
     * in USB; attribute 2 is bulk, with 512-byte packets and no polling interval.
     */
    final UsbEndpoint out = new UsbEndpoint(0x01, 2, 512, 0);
    final UsbEndpoint in = new UsbEndpoint(0x81, 2, 512, 0);

    /**
     * TransferConfig.mode is static, so without this reset a test that switches it would leave
     * later tests building the async transport.
     */
    @After
    public void resetMode() {
        TransferConfig.mode = TransferConfig.TransferMode.DEVICE_CONNECTION_SYNC;
    }

    @Test
    public void bulkTransferSyncOutAndAsyncIn() throws Exception {
        UsbDeviceConnection connection = new UsbDeviceConnection(null);
        connection.claimInterface(null, true);
        ShadowUsbDeviceConnection device = shadowOf(connection);

        Transport sync = TransferConfig.createTransport(connection, out, in);
        assertTrue(sync instanceof SyncUsbTransport);
        ByteBuffer command = ByteBuffer.wrap(new byte[] {0x55, 0x53, 0x42, 0x43, 9, 9});
        // Skipping the two leading bytes means the write must send positions 2 to 5, which is 4
        // bytes (0x42 0x43 9 9), and leave the position at the limit 6.
        command.position(2);
        assertEquals(4, sync.write(command));
        assertEquals(6, command.position());
        byte[] sent = new byte[4];
        device.readOutgoingData(sent);
        assertArrayEquals(new byte[] {0x42, 0x43, 9, 9}, sent);

        TransferConfig.mode = TransferConfig.TransferMode.USB_REQUEST_ASYNC;
        Transport async = TransferConfig.createTransport(connection, out, in);
        assertTrue(async instanceof AsyncUsbTransport);
        // The data is queued before the read, so the async read finds three bytes waiting and
        // fills the whole 3-byte buffer.
        device.writeIncomingData(new byte[] {1, 2, 3});
        ByteBuffer data = ByteBuffer.allocate(3);
        assertEquals(3, async.read(data));
        assertArrayEquals(new byte[] {1, 2, 3}, data.array());
    }

    @Test
    public void failedBulkTransferThrows() {
        UsbDeviceConnection connection = new UsbDeviceConnection(null);
        connection.claimInterface(null, true);
        // The interface is claimed and then released again, and the bulk transfer is then expected
        // to return -1, which the write reports as the IOException checked below.
        connection.releaseInterface(null);
        try {
            new SyncUsbTransport(connection, out, in).write(ByteBuffer.allocate(8));
            fail();
        } catch (IOException e) {
            // errno-lib is an Android native library: libaums reports that it could not be loaded
            assertEquals("Could not write to device, result == -1 errno 1337 errno-lib could not be loaded!",
                    e.getMessage());
        }
    }
}
