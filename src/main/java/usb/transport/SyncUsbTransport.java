/*
 * Moves bulk data with blocking UsbDeviceConnection.bulkTransfer calls, each with a 5000 ms
 * timeout, reading from the in endpoint and writing to the out endpoint. Both methods work on the
 * buffer's backing array from its position, so only array-backed buffers fit, and they advance the
 * position by the count transferred, which may be less than remaining.
 */
package usb.transport;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.github.mjdev.libaums.ErrNo;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SyncUsbTransport implements Transport {

	public UsbEndpoint inEndpoint, outEndpoint;
	public UsbDeviceConnection connection;
	
	public SyncUsbTransport(UsbDeviceConnection connection, UsbEndpoint out, UsbEndpoint in) {
		this.connection = connection;
		outEndpoint = out;
		inEndpoint = in;
	}
	@Override
	public int read(ByteBuffer buffer) throws IOException {
		int totalRead = connection.bulkTransfer(inEndpoint, buffer.array(),
				buffer.position(), buffer.remaining(), 5000);
		// -1 is the failure result of bulkTransfer; any other count is taken as bytes moved.
		if (totalRead == -1) {
			// Native errno details are included only when libaums' errno-lib could be loaded.
			throw new IOException("Could not read from device, result == -1 errno "
					+ ErrNo.getErrno() + " " + ErrNo.getErrstr());
		}
		
		// Advancing by the transferred count lets callers repeat the call until remaining reaches
		// zero.
		buffer.position(buffer.position() + totalRead);
		return totalRead;

	}

	@Override
	public int write(ByteBuffer buffer) throws IOException {
		int totalWritten = connection.bulkTransfer(outEndpoint, buffer.array(),
				buffer.position(), buffer.remaining(), 5000);
		if (totalWritten == -1) {
			throw new IOException("Could not write to device, result == -1 errno "
					+ ErrNo.getErrno() + " " + ErrNo.getErrstr());
		}
		
		buffer.position(buffer.position() + totalWritten);
		return totalWritten;
	}

}
