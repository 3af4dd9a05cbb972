/*
 * Tagged that also declares Serializable, with the same constructors and null default value.
 */
package cn.com.solbevel;

import java.io.Serializable;

public class SerialTagged<V> extends Tagged<V> implements Serializable {

  public SerialTagged(Marker marker) {
    super(marker);
  }

  public SerialTagged(Marker marker, V value) {
    super(marker, value);
  }

}
