/*
 * Reports the calls an AnonymousAuthVisitor collects while walking the given function declaration,
 * under the fixed identifier from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class AnonymousAuthRule extends SecurityRule {
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final AnonymousAuthVisitor visitor = new AnonymousAuthVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "EBBBC86A-532A-4FB7-85B4-C9841E9D1641";
  }
}
