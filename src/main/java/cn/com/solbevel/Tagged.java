/*
 * Immutable pairing of a Marker with an optional value; both fields are final, and the
 * one-argument constructor sets the value to null.
 */
package cn.com.solbevel;

public abstract class Tagged<T> {

  private final Marker marker;
  private final T value;

  public Tagged(Marker marker) {
    this.marker = marker;
      this.value = null;
  }

  public Tagged(Marker marker, T value) {
    this.marker = marker;
    this.value = value;
  }

  public Marker getMarker() {
    return marker;
  }

  public T getValue() {
    return value;
  }

}
