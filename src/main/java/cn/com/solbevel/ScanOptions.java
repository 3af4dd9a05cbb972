/*
 * Value object for four scan settings, with equality over all four; the label defaults to empty
 * and the three flags to false.
 */
package cn.com.solbevel;

public class ScanOptions
{
  private String label = "";
  private boolean strict = false;
  private boolean verbose = false;
  private boolean cached = false;

  public String getLabel()
  {
    return this.label; }

  public void setLabel(String label) {
    this.label = label; }

  public boolean isStrict() {
    return this.strict; }

  public void setStrict(boolean strict) {
    this.strict = strict; }

  public boolean isVerbose() {
    return this.verbose; }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose; }

  public boolean isCached() {
    return this.cached; }

  public void setCached(boolean cached) {
    this.cached = cached;
  }
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof ScanOptions)) {
      ScanOptions options = (ScanOptions)obj;

      // Labels compare null-safely, so two null labels are equal.
      if (this.label != null ? !this.label.equals(options.label) : 
        options.label != null) return false;
      if (this.strict != options.strict) return false;
      if (this.verbose != options.verbose) return false;
      if (this.cached != options.cached) return false;
      return true;
    }
    return false; } 
  /**
   * Starts at 17 and folds in each field times 37, with a false flag counting 1 and true counting
   * 0. With a null label and all flags false the steps are 630, 23311, then 862508. A null label
   * is skipped rather than hashed.
   */
  public int hashCode() { int result = 17;
    if (this.label != null) result = 37 * result + this.label.hashCode();
    result = 37 * result + (this.strict ? 0 : 1);
    result = 37 * result + (this.verbose ? 0 : 1);
    result = 37 * result + (this.cached ? 0 : 1);
    return result;
  }
}
