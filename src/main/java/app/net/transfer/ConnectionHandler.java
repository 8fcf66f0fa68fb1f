/*
 * Runs one accepted client socket through the local HTTP server on its own thread and prints any
 * I/O failure.
 */
package app.net.transfer;

import java.io.IOException;
import java.net.Socket;

public final class ConnectionHandler implements Runnable {

  private final Socket socket;

  public ConnectionHandler(Socket socket) {
    this.socket = socket;
  }

  public void run() {
    try {
      LocalServerTransfer.serveSocket(socket);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
