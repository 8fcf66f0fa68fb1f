package usb.transport;

public class TransferConfig {
	public enum TransferMode {
		USB_REQUEST_ASYNC,
		DEVICE_CONNECTION_SYNC
	}
	/**
	 * Static, so one mode applies to the whole process; the default is the synchronous one.
	 */
	public static TransferMode mode = TransferMode.DEVICE_CONNECTION_SYNC;
}
