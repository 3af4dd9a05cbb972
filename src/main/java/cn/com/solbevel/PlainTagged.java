/*
 * Concrete Tagged adding nothing; the one-argument constructor leaves the value null.
 */
package cn.com.solbevel;

public class PlainTagged<V> extends Tagged<V> {

  public PlainTagged(Marker marker) {
    super(marker);
  }

  public PlainTagged(Marker marker, V value) {
    super(marker, value);
  }

}
