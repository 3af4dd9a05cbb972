/*
 * Holds a value and an integer index, both changeable after construction, together with the
 * SpringMvcAnalyzer given to the constructor, kept in a final field.
 */
package cn.com.solbevel;

/**
 * Mutable pair of a value and its integer position.
 */
class TypedIndexedValue<T> {
  private T value;
  private int index;
  final SpringMvcAnalyzer owner;

  public TypedIndexedValue(final SpringMvcAnalyzer owner, final Object value, final int index) {
    this.owner = owner;
    // Unchecked cast: a value of the wrong type is not rejected here and fails only where it is
    // used as T.
    this.value = (T) value;
    this.index = index;
  }
  
  public T getValue() {
    return this.value;
  }
  
  public void setValue(final T value) {
    this.value = value;
  }
  
  public int getIndex() {
    return this.index;
  }
  
  public void setIndex(final int index) {
    this.index = index;
  }
}
