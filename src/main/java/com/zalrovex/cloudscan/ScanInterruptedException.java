package com.zalrovex.cloudscan;

/**
 * The thread running the scan was interrupted.
 */
public class ScanInterruptedException extends RuntimeException {
}
