/*
 * Walks each function with a fresh NullRefCatchVisitor and returns the nodes it collected; an
 * empty list means nothing matched.
 */
package cn.com.solbevel;

import java.util.List;

public class NullRefCatchRule extends SecurityRule {
  @Override
  public List<? extends ProgramNode> collectMatches(FunDecl function) {
    NullRefCatchVisitor visitor = new NullRefCatchVisitor(this);

    function.accept(visitor, null);

    return visitor.getMatches();
  }

  @Override
  public String getId() {
    return "D0C30767-8BC2-492B-A057-791205C5019F";
  }
}
