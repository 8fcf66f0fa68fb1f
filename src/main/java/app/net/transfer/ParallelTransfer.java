/*
 * Runs a batch of transfer items on a fixed-size thread pool, giving each item its own
 * OkHttpTransfer. Ranged items upload with connect; the others download with open. Each worker's
 * transfer is tracked in activeTransfers while it runs, so cancel and setMaxSpeed reach transfers
 * already in flight. The first failure cancels the whole batch, and execute rethrows the first
 * recorded error once the pool finishes.
 */
package app.net.transfer;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ParallelTransfer extends BaseTransferTask {

  /**
   * Holds only the transfers currently running; runTask adds and removes them around the transfer
   * call.
   */
  public final List<OkHttpTransfer> activeTransfers =
      Collections.synchronizedList(new ArrayList<OkHttpTransfer>());

  @Override
  public final void cancel() {
    super.cancel();
    synchronized (activeTransfers) {
      for (OkHttpTransfer transfer : activeTransfers) {
        transfer.cancel();
      }
    }
  }

  @Override
  public final void setMaxSpeed(long value) {
    this.maxSpeed = value;
    synchronized (activeTransfers) {
      for (OkHttpTransfer transfer : activeTransfers) {
        transfer.maxSpeed = maxSpeed;
      }
    }
  }

  public ParallelTransfer(Context context) {
    super(context);
  }

  /**
   * The listener and speed limit are copied from the batch, so progress reports go to the batch's
   * listener.
   */
  public static void runTask(ParallelTransfer parallelTransfer, TransferItem task) throws IOException {
    OkHttpTransfer transfer = new OkHttpTransfer(parallelTransfer.context);
    transfer.listener = parallelTransfer.listener;
    transfer.maxSpeed = parallelTransfer.maxSpeed;
    parallelTransfer.activeTransfers.add(transfer);
    try {
      if (task.ranged) {
        transfer.connect(task.uri, task.offset, task.totalLength,
            task.lastModified, task.url);
      } else {
        transfer.open(task.url, task.uri, task.offset);
      }
    } finally {
      // Removal in the finally block keeps a finished or failed transfer from being cancelled or
      // throttled later.
      parallelTransfer.activeTransfers.remove(transfer);
    }
  }

  @Override
  public final void execute(int parallelTasks) throws IOException {
    // At least one thread is used, so a parallelTasks of 0 or less still runs the items one at a
    // time.
    ExecutorService executor = Executors.newFixedThreadPool(Math.max(parallelTasks, 1));
    final List<IOException> errors = Collections.synchronizedList(new ArrayList<IOException>());
    for (final TransferItem task : tasks) {
      if (cancelled.get()) {
        break;
      }
      executor.execute(new Runnable() {
        public void run() {
          // Queued items that start after a failure or cancel return here without opening a
          // connection.
          if (cancelled.get()) {
            return;
          }
          try {
            ParallelTransfer.runTask(ParallelTransfer.this, task);
          } catch (IOException e) {
            // The first error cancels every running transfer, so later errors in this list are
            // often just cancellations.
            cancel();
            errors.add(e);
          }
        }
      });
    }
    executor.shutdown();
    final int TIMEOUT = 30;
    final int SLICE_TIMEOUT = 10;
    // 30 × 60 / 10 gives 180 waits of 10 seconds, so the batch gets 30 minutes in total.
    final int ATTEMPTS_MAX = TIMEOUT * 60 / SLICE_TIMEOUT;
    int attempt = 0;
    while (attempt < ATTEMPTS_MAX) {
      try {
        if (executor.awaitTermination(SLICE_TIMEOUT, TimeUnit.SECONDS)) {
          break;
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
        cancel();
        executor.shutdownNow();
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("Transfer interrupted");
      }
      attempt++;
    }
    // Reaching the limit means the pool never terminated, so running transfers are cancelled and
    // interrupted.
    if (attempt >= ATTEMPTS_MAX) {
      cancel();
      executor.shutdownNow();
      throw new IOException("Transfer timed out");
    }

    if (errors.size() > 0) {
      throw errors.get(0);
    }
  }
}
