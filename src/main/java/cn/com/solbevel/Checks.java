/*
 * Static helpers that decide whether a call is treated as safe: a call passes only when it has
 * overloads and every overload is flagged non-returning in the phase progress or has a MethodNode
 * rule.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Checks {

  public static boolean allSatisfy( FunctionCall fc) {
    List<FunctionDescriptor> overloads = fc.getOverloads();
    // Starts false for an empty overload list, so a call with no targets never counts as
    // satisfied.
    boolean safe = !overloads.isEmpty();
    for (FunctionDescriptor m : overloads) {
      if (!isSafe(m)) {
        safe = false;
        break;
      }
    }
    return safe;
  }

  public static boolean isSafe(FunctionDescriptor md) {
    if (AnalysisEngine.getInstance().getPhaseProgress().get(CallGraph.nonReturningKey, md) == Boolean.TRUE) {
      return true;
    }

    for (LoadedRule r : RuleLoader.getRuleRepository().getRulesOfType(md, null)) {
      if (r instanceof MethodNode) {
        return true;
      }
    }
    return false;
  }


  public static Collection<FunctionDescriptor> singletonList(FunctionDescriptor md) {
    List<FunctionDescriptor> r = new ArrayList<>();
    r.add(md);
    return r;
  }
}
