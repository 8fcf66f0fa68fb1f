package com.zalrovex.cloudscan;

/**
 * A scan took longer than it may. Unchecked, like the other scan exceptions, so that callers catch
 * it where they can act on it.
 */
public class ScanTimeoutException extends RuntimeException {
}
