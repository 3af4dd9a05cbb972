/*
 * Kinds of events recorded in a nullness path, each with a readable description.
 */
package cn.com.solbevel;

public enum NullEventKind {
  ASSIGN("Assigned null"),
  DEREFERENCE("Dereferenced"),
  COMPARE("Compared with null");

  private final String description;

  NullEventKind(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
