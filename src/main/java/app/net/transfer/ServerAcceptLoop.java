/*
 * Runs the shared local server's accept loop on its own thread, printing any I/O failure.
 */
package app.net.transfer;

import java.io.IOException;

public final class ServerAcceptLoop implements Runnable {
  @Override
  public void run() {
    try {
      LocalServerTransfer.acceptLoop();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
