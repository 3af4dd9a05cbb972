package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

abstract class BaseCheckAnalysis extends ValueSummary
    implements FxSource {
  protected final AccessPath2 location;
  protected NodeRef entry;
  final FunctionTaintAnalyzer context;

  protected BaseCheckAnalysis(FunctionTaintAnalyzer cb, AccessPath2 b) {
    this.context = cb;

    this.location = b;
  }

  @Override
  public List<Node4> getValues() {
    // Nodes at the stored entry are extracted at location. The procedure's own nodes are extracted
    // at the default location, which is empty unless overridden. Both go into one list.
    ArrayList<Node4> list = new ArrayList<>();
    new ExtractNodeFactory(context.filter, location)
        .transformInto(context.filter.solve(this.entry), list);
    new ExtractNodeFactory(context.filter, getDefaultLocation()).transformInto(context.filter.sourcesFor((ResolvedType) getProcedure()), list);
    return list;
  }

  public abstract Expression getProcedure();

  public AccessPath2 getLocation() {
    return this.location;
  }

  public AccessPath2 getDefaultLocation() {
    return AccessPath2.EMPTY;
  }

  /**
   * getValues reads whichever entry was stored last.
   */
  public void setEntry(NodeRef entry) {
    this.entry = entry;
  }

  public abstract TaintPath buildEF(ElementList fu, AccessPath2 b, Pair<TaintNode, ResolutionTarget> pair);
}
