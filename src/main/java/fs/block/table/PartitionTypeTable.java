/*
 * Keeps a list of Geometry entries, empty on construction, plus a shared static map from byte
 * codes to small integer group numbers.
 */
package fs.block.table;

import fs.block.BlockSource;
import fs.block.Geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartitionTypeTable implements BlockSource{
	public List<Geometry> entries;
  /**
   * A mutable static built by an anonymous HashMap subclass, so every caller sees the same
   * contents; several codes map to one number.
   */
  public static Map<Integer, Integer> fatTypes = new HashMap<Integer, Integer>() {
    {
      put(0x0b, 2);
      put(0x0c, 2);
      put(0x1b, 2);
      put(0x1c, 2);
      put(0x01, 0);
      put(0x04, 1);
      put(0x06, 1);
      put(0x0e, 1);
      put(0x83, 3);
      put(0x07, 6);
      put(0xaf, 4);
    }
  };
  
  public PartitionTypeTable() {
    entries = new ArrayList<Geometry>();
  }
}
