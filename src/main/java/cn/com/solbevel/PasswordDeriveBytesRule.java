/*
 * Reports the calls a PasswordDeriveBytesVisitor collects while walking the function declaration,
 * under the fixed identifier from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class PasswordDeriveBytesRule extends SecurityRule {
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final PasswordDeriveBytesVisitor visitor = new PasswordDeriveBytesVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "BE2EE218-5631-4C35-B625-659BC0C7716A";
  }
}
