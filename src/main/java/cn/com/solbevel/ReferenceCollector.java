package cn.com.solbevel;

import java.util.Set;

/**
 * Adds every function call it visits, nested calls included, to the set supplied by the caller.
 */
public class ReferenceCollector extends DefaultNodeVisitor<Set<FunctionCall>, Void> {

  @Override
  public Void visit(FunctionCall node, Set<FunctionCall> data) {
    data.add(node);

    // Continue with the default traversal of the call.
    super.visit(node, data);
    return null;
  }

}
