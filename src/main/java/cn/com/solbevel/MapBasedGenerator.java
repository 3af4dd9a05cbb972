/*
 * A propagation task that ignores its input node and yields one global source built from the map
 * of paths to taint nodes and the descriptor; combining returns the list unchanged.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class MapBasedGenerator extends PropagationTask {
  private final Map<ElementPath, ? extends TaintNode> paramMap;
  private final SingletonDescriptor config;
  final FunctionTaintAnalyzer context;

  public MapBasedGenerator(
      FunctionTaintAnalyzer cb, Map<ElementPath, ? extends TaintNode> map, SingletonDescriptor prop) {
    this.context = cb;
    this.paramMap = map;
    this.config = prop;
  }

  @Override
  protected List<PathChainNode> collect(NodeRef ia) {
    return Collections.singletonList(new GlobalSource(context.filter, paramMap, config));
  }

  @Override
  protected List<PathChainNode> combineResults(List<PathChainNode> list) {
    return list;
  }
}
