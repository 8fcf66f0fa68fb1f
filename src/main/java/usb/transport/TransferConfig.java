package usb.transport;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class TransferConfig {
	public enum TransferMode {
		USB_REQUEST_ASYNC,
		DEVICE_CONNECTION_SYNC
	}
	/**
	 * Static, so one mode applies to the whole process; the default is the synchronous one.
	 */
	public static TransferMode mode = TransferMode.DEVICE_CONNECTION_SYNC;

	/**
	 * Makes the transport of the current mode for the given bulk endpoints.
	 */
	public static Transport createTransport(UsbDeviceConnection connection, UsbEndpoint out, UsbEndpoint in) {
		if (mode == TransferMode.USB_REQUEST_ASYNC) {
			return new AsyncUsbTransport(connection, out, in);
		}
		return new SyncUsbTransport(connection, out, in);
	}
}
