/*
 * Sends and receives bulk data through queued UsbRequest objects, staging each transfer in one 128
 * KiB buffer that reads and writes share. Each call queues one request, blocks on the connection's
 * requestWait and fails if a different request completes, so a call moves at most one buffer's
 * worth and callers loop for larger payloads. Both methods are synchronized so the staging buffer
 * never serves two transfers at once.
 */
package usb.transport;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AsyncUsbTransport implements Transport {
	public UsbDeviceConnection connection;
	public UsbRequest readRequest, writeRequest;
	public ByteBuffer buffer;
	
	public AsyncUsbTransport(UsbDeviceConnection con, UsbEndpoint out, UsbEndpoint in) {
		connection = con;
		buffer = ByteBuffer.allocate(128 * 1024);
		writeRequest = new UsbRequest();
		writeRequest.initialize(con, out);
		readRequest = new UsbRequest();
		readRequest.initialize(con, in);
	}
	@Override
	public synchronized int read(ByteBuffer data) throws IOException {
		// Capped at the staging capacity: asking for 200000 bytes queues 131072 and leaves the
		// rest for the next call.
		int remaining_bulk = Math.min(data.remaining(), buffer.capacity());
		
		buffer.clear();
		buffer.limit(remaining_bulk);
		
		// queue and wait
		if (!readRequest.queue(buffer, remaining_bulk)) {
			throw new IOException("Error queueing request.");
		}
		
		// requestWait returns whichever queued request on the connection finished; anything other
		// than this read request is treated as a failure.
		final UsbRequest request = connection.requestWait();
		if (request != readRequest) {
			throw new IOException("requestWait failed! Request: " + request);
		}
		
		// copy request data to data
		buffer.flip();
		data.put(buffer);
		
		// After flip the limit equals the bytes staged, all of which were copied into data since
		// the request never exceeded data's remaining space.
		return buffer.limit();
	}

	@Override
	public synchronized int write(ByteBuffer data) throws IOException {
		int to_write = Math.min(data.remaining(), buffer.capacity());
		final int old_pos = data.position();

		buffer.clear();
		// A duplicate shares content but keeps its own position, so copying from it leaves data's
		// position untouched until the transfer succeeds.
		ByteBuffer chunk = data.duplicate();
		chunk.limit(old_pos + to_write);
		buffer.put(chunk);

		if (!writeRequest.queue(buffer, to_write)) {
			throw new IOException("Error queueing request.");
		}

		final UsbRequest response = connection.requestWait();
		if (response != writeRequest) {
			throw new IOException("requestWait failed! Request: " + response);
		}

		// put consumed only a copy of data, so its position is rebuilt from the saved start.
		data.position(old_pos + buffer.position());

		return buffer.position();
	}

}
