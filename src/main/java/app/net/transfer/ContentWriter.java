/*
 * Supplies the body of a GET response from the local server by streaming one file from the
 * requested byte offset. The write can fail; when it does, it cancels the owning session.
 */
package app.net.transfer;

import android.net.Uri;

import java.io.OutputStream;
import java.net.URL;

import org.apache.http.entity.ContentProducer;

public final class ContentWriter implements ContentProducer {
  private final LocalServerTransfer.RequestHandler handler;
  private final Uri uri;
  private final long offset;
  private final long totalLength;
  private final URL url;

  public ContentWriter(LocalServerTransfer.RequestHandler handler, Uri uri, long offset, long totalLength, URL url) {
    this.handler = handler;
    this.uri = uri;
    this.offset = offset;
    this.totalLength = totalLength;
    this.url = url;
  }

  @Override
  public void writeTo(OutputStream outputStream) {
    try {
      // The owner was set by RequestHandler.handle before this entity was attached, so it is the
      // session that owns the requested path.
      handler.owner.readToStream(uri, offset, totalLength, url, outputStream);
    } catch (Exception e) {
      // readToStream rethrows its IOException unchecked
      handler.owner.cancel();
    } finally {
      // Added whether or not the read succeeded, so the owner's served count still reaches its
      // task count after a failed stream.
      handler.owner.servedUrls.add(url);
    }
  }
}
