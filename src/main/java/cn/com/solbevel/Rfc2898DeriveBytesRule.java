/*
 * Reports the calls an Rfc2898DeriveBytesVisitor collects while walking the function declaration,
 * under the fixed identifier from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class Rfc2898DeriveBytesRule extends SecurityRule {
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final Rfc2898DeriveBytesVisitor visitor = new Rfc2898DeriveBytesVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "48D35881-6702-4633-B418-E5C69E299F30";
  }
}
