package fs.fat.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortNameTest {

    @Test
    public void eightDotThreeNameAndChecksum() {
        ShortName name = new ShortName("README", "TXT");
        assertEquals("README.TXT", name.displayName());
        assertEquals(0x73, name.checksum() & 0xff);
        assertEquals(new ShortName(ByteBuffer.wrap("README  TXT".getBytes())), name);
        assertNotEquals(new ShortName("README", "MD"), name);

        // no extension, name cut to 8 bytes
        assertEquals("LONGNAME", new ShortName("LONGNAMEXY", "").displayName());
        // a stored 0x05 first byte stands for 0xe5
        byte[] raw = "\u0005BC        ".getBytes();
        assertEquals("\u00e5BC", new ShortName(ByteBuffer.wrap(raw)).displayName());
    }
}
