package fs.block;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;
import com.github.mjdev.libaums.fs.FileSystem;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AlignedBlockDevice implements BlockDeviceDriver {

  public BlockDeviceDriver delegate;
  public int firstBlock;
  public int blockSize;

  public FileSystem geometry;

  @Override
  public void init() throws IOException {
    delegate.init();
  }

  @Override
  public int getBlockSize() {
    return delegate.getBlockSize();
  }

  @Override
  public void read(long offset, ByteBuffer buffer) throws IOException {
    // With blockSize 512 and firstBlock 100, offset 1300 maps to block 102 and starts 276 bytes
    // into it.
    long logicalBlock = offset / blockSize + firstBlock;

    // one block for incomplete first block...
    if (offset % blockSize != 0) {
      ByteBuffer tmp = ByteBuffer.allocate(blockSize);
      delegate.read(logicalBlock, tmp);
      tmp.clear();
      // move according to offset
      tmp.position((int) (offset % blockSize));
      int position = tmp.position();
      // make exactly for the remaining bytes
      tmp.limit(position + Math.min(buffer.remaining(), tmp.remaining()));
      buffer.put(tmp);
      logicalBlock++;
    }

    if (buffer.remaining() > 0) {
      ByteBuffer realBuffer = null;
      if (buffer.remaining() % blockSize != 0) {
        // Rounds the rest up to whole blocks: 1000 remaining bytes with 512-byte blocks need 24
        // more, giving a 1024-byte buffer.
        int missing = blockSize - buffer.remaining() % blockSize;
        realBuffer = ByteBuffer.allocate(buffer.remaining() + missing);
        realBuffer.limit(buffer.remaining() + missing);
      } else {
        realBuffer = buffer;
      }

      delegate.read(logicalBlock, realBuffer);
      if (buffer.remaining() % blockSize != 0) {
        System.arraycopy(realBuffer.array(), 0, buffer.array(), buffer.position(), buffer.remaining());
      }
    }

  }

  @Override
  public void write(long offset, ByteBuffer buffer) throws IOException {
    long logicalBlock = offset / blockSize + firstBlock;

    // one block for incomplete first block...
    if (offset % blockSize != 0) {
      ByteBuffer tmp = ByteBuffer.allocate(blockSize);
      // read first
      delegate.read(logicalBlock, tmp);
      tmp.clear();
      // change part of it
      tmp.position((int) (offset % blockSize));
      int length = Math.min(tmp.remaining(), buffer.remaining());
      tmp.put(buffer.array(), buffer.position(), length);
      buffer.position(buffer.position() + length);
      // write it back
      tmp.clear();
      delegate.write(logicalBlock, tmp);
      logicalBlock++;
    }

    if (buffer.remaining() > 0) {
      ByteBuffer realBuffer = null;
      if (buffer.remaining() % blockSize != 0) {
        int missing = blockSize - buffer.remaining() % blockSize;
        realBuffer = ByteBuffer.allocate(buffer.remaining() + missing);
        realBuffer.limit(buffer.remaining() + missing);
        // The last block is read first so the bytes after the data keep their contents on the device.
        ByteBuffer last = ByteBuffer.allocate(blockSize);
        delegate.read(logicalBlock + buffer.remaining() / blockSize, last);
        System.arraycopy(last.array(), 0, realBuffer.array(), realBuffer.limit() - blockSize, blockSize);
        // The padded buffer holds the data first, followed by the rest of the last block.
        System.arraycopy(buffer.array(), buffer.position(), realBuffer.array(), 0, buffer.remaining());
      } else {
        realBuffer = buffer;
      }
      delegate.write(logicalBlock, realBuffer);
    }
  }

}
