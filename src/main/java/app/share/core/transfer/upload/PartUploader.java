package app.share.core.transfer.upload;

import android.net.Uri;

import java.io.IOException;
import java.net.URL;

/**
 * Sends the bytes of uri from offset on to url; size is the whole file's length and modifiedTime
 * its time in seconds.
 */
public interface PartUploader {

    void upload(Uri uri, long offset, long size, long modifiedTime, URL url) throws UploadException;

    class UploadException extends IOException {
    }
}
