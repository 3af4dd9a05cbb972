/*
 * Runs ExposedListVisitor over one function declaration and returns the field accesses it reports.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class ExposedListRule extends SecurityRule {
  /**
   * Matches full type names of the generic IEnumerable or List, with any suffix such as type
   * arguments.
   */
  final static Pattern TYPE_PATTERN = Pattern.compile("System\\.Collections\\.Generic\\.(IEnumerable|List)(.*)?");

  @Override
  public String getId() {
    return "19ACB70C-7395-44DF-A0BD-CA23BE8DB6A4";
  }

  @Override
  public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
    ExposedListVisitor visitor = new ExposedListVisitor(this);
    funDecl.accept(visitor, null);
    return visitor.getResults();
  }
}
