/*
 * Named on/off setting with value equality over the name and the flag; the name defaults to empty
 * and the flag to false.
 */
package cn.com.solbevel;

public class Setting
{
  private String name = "";
  private boolean enabled = false;

  public String getName()
  {
    return this.name; }

  public void setName(String name) {
    this.name = name; }

  public boolean isEnabled() {
    return this.enabled; }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled; } 
  public boolean equals(Object obj) { if (this == obj) {
      return true;
    }
    if ((obj instanceof Setting)) {
      Setting setting = (Setting)obj;

      if (this.name != null ? !this.name.equals(setting.name) : 
        setting.name != null) return false;
      if (this.enabled != setting.enabled) return false;
      return true;
    }
    return false; } 
  /**
   * A null name is skipped, so a null name with enabled true gives 37 * 17 + 0 = 629.
   */
  public int hashCode() { int result = 17;
    if (this.name != null) result = 37 * result + this.name.hashCode();
    result = 37 * result + (this.enabled ? 0 : 1);
    return result;
  }
}
