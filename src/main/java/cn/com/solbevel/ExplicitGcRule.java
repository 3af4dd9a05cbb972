/*
 * Returns the calls an ExplicitGcVisitor records while walking the function declaration,
 * identified by the fixed string from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class ExplicitGcRule extends SecurityRule {
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final ExplicitGcVisitor visitor = new ExplicitGcVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "6758982C-FB57-443F-A92C-DA85F6A7F6EF";
  }
}
