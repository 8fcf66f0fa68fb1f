/*
 * Queues file transfers and then runs them in one batch. connect queues an item with a byte range,
 * total length and modification time, and open queues a plain item with a start offset; both only
 * add to tasks. transfer then calls the subclass's execute with a parallelism count and empties
 * the queue afterwards, so items must be queued before transfer is called.
 */
package app.net.transfer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransferTask extends TransferTask {
  public final class TransferItem {
    public URL url;
    public Uri uri;
    public long offset;
    /**
     * False for items made by the three-argument constructor; only the five-argument one sets it
     * true, along with totalLength and lastModified.
     */
    public boolean ranged = false;
    public long totalLength;
    public long lastModified;

    public TransferItem(URL url, Uri uri, long offset) {
      this.url = url;
      this.uri = uri;
      this.offset = offset;
    }

    public TransferItem(URL url, Uri uri, long offset, long totalLength, long lastModified) {
      ranged = true;
      this.url = url;
      this.uri = uri;
      this.offset = offset;
      this.totalLength = totalLength;
      this.lastModified = lastModified;
    }
  }

  public final List<TransferItem> tasks = new ArrayList<>();

  public BaseTransferTask(Context context) {
    super(context);
  }

  @Override
  public final void connect(Uri uri, long offset, long totalLength, long lastModified, URL url) {
    // The arguments arrive in a different order from the constructor's, so they are rearranged
    // here.
    tasks.add(new TransferItem(url, uri, offset, totalLength, lastModified));
  }

  @Override
  public final void open(URL url, Uri uri, long offset) {
    tasks.add(new TransferItem(url, uri, offset));
  }

  public final void transfer(int parallelTasks) throws IOException {
    try {
      execute(parallelTasks);
    } finally {
      synchronized (tasks) {
        tasks.clear();
      }
    }
  }

  public abstract void execute(int parallelTasks) throws IOException;
}
