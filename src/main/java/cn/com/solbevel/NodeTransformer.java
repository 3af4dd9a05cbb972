package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeTransformer {

  public abstract Node4 transform(Node4 node)
      throws ConflictException;

  public List<Node4> transformAll(List<Node4> list) {
    if (list.isEmpty()) {
      // This is a shared immutable list, so callers must not add to the result for an empty input.
      return Collections.emptyList();
    }
    List<Node4> newNode = new ArrayList<Node4>(list.size());
    transformInto(list, newNode);
    return newNode;
  }

  public void transformInto(List<Node4> list, List<Node4> out) {
    for (Node4 n : list) {
      try {
        // The output keeps input order, minus the nodes whose transform threw ConflictException.
        out.add(transform(n));
      } catch (ConflictException e) {
        // conflicting nodes are dropped
      }
    }
  }
}
