/*
 * Base for per-node rewrites of a chain list. Subclasses implement transform, and the list methods
 * apply it in order, dropping nodes whose transform throws ConflictException.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeTransformer {

  public abstract PathChainNode transform(PathChainNode node)
      throws ConflictException;

  public List<PathChainNode> transformAll(List<PathChainNode> list) {
    // Empty input returns the shared immutable empty list, so callers must not add to the result.
    if (list.isEmpty()) {
      return Collections.emptyList();
    }
    List<PathChainNode> newNode = new ArrayList<PathChainNode>(list.size());
    transformInto(list, newNode);
    return newNode;
  }

  public void transformInto(List<PathChainNode> list, List<PathChainNode> out) {
    for (PathChainNode n : list) {
      try {
        // Only nodes without a conflict are appended, so out can end up shorter than list.
        out.add(transform(n));
      } catch (ConflictException e) {
        // conflicting nodes are dropped
      }
    }
  }
}
