package app.logging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * An entity for storing HTTP(s) response data
 */
public class ResponseData {

  /** An exception */
  public IOException exception = null;
  /** An HTTP/HTTPS status code. */
  public int statusCode = HttpURLConnection.HTTP_OK;
  /** HTTP/HTTPS headers. */
  public Map<String, List<String>> headers;
  /** The HTTP/HTTPS body. */
  public byte[] body = null;

}
