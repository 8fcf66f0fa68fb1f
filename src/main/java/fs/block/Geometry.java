/*
 * Plain holder of a public, mutable size and count.
 */
package fs.block;

public class Geometry {
  public int size;
  public int count;
  
  public Geometry(int size, int count, int type) {
    this.size = size;
    this.count = count;
  }
}
