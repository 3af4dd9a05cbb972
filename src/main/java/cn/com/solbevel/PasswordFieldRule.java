/*
 * Reports the assignments a PasswordFieldVisitor collects while walking the function declaration,
 * under the fixed identifier from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class PasswordFieldRule extends SecurityRule {
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final PasswordFieldVisitor visitor = new PasswordFieldVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "3D12552D-F27D-486C-99BA-19D0677066E7";
  }
}
