/*
 * Checked exception that carries a TypeMeta, read back through getType.
 */
package cn.com.solbevel;

class PathException extends Exception {
  private final TypeMeta type;

  public PathException(TypeMeta type) {
    this.type = type;
  }

  public TypeMeta getType() {
    return this.type;
  }
}
