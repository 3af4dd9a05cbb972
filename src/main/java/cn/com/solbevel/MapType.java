/*
 * Map kinds, each paired with a label string returned by getLabel.
 */
package cn.com.solbevel;

public enum MapType {
  BUG("bug"),
  CERT("cert"),
  STD("std"),
  YDT("YD/T 3464-2019"),
  GUIDE("guide");

  private String label;

  public String getLabel() {
    return label;
  }

  MapType(String label) {
    this.label = label;
  }
}
