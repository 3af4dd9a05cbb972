/*
 * Base for the rules: each supplies getId and overrides only the hooks it needs. The other hooks
 * answer with an empty list or false, so checks a rule does not override report nothing.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

public abstract class SecurityRule extends SpringMvcAnalyzer {
  public abstract String getId();

  public List<? extends ProgramNode> collectNodes(final FunDecl input) {
    return Collections.emptyList();
  }

  public List<? extends ProgramNode> collectMatches(FunDecl input) {
    return Collections.emptyList();
  }

  public boolean matchesType(final TypeMeta type) {
    return false;
  }

  public boolean matchesNode(final FieldMeta field) {
    return false;
  }

  public boolean methodSignature(final FunctionDescriptor descriptor) {
    return false;
  }

  /**
   * True when a function that calls method passes filter.
   */
  public boolean isReferenced(final FunctionDescriptor method, final MatchPredicate filter) {
    // Stops at the first neighbor that passes; an empty neighbor set gives false.
    for (final FunctionDescriptor caller : method.getOutNeighbors()) {
      if (filter.test(caller)) {
        return true;
      }
    }
    return false;
  }
}
