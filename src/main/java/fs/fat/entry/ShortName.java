package fs.fat.entry;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Holds an 8.3 name as the 11 raw bytes of a directory entry: 8 name bytes, then 3 extension
 * bytes, both padded with spaces.
 */
public class ShortName {

  /**
   * The underlying name as it is stored in the FAT16/32 file system. Note: In
   * FAT an unused entry is indicated with the byte 0xe5. But since this value
   * is also used by other encodings, for instance in Japanese, it is possible
   * that a short name may begin with this byte. As UIDE is Unicode compatible
   * FAT can handle this by replacing it with byte 0x05. This is handled in the
   * {@link #ShortName(String, String)} constructor.
   */
  public ByteBuffer buffer;

  /**
   * Constructor which takes a {@link ByteBuffer} which has 11 remaining bytes.
   * 
   * @param buffer
   *          The {@link ByteBuffer} which has 11 remaining bytes, must not be
   *          null.
   */
  public ShortName(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  /**
   * Constructor which takes the name and the extension of an 8.3 file name.
   * 
   * @param name
   * @param ext
   */
  public ShortName(String name, String ext) {
    byte[] bytes = new byte[11];
    // Unused positions stay 0x20, so "A" with "TXT" becomes "A       TXT".
    Arrays.fill(bytes, (byte)0x20);

    byte[] nameBytes = name.getBytes(Charset.forName("ASCII"));
    System.arraycopy(nameBytes, 0, bytes, 0, Math.min(name.length(), 8));

    byte[] extBytes = ext.getBytes(Charset.forName("ASCII"));
    System.arraycopy(extBytes, 0, bytes, 8, Math.min(ext.length(), 3));

    // see above
    if (bytes[0] == (byte) 0xe5) {
      bytes[0] = 0x05;
    }

    buffer = ByteBuffer.wrap(bytes);
  }

  /**
   * Gets the checksum of this short name.
   * 
   * @return the checksum
   */
  public byte checksum() {
    // Each step rotates the low 8 bits right by one and adds the next byte. Only the low 8 bits
    // survive, so the sign of each byte does not change the result.
    short sum = 0;
    for (int i = 0; i < 11; i++) {
      // rotate the sum right by one bit and add the next byte
      sum = (short) (((sum & 1) << 7) + ((sum & 0xff) >> 1)
          + buffer.get(i));
    }
    return (byte) (sum & 0xff);
  }

  /**
   * Gets a string representation of the short name which is displayable by man,
   * i.e. the leading space padding is removed and the file name and file ext
   * are separated by a '.'.
   * 
   * @return the displayable name
   */
  public String displayName() {
    // we handle name and ext separately
    // first allocate enough byte to read name and ext (8 and 3 byte)
    char[] nameArr = new char[8];
    char[] extArr = new char[3];

    // 8.3 ASCII, so we read every byte individually
    for (int i = 0; i < 8; i++) {
      // Absolute gets leave the buffer's position untouched.
      nameArr[i] = (char) (buffer.get(i) & 0xff);
    }
    // also need to check for 0xe5 as first byte, see above
    if (buffer.get(0) == 5) {
      nameArr[0] = (char) 0xe5;
    }

    // now do the same for ext...
    for (int i = 0; i < 3; i++) {
      extArr[i] = (char) (buffer.get(8 + i) & 0xff);
    }

    // create the strings and trim them!
    String name = new String(nameArr).trim();
    String ext = new String(extArr).trim();
    
    // nothing more to return...
    if (ext.isEmpty()) {
      return name;
    } else {
      return name + "." + ext;
    }
  }
  
  // return true when other name is equal and false otherwise
  @Override
  public boolean equals(Object other) {
    if (other instanceof ShortName) {
      // Compares the whole backing arrays, so both buffers must be array backed.
      return Arrays.equals(buffer.array(), ((ShortName) other).buffer.array());
    }
    return false;
  }

  @Override
  public String toString() {
    return displayName();
  }
}
