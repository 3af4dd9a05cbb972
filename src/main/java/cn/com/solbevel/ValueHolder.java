/*
 * Plain mutable holder whose value stays null unless it is passed to the constructor or set later.
 */
package cn.com.solbevel;

public class ValueHolder<T> {

  private T value;

  public ValueHolder() {

  }

  public ValueHolder(T value) {
    this.value = value;
  }

  public T getValue() {
    return this.value;
  }

  public void setValue(T value) {
    this.value = value;
  }
}
