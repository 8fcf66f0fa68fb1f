package com.zalrovex.cloudscan;

/**
 * The scan was cancelled by its caller before it finished.
 */
public class ScanCanceledException extends RuntimeException {
}
