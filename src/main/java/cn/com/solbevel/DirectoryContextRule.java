/*
 * Reports the calls a DirectoryContextVisitor collects while walking the given function
 * declaration, under the fixed identifier from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class DirectoryContextRule extends SecurityRule {
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final DirectoryContextVisitor visitor = new DirectoryContextVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "C2078654-38C8-4691-9662-573F923BEA03";
  }
}
