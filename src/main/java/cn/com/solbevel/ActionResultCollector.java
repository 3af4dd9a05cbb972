/*
 * Walks a function body and gathers each TerminalStatement whose linked node resolves to a type
 * implementing IActionResult. AntiForgeryRule creates one collector per candidate method, runs it
 * over the declaration, and then reads the list through getResults.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ActionResultCollector extends DefaultNodeVisitor<Object, Object> {
  private List<TerminalStatement> results = new ArrayList<TerminalStatement>();
  final AntiForgeryRule owner;

  public ActionResultCollector(AntiForgeryRule owner) {
    this.owner = owner;
  }

  public List<TerminalStatement> getResults() {
    return results;
  }

  @Override
  public Object visit(TerminalStatement node, Object param) {
    collectIfActionResult(node);
    // Hands the node back to the default traversal after collecting, so statements below it are
    // still reached.
    super.accept(node, param);
    return null;
  }

  /**
   * Returns without adding anything when the node, its link or the resolved type is null.
   */
  private void collectIfActionResult(TerminalStatement node) {
    if (node == null) {
      return;
    }

    ResolvedType linkee = node.getLinkedNode();

    if (linkee == null) {
      return;
    }

    TypeRef returnedType = linkee.getResolvedType();

    if (returnedType == null) {
      return;
    }

    if (AntiForgeryRule.implementsType(
        returnedType.getTypeMeta(), "Microsoft.AspNetCore.Mvc.IActionResult")) {
      results.add(node);
    }
  }
}
