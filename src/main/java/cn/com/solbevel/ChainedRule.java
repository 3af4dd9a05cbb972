/*
 * Hands the function declaration to a HardcodedPasswordFinder bound to this rule and returns that
 * finder's findings, under the identifier from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class ChainedRule extends SecurityRule {
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final HardcodedPasswordFinder hardcoded = new HardcodedPasswordFinder(this);
    input.accept(hardcoded, null);
    return hardcoded.getFindings();
  }
  
  @Override
  public String getId() {
    return "7800679D-1F20-4F7D-90E4-A8613F6DAE8E";
  }
}
