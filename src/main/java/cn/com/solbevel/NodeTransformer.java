package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeTransformer {

  public abstract FlowNode transform(FlowNode node)
      throws ConflictException;

  public List<FlowNode> transformAll(List<FlowNode> list) {
    if (list.isEmpty()) {
      // This is a shared immutable list, so callers must not add to the result for an empty input.
      return Collections.emptyList();
    }
    List<FlowNode> newNode = new ArrayList<FlowNode>(list.size());
    transformInto(list, newNode);
    return newNode;
  }

  public void transformInto(List<FlowNode> list, List<FlowNode> out) {
    for (FlowNode n : list) {
      try {
        // The output keeps input order, minus the nodes whose transform threw ConflictException.
        out.add(transform(n));
      } catch (ConflictException e) {
        // conflicting nodes are dropped
      }
    }
  }
}
