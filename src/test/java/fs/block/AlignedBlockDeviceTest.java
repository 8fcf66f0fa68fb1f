package fs.block;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlignedBlockDeviceTest {

    /** Eight 512-byte blocks in memory, addressed by block number. */
    static class MemoryBlocks implements BlockDeviceDriver {
        final byte[] data = new byte[8 * 512];

        public void init() {}

        public void read(long block, ByteBuffer buffer) {
            int n = buffer.remaining();
            buffer.put(data, (int) block * 512, n);
        }

        public void write(long block, ByteBuffer buffer) {
            int n = buffer.remaining();
            buffer.get(data, (int) block * 512, n);
        }

        public int getBlockSize() {
            return 512;
        }
    }

    @Test
    public void readsAndWritesAtByteOffsetsInsideThePartition() throws Exception {
        MemoryBlocks blocks = new MemoryBlocks();
        for (int i = 0; i < blocks.data.length; i++) blocks.data[i] = (byte) (i % 251);
        AlignedBlockDevice device = new AlignedBlockDevice();
        device.delegate = blocks;
        device.blockSize = 512;
        device.firstBlock = 1;
        assertEquals(512, device.getBlockSize());

        // byte 100 of the partition is byte 612 of the disk; 1000 bytes cross into a third, partial block
        ByteBuffer read = ByteBuffer.allocate(1000);
        device.read(100, read);
        assertArrayEquals(Arrays.copyOfRange(blocks.data, 612, 1612), read.array());

        byte[] before = blocks.data.clone();
        byte[] sevens = new byte[1000];
        Arrays.fill(sevens, (byte) 7);
        device.write(100, ByteBuffer.wrap(sevens));
        assertArrayEquals(sevens, Arrays.copyOfRange(blocks.data, 612, 1612));
        // the head of the first block and the tail of the last were read back and kept, the blocks around are untouched
        assertArrayEquals(Arrays.copyOfRange(before, 0, 612), Arrays.copyOfRange(blocks.data, 0, 612));
        assertArrayEquals(Arrays.copyOfRange(before, 1612, 4096), Arrays.copyOfRange(blocks.data, 1612, 4096));

        // aligned whole blocks go straight through
        ByteBuffer block = ByteBuffer.allocate(512);
        device.read(1024, block);
        assertArrayEquals(Arrays.copyOfRange(blocks.data, 1536, 2048), block.array());
    }
}
