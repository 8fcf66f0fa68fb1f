/*
 * Sends a JPEG image in an HTTP PUT and treats any status outside the 2xx range as a failure.
 */
package app.storage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ThumbnailDownloader {

    /**
     * PUTs the thumbnail bytes to the URL the key was created with.
     */
    public static void upload(URL url, byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("User-Agent", "paprika/1.0");
            connection.setRequestProperty("Content-Type", "image/jpeg");
            connection.setDoOutput(true);
            // Sends a Content-Length of data.length and streams the body without buffering it, so
            // exactly that many bytes must be written.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            // Waits for the server's answer. For example, 200 or 204 passes, while 304 or 404
            // throws an IOException that carries the code.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("response code: " + code);
            }
        } finally {
            // Runs even when the write or the status check throws, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
