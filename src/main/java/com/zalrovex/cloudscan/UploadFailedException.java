package com.zalrovex.cloudscan;

/**
 * The server refused or did not take an upload.
 */
public class UploadFailedException extends RuntimeException {
}
