package usb.transport;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Both calls advance the buffer's position by the count they return, which may be less than
 * remaining().
 */
public interface Transport {
	/**
	 * Reads to buffer from the device and changes the pointer of buffer.
	 * 
	 * @param buffer
	 *            The buffer to read to.
	 * @return number of bytes read
	 * @throws IOException
	 *             when the reading fails.
	 */
	public int read(ByteBuffer buffer) throws IOException;

	/**
	 * Writes Remaining data in buffer to end point and changes the pointer of
	 * buffer.
	 * 
	 * @param buffer
	 *            The buffer to write from.
	 * @return number of bytes written
	 * @throws IOException
	 */
	public int write(ByteBuffer buffer) throws IOException;
}
