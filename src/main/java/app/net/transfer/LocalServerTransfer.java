/*
 * Runs a small HTTP server on this device that peers use to fetch local files (GET) or push files
 * into local storage (PUT). Each session's execute registers its task paths in a shared path
 * registry. It then starts, or joins, one static server socket, counted by refCount. The accept
 * loop hands each connection to its own thread, which runs serveSocket for one request.
 * RequestHandler maps the request path back to its session and task, then either streams the file
 * out through ContentWriter or writes the uploaded body in. execute polls until every task URL is
 * in servedUrls, then cancels the session and releases its reference on the server.
 */
package app.net.transfer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.storage.DocumentFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class LocalServerTransfer extends BaseTransferTask {

  /**
   * Shared by all sessions; set to null when the last reference is released, which tells
   * acceptLoop to stop.
   */
  public static ServerSocket serverSocket;

  private static final int PORT_SCAN_TIMES = 5;
  /**
   * Cached once a free port is found; findFreePort only probes while this is still 0.
   */
  public static int port;

  /**
   * Handles a single HTTP request on the socket. The finally block always removes the socket from
   * its session and closes it, so an open socket in a session's list means a request is still in
   * progress.
   */
  public static void serveSocket(Socket socket) throws IOException {
    BasicHttpProcessor httpproc = new BasicHttpProcessor();
    httpproc.addInterceptor(new ResponseDate());
    httpproc.addInterceptor(new ResponseServer());
    httpproc.addInterceptor(new ResponseContent());
    httpproc.addInterceptor(new ResponseConnControl());
    HttpRequestHandlerRegistry handlerRegistry = new HttpRequestHandlerRegistry();
    // The handler learns its owning session only while handling the request, so owner stays null
    // when the request is rejected before the path lookup.
    RequestHandler orig_handler = new RequestHandler(socket);
    // The "*" pattern sends every path to the one handler, which does its own lookup in
    // pathRegistry.
    handlerRegistry.register("*", orig_handler);
    HttpService httpService =
        new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
    httpService.setHandlerResolver(handlerRegistry);
    HttpParams params = new BasicHttpParams();
    params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
        .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192)
        .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
        .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, false);
    try {
      DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
      serverConnection.bind(socket, params);
      HttpContext httpContext = new BasicHttpContext(null);
      try {
        httpService.handleRequest(serverConnection, httpContext);
      } catch (HttpException e) {
        // Protocol errors are rethrown as IOException so ConnectionHandler's single catch covers
        // them.
        throw new IOException(e.getMessage());
      }
    } finally {
      if (orig_handler.owner != null) {
        orig_handler.owner.sockets.remove(socket);
      }
      socket.close();
    }
  }

  public static List<Thread> threads = new ArrayList<>();

  /**
   * Tries the five candidate ports in order by briefly binding each one. For example, if 8080 is
   * busy and 8000 binds, port becomes 8000. If all five fail, it returns 0.
   */
  public static int findFreePort() {
    int[] candidate_ports = {8080, 8000, 8888, 8668, 3882};
    for (int i = 0; i < PORT_SCAN_TIMES && port == 0; i++) {
      int checked_port = candidate_ports[i];
      try {
        ServerSocket server_socket = new ServerSocket(checked_port);
        server_socket.close();
        port = checked_port;
        break;
      } catch (IOException e) {
        // already in use
      }
    }
    return port;
  }

  /**
   * Accepts connections until the shared server socket is nulled or closed. Each connection gets
   * its own ConnectionHandler thread.
   */
  public static void acceptLoop() throws IOException {
    while (true) {
      // Read once per pass into a local variable, because releaseServer can set the static to null
      // from another thread.
      ServerSocket server_socket = serverSocket;
      if (server_socket == null) {
        return;
      }
      Socket socket;
      try {
        // This accept times out after the 10-second socket timeout set in execute. The resulting
        // InterruptedIOException only loops back, so a null serverSocket is noticed within about
        // that time.
        socket = server_socket.accept();
        socket.setSoTimeout(10000);
        Thread thread = new Thread(new ConnectionHandler(socket));
        threads.add(thread);
        thread.start();
      } catch (InterruptedIOException e) {
        // accept timed out, poll the server socket again
      } catch (SocketException se) {
        new StringBuilder("accept exception: ").append(se.getMessage());
        // Closing the server socket in releaseServer makes accept throw SocketException, which
        // ends this loop and lets serverThread.join return.
        break;
      }
    }
  }

  public static Thread serverThread;
  public static int refCount = 0;

  /**
   * Maps a request path, including any query, to the session that will serve it; each path is
   * removed on its first request.
   */
  public static ConcurrentHashMap<String, LocalServerTransfer> pathRegistry = new ConcurrentHashMap<>();

  /**
   * Decrements the shared reference count. Only when it reaches zero does it close the server
   * socket and wait for the accept thread to finish. A count already at 0 is left unchanged.
   */
  public static synchronized void releaseServer() {
    if (refCount > 0 && --refCount == 0) {
      if (serverSocket != null) {
        try {
          serverSocket.close();
          serverSocket = null;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        serverThread.join();
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
    }
  }

  @Override
  public final void cancel() {
    super.cancel();
    // Closing every in-flight socket breaks the blocked reads or writes in serveSocket threads so
    // they finish promptly.
    synchronized (sockets) {
      for (Socket socket : sockets) {
        try {
          socket.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public LocalServerTransfer(Context context) {
    super(context);
  }

  /**
   * Sockets currently serving this session's requests, added in handle and removed in
   * serveSocket's finally block.
   */
  public List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
  /**
   * Time of the last accepted request in milliseconds; it starts at 0, so awaitActivity treats the
   * session as idle until the first request arrives.
   */
  public long lastActivity;
  /**
   * URLs whose transfer has ended, successfully or not; execute finishes when its size equals the
   * task count.
   */
  public List<URL> servedUrls = Collections.synchronizedList(new ArrayList<URL>());

  public static final class RequestHandler implements HttpRequestHandler {

    /**
     * Set during handle from pathRegistry, and read later by ContentWriter and serveSocket.
     */
    public LocalServerTransfer owner;
    public Socket socket;

    public RequestHandler(Socket socket) {
      this.socket = socket;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
        throws IOException {
      final String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);

      if (!method.equals("GET") && !method.equals("PUT")) {
        throw new IOException(method + " method not supported");
      }
      String uri = request.getRequestLine().getUri();
      // Removing the entry right after lookup means a second request for the same path gets 404.
      owner = pathRegistry.get(uri);
      if (owner == null) {
        Log.e(RequestHandler.class.getName(), "Not Found (No http): " + uri);
        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        return;
      }
      pathRegistry.remove(uri);
      TransferItem task = null;
      synchronized (owner.tasks) {
        // Picks the first task whose path plus query equals the request URI and that has not been
        // served yet.
        for (TransferItem t : owner.tasks) {
          String path = t.url.getPath();
          if (t.url.getQuery() != null) {
            path += "?" + t.url.getQuery();
          }
          if (path.equals(uri) && owner.servedUrls.indexOf(t.url) == -1) {
            task = t;
            break;
          }
        }
      }
      if (task == null) {
        Log.e(RequestHandler.class.getName(), "Not Found: " + uri);
        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        return;
      }
      // Registering the socket first lets cancel close it and keeps awaitActivity reporting
      // activity while the body transfers.
      owner.sockets.add(socket);
      owner.lastActivity = System.currentTimeMillis();
      if (method.equals("GET")) {
        Uri fileUri = task.uri;
        long total_length = task.totalLength;
        long last_modified = task.lastModified;
        URL url = task.url;
        long offset = 0;
        Header range_header = request.getLastHeader("Range");
        if (range_header != null) {
          // Only the start of the range is used. For "bytes=100-" on a 1000-byte file, offset is
          // 100, the status is 206 and Content-Range is "bytes 100-999/1000".
          Pattern p = Pattern.compile("bytes=(\\d+)-(\\d*)");
          Matcher m = p.matcher(range_header.getValue());
          if (m.find()) {
            offset = Long.parseLong(m.group(1));
          }
        }
        // The body is written later, when HttpService sends the response, so the file read happens
        // after this method returns.
        ContentWriter content_writer = new ContentWriter(this, fileUri, offset, total_length, url);
        HttpEntity entity = new EntityTemplate(content_writer);
        response.setEntity(entity);
        if (offset > 0) {
          response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
          response.setHeader("Content-Range",
              String.format("bytes %d-%d/%d", offset, total_length - 1,
                  total_length));
        } else {
          response.setStatusCode(HttpStatus.SC_OK);
        }
        response.setHeader("Last-Modified", TransferTask.formatHttpDate(last_modified));
      } else if (method.equals("PUT")) {
        URL url = task.url;
        Uri fileUri = task.uri;
        if (request instanceof HttpEntityEnclosingRequest) {
          long offset = 0;
          Header contentRange = request.getLastHeader("Content-Range");
          if (contentRange != null) {
            // Only the first number of the client's Content-Range is used, as the byte position
            // where writing resumes.
            Pattern p = Pattern.compile("bytes (\\d+)-(\\d*).*");
            Matcher m = p.matcher(contentRange.getValue());
            if (m.find()) {
              offset = Long.parseLong(m.group(1));
            }
          }
          HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
          HttpEntity entity = entityRequest.getEntity();
          InputStream inputStream = entity.getContent();
          try {
            // A length of -1 is passed because the upload size is not known here.
            owner.writeFromStream(url, inputStream, fileUri, offset, -1);
          } catch (IOException e) {
            owner.cancel();
          } finally {
            // Added in the finally block, as in ContentWriter, so a failed upload still counts
            // toward completion.
            owner.servedUrls.add(url);
          }
          long lastModified = -1;
          Header modHeader = request.getFirstHeader("Last-Modified");
          if (modHeader != null) {
            lastModified = TransferTask.parseHttpDate(modHeader.getValue());
          }
          // The local timestamp is copied from the client's Last-Modified header only when that
          // header parsed to a positive time.
          if (fileUri != null && lastModified > 0) {
            if (!DocumentFileUtils.setLastModified(owner.context, fileUri, lastModified)) {
              Log.e(RequestHandler.class.getName(), "set modified time error: "
                  + fileUri.toString());
            }
          }
        }
      }
    }
  }

  /**
   * Waits up to tasks.size()/200 + 15 one-second rounds while nothing is connected. For 450 tasks
   * that is 2 + 15 = 17 rounds, and a request within the last 17 seconds also counts. It returns
   * true if everything is served, a socket is open or activity was recent, and false after the
   * rounds run out or on cancel.
   */
  public final boolean awaitActivity() {
    int uploadSeconds = tasks.size() / 200 + 15;
    for (int attempt = 0; attempt < uploadSeconds && !cancelled.get(); attempt++) {
      if (servedUrls.size() == tasks.size()) return true;
      if (sockets.size() > 0 || System.currentTimeMillis() - lastActivity < uploadSeconds * 1000) {
        return true;
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  @Override
  public final void execute(int parallelTasks) throws IOException {
    // Cleared so the completion check in the loop below compares against this run only.
    servedUrls.clear();
    for (TransferItem task : tasks) {
      String path = task.url.getPath();
      if (task.url.getQuery() != null) {
        path += "?" + task.url.getQuery();
      }
      // Registration happens before the server starts, so a peer that connects at once can already
      // find its path.
      pathRegistry.put(path, this);
    }
    synchronized (LocalServerTransfer.class) {
      if (serverSocket == null) {
        // Only the first session creates the server; later sessions reuse the socket and port and
        // only bump refCount.
        port = findFreePort();
        try {
          serverSocket = new ServerSocket(port);
          serverSocket.setReuseAddress(true);
          serverSocket.setSoTimeout(10000);
          serverThread = new Thread(new ServerAcceptLoop());
          serverThread.start();
          // refCount is only raised after a successful start, so releaseServer's matching
          // decrement pairs with it.
          refCount++;
        } catch (IOException e) {
          // the session still waits for activity and then times out
          e.printStackTrace();
        }
      } else {
        refCount++;
      }
    }
    try {
      // The loop sleeps 500 ms per pass, so 36000 passes allow about 5 hours of sleeping, plus any
      // time spent in awaitActivity.
      for (int attempt = 0; attempt < 36000; attempt++) {
        if (sockets.size() == 0) {
          // Idle checks run only while no socket is open, so a long single transfer never triggers
          // the passive timeout.
          if (!awaitActivity()) {
            throw new IOException("Passive wait timeout");
          }
        }
        if (servedUrls.size() == tasks.size()) {
          break;
        }
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      if (cancelled.get()) {
        throw new IOException("Closed session");
      }
    } finally {
      // cancel closes any sockets still open, and releaseServer drops this session's reference;
      // both run on success, timeout or error.
      cancel();
      releaseServer();
    }
  }
}
