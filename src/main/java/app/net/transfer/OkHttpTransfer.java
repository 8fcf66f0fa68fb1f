/*
 * Performs a single file transfer against a remote HTTP peer with OkHttp. connect uploads a local
 * file with PUT, and open downloads a URL into a local file with GET, resuming from a byte offset.
 * Both go through executeWithRetry, which retries connection failures and 404 responses for up to
 * 10 seconds. activeCall holds the call in flight so cancel can abort it from another thread.
 */
package app.net.transfer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.storage.DocumentFileUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RouteException;

import okio.BufferedSink;

public final class OkHttpTransfer extends TransferTask {
  public static final OkHttpClient DEFAULT_CLIENT;

  static {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // A zero connect timeout means OkHttp applies no connect timeout; executeWithRetry's own
    // 10-second limit bounds the waiting.
    builder.connectTimeout(0L, TimeUnit.SECONDS);
    // Redirects are not followed, so open sees 3xx codes and rejects them itself.
    builder.followRedirects(false);
    DEFAULT_CLIENT = builder.build();
  }

  public Call activeCall;

  /**
   * Retries on connect, timeout and route failures and on 404, until a non-404 response arrives,
   * 19 attempts pass, the session is cancelled, or 10 seconds elapse. With instant calls, the
   * sleeps add up to 9.8 s by the 14th attempt, so the time check throws on the 15th. Other
   * IOExceptions propagate at once. A 404 left after the last attempt is returned to the caller.
   */
  public final Response executeWithRetry(Request.Builder requestBuilder) throws IOException {
    long start_time = System.currentTimeMillis();
    Response response = null;
    Response _response = null;
    int i = 1;
    while (i < 20 && !cancelled.get()) {
      try {
        activeCall = DEFAULT_CLIENT.newCall(requestBuilder.build());
        _response = activeCall.execute();
        // The previous 404 response is closed before it is replaced, so only the latest response
        // stays open.
        if (response != null) {
          response.close();
        }
        response = _response;
        if (response.code() != 404) {
          break;
        }
      } catch (ConnectException | SocketTimeoutException | RouteException e) {
        // transient failure, retried below until the wait times out
      } catch (IOException e) {
        throw e;
      } catch (RuntimeException e) {
        e.printStackTrace();
        throw new IOException(e.getMessage());
      }
      if (System.currentTimeMillis() - start_time >= 10000) { // 10 sec
        if (response != null) {
          response.close();
        }
        throw new ConnectException("Active wait timeout");
      }

      try {
        Thread.sleep((i < 5) ? 200 : 1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      i++;
    }
    // The response is null only when no attempt got a response at all, for example when the
    // session was cancelled before the first call.
    if (response == null) {
      throw new ConnectException("Active max retries exceeded");
    }
    return response;
  }

  @Override
  public final void cancel() {
    super.cancel();
    // Cancelling the OkHttp call unblocks a thread waiting in execute or streaming the body.
    if (activeCall != null) {
      activeCall.cancel();
    }
  }

  public OkHttpTransfer(Context context) {
    super(context);
  }

  @Override
  public final void connect(final Uri uri, final long offset, final long totalLength, long lastModified, final URL url)
      throws IOException {
    // A one-element array holds the response so the finally block can close it even when
    // executeWithRetry throws.
    final Response[] response = new Response[1];
    Request.Builder request_builder = new Request.Builder();
    request_builder.url(url);
    request_builder.addHeader("User-Agent", "paprika/1.0");
    if (lastModified > 0) {
      String
          last_modified_str =
          TransferTask.formatHttpDate(lastModified);
      request_builder.addHeader("Last-Modified", last_modified_str);
    }
    if (offset > 0) {
      try {
        String
            content_range =
            String.format(Locale.ENGLISH, "bytes %d-%d/%d", offset, totalLength, totalLength);
        request_builder.addHeader("Content-Range", content_range);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    final MediaType media_type = MediaType.parse("application/octet-stream");
    request_builder.method("PUT", new RequestBody() {

      @Override
      public MediaType contentType() {
        return media_type;
      }

      @Override
      public long contentLength() {
        // The body length is the remaining part of the file; for 1000 bytes starting at offset
        // 400, 600 bytes are sent.
        return totalLength - offset;
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        // The bytes are produced when OkHttp writes the request, reading the local file from the
        // offset straight into the socket.
        readToStream(uri, offset, totalLength, url, sink.outputStream());
      }
    });

    try {
      response[0] = executeWithRetry(request_builder);
      int code = response[0].code();
      // Any code outside 200–299 becomes a ResponseCodeException, after the finally block below
      // has closed the body.
      if (!(code >= 200 && code < 300)) {
        throw new ResponseCodeException(response[0].code());
      }
    } finally {
      if (response[0] != null) {
        response[0].body().close();
      }
    }
  }

  @Override
  public final void open(URL url, Uri uri, long offset) throws IOException {
    long transfered = 0;
    long total = 0;
    Request.Builder request_builder = new Request.Builder();
    request_builder.url(url);
    request_builder.addHeader("User-Agent", "paprika/1.0");
    // A positive offset asks the server to resume with an open-ended range, for example
    // "bytes=500-".
    if (offset > 0) {
      String range = "bytes=" + offset + "-";
      request_builder.addHeader("Range", range);
    }
    final Response response = executeWithRetry(request_builder);
    if (response == null) {
      throw new IOException("response is null.");
    }
    int code = response.code();

    boolean redirect = false;
    // These six redirect codes are treated as failures because followRedirects is off.
    switch (code) {
      case HttpURLConnection.HTTP_MULT_CHOICE:
      case HttpURLConnection.HTTP_MOVED_PERM:
      case HttpURLConnection.HTTP_MOVED_TEMP:
      case HttpURLConnection.HTTP_SEE_OTHER:
      case 308:
      case 307:
        redirect = true;
        break;
    }

    if (redirect) {
      final String location = response.header("Location");
      if (location != null) {
        // When a Location is present, its value must still parse as a URL. A malformed one fails
        // with that exception instead of the code exception.
        response.close();
        // rejects a malformed redirect target
        new URL(location);
        throw new ResponseCodeException(response.code());
      }
    }

    // This check also rejects a redirect without a Location header, since 3xx lies outside
    // 200–299.
    if (!(code >= 200 && code < 300)) {
      response.close();
      throw new ResponseCodeException(response.code());
    }
    // The write position comes from the server's answer, not the request. A 200 without
    // Content-Range restarts at 0, and "bytes 500-999/1000" resumes at 500.
    String content_range = response.header("Content-Range");
    if (content_range != null) {
      Pattern p = Pattern.compile("bytes (\\d+)-(\\d*).*");
      Matcher m = p.matcher(content_range);
      if (m.find()) {
        try {
          offset = Long.parseLong(m.group(1));
        } catch (NumberFormatException e) {
          e.printStackTrace();
          offset = 0;
        }
      } else {
        offset = 0;
      }
    } else {
      offset = 0;
    }
    ResponseBody body = response.body();
    long content_length = body.contentLength();
    // An unknown (-1) or zero content length sets total to -1, which skips the size check below.
    if (content_length > 0) {
      total = offset + content_length;
    } else {
      total = -1;
    }
    try {
      transfered = writeFromStream(url, body.byteStream(), uri, offset, content_length);
      // For offset 500 and a content length of 500, total is 1000, so writeFromStream must report
      // exactly 500 bytes.
      if (total != -1) {
        if (total != offset + transfered) {
          throw new IOException("Wrong transfer size.");
        }
      }
    } finally {
      body.close();
    }
    String last_modified_date_string = response.header("Last-Modified");
    if (last_modified_date_string != null) {
      long last_modified = TransferTask.parseHttpDate(last_modified_date_string);
      // The local modification time is set only when the header parsed to a positive time and a
      // target uri exists.
      if (uri != null && last_modified > 0) {
        if (!DocumentFileUtils.setLastModified(context, uri, last_modified)) {
          Log.e(OkHttpTransfer.class.getName(), "set modified time error: " + uri.getPath());
        }
      }
    }
  }
}
