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

import l.a0;
import l.b0;
import l.c0;
import l.e0;
import l.v;
import l.x;
import l.z;

import m.f_2;

public final class OkHttpTransfer extends TransferTask {
  public static final x DEFAULT_CLIENT;

  static {
    x.b_2 builder = new x.b_2();
    builder.y = l.i0.c_2.a("timeout", 0L, TimeUnit.SECONDS);
    builder.v = false;
    DEFAULT_CLIENT = new x(builder);
  }

  public l.e_2 activeCall;

  public final c0 executeWithRetry(a0.a_2 requestBuilder) throws IOException {
    long start_time = System.currentTimeMillis();
    c0 response = null;
    c0 _response = null;
    int i = 1;
    while (i < 20 && !cancelled.get()) {
      try {
        activeCall = DEFAULT_CLIENT.a(requestBuilder.a());
        _response = ((z) activeCall).b();
        response = _response;
        if (response.c != 404) {
          break;
        }
      } catch (ConnectException | SocketTimeoutException | l.i0.e.e_2 e) {
        // transient failure, retried below until the wait times out
      } catch (IOException e) {
        throw e;
      } catch (RuntimeException e) {
        e.printStackTrace();
        throw new IOException(e.getMessage());
      }
      if (System.currentTimeMillis() - start_time >= 10000) { // 10 sec
        throw new ConnectException("Active wait timeout");
      }

      try {
        Thread.sleep((i < 5) ? 200 : 1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      i++;
    }
    if (response == null) {
      throw new ConnectException("Active max retries exceeded");
    }
    return response;
  }

  @Override
  public final void cancel() {
    super.cancel();
    if (activeCall != null) {
      ((z) activeCall).a();
    }
  }

  public OkHttpTransfer(Context context) {
    super(context);
  }

  @Override
  public final void connect(final Uri uri, final long offset, final long totalLength, long lastModified, final URL url)
      throws IOException {
    final c0[] response = new c0[1];
    a0.a_2 request_builder = new a0.a_2();
    request_builder.a(url);
    request_builder.c.c("User-Agent", "paprika/1.0");
    if (lastModified > 0) {
      String
          last_modified_str =
          TransferTask.formatHttpDate(lastModified);
      request_builder.c.c("Last-Modified", last_modified_str);
    }
    if (offset > 0) {
      try {
        String
            content_range =
            String.format(Locale.ENGLISH, "bytes %d-%d/%d", offset, totalLength, totalLength);
        request_builder.c.c("Content-Range", content_range);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    final v media_type = v.b("application/octet-stream");
    request_builder.a("PUT", new b0() {

      @Override
      public v contentType() {
        return media_type;
      }

      @Override
      public long contentLength() {
        return totalLength - offset;
      }

      @Override
      public void writeTo(f_2 sink) throws IOException {
        readToStream(uri, offset, totalLength, url, sink.g());
      }
    });

    try {
      response[0] = executeWithRetry(request_builder);
      int code = response[0].c;
      if (!(code >= 200 && code < 300)) {
        throw new ResponseCodeException(response[0].c);
      }
    } finally {
      if (response[0] != null) {
        response[0].g.close();
      }
    }
  }

  @Override
  public final void open(URL url, Uri uri, long offset) throws IOException {
    long transfered = 0;
    long total = 0;
    a0.a_2 request_builder = new a0.a_2();
    request_builder.a(url);
    request_builder.c.c("User-Agent", "paprika/1.0");
    if (offset > 0) {
      String range = "bytes=" + offset + "-";
      request_builder.c.c("Range", range);
    }
    final c0 response = executeWithRetry(request_builder);
    if (response == null) {
      throw new IOException("response is null.");
    }
    int code = response.c;

    boolean redirect = false;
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
      final String location = response.f.a("Location");
      if (location != null) {
        // rejects a malformed redirect target
        new URL(location);
        throw new ResponseCodeException(response.c);
      }
    }

    if (!(code >= 200 && code < 300)) {
      throw new ResponseCodeException(response.c);
    }
    String content_range = response.f.a("Content-Range");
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
    e0 body = response.g;
    long content_length = body.c();
    if (content_length > 0) {
      total = offset + content_length;
    } else {
      total = -1;
    }
    try {
      transfered = writeFromStream(url, body.a(), uri, offset, content_length);
      if (total != -1) {
        if (total != offset + transfered) {
          throw new IOException("Wrong transfer size.");
        }
      }
    } finally {
      body.close();
    }
    String last_modified_date_string = response.f.a("Last-Modified");
    if (last_modified_date_string != null) {
      long last_modified = TransferTask.parseHttpDate(last_modified_date_string);
      if (uri != null && last_modified > 0) {
        if (!DocumentFileUtils.setLastModified(context, uri, last_modified)) {
          Log.e(OkHttpTransfer.class.getName(), "set modified time error: " + uri.getPath());
        }
      }
    }
  }
}
