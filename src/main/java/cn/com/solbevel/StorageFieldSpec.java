/*
 * A 19-bit unsigned segment kind named "storage[i]" that also keeps the index i.
 */
package cn.com.solbevel;

public class StorageFieldSpec extends SegmentKind {

  public final int index;

  public StorageFieldSpec(int index) {
    super("storage[" + index + "]", 19, false);
    this.index = index;
  }
}
