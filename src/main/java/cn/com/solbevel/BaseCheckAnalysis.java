/*
 * A value summary that gathers chain nodes from two places: what the filter solves for the stored
 * entry, extracted under the location, and what the filter finds for the procedure, extracted
 * under the default location, which is empty unless a subclass overrides it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

abstract class BaseCheckAnalysis extends ValueSummary
    implements FxSource {
  protected final ElementPath location;
  protected NodeRef entry;
  final FunctionTaintAnalyzer context;

  protected BaseCheckAnalysis(FunctionTaintAnalyzer cb, ElementPath b) {
    this.context = cb;

    this.location = b;
  }

  @Override
  public List<PathChainNode> getValues() {
    ArrayList<PathChainNode> list = new ArrayList<>();
    // The entry used here is whatever setEntry last stored; it is null until that call.
    new ExtractNodeFactory(context.filter, location)
        .transformInto(context.filter.solve(this.entry), list);
    new ExtractNodeFactory(context.filter, getDefaultLocation()).transformInto(context.filter.sourcesFor((ResolvedType) getProcedure()), list);
    return list;
  }

  public abstract Expression getProcedure();

  public ElementPath getLocation() {
    return this.location;
  }

  public ElementPath getDefaultLocation() {
    return ElementPath.EMPTY;
  }

  public void setEntry(NodeRef entry) {
    this.entry = entry;
  }

  public abstract TaintPath buildEF(ElementList fu, ElementPath b, Pair<TaintNode, ResolutionTarget> pair);
}
