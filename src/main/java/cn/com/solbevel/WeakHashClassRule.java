/*
 * Runs WeakHashClassVisitor over a function declaration and returns the field accesses it flags.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class WeakHashClassRule extends SecurityRule {
  /**
   * Used with matches(): any name starting with Md, such as Md5, or exactly Sha.
   */
  final static Pattern HASH_CLASS_PATTERN = Pattern.compile("Md.*|Sha");

  @Override
  public String getId() {
    return "036C034F-DB24-45B0-B5A0-06F3540AF910";
  }

  @Override
  public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
    WeakHashClassVisitor visitor = new WeakHashClassVisitor(this);
    funDecl.accept(visitor, null);
    return visitor.getResults();
  }
}
