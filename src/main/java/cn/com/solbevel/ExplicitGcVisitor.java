/*
 * Records each call named Collect whose first resolved overload is owned by System.GC, then passes
 * the call on to the inherited accept.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ExplicitGcVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<FunctionCall> matches;
  final ExplicitGcRule rule;

  public ExplicitGcVisitor(final ExplicitGcRule rule) {
    this.matches = new ArrayList<FunctionCall>();
    this.rule = rule;
  }
  
  public List<FunctionCall> getMatches() {
    return this.matches;
  }
  
  @Override
  public Object visit(final FunctionCall call, final Object o) {
    if (call == null) {
      return call;
    }
    if (call.getReferencedName().equals("Collect")) {
      // Only the first overload candidate decides the owner, so this list must hold at least one
      // entry for any call named Collect.
      final List<FunctionDescriptor> matchMethods = call.resolveOverloads();
      if (matchMethods.get(0).getOwner().getDisplayName().equals("System.GC")) {
        this.matches.add(call);
      }
    }
    super.accept((ProgramNode) call, o);
    return null;
  }
}
