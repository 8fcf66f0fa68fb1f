package com.zalrovex.cloudscan;

/**
 * The client can't scan yet: the app carries no API key for the scan service.
 */
public class ScanNotReadyException extends RuntimeException {
}
