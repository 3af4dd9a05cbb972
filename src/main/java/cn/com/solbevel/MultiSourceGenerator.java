/*
 * A propagation task for a call that produces several sources, each keyed by an element path. It
 * collects values from its use context, if any, and appends one multi-source edge that refers back
 * to this generator. buildPath later prepends the call's base node to an element list and, when an
 * aliased location is relevant, inserts an edge linking the actual and declared locations. The
 * location for these nodes is computed once and cached.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import cn.com.solbevel.util.CompareUtils;

public class MultiSourceGenerator extends PropagationTask {
  final PathConstraint<Pair<TypedValue, ResolutionTarget>> sources;
  final FunctionTaintAnalyzer context;
  private final FunctionCall procedure;
  private final UseContext scope;
  /**
   * Stays null until getInfo runs; later nodes reuse it whatever receiver kind they ask for.
   */
  private AbstractSourceLocation cachedInfo;

  public MultiSourceGenerator(
      FunctionTaintAnalyzer context,
      FunctionCall procedure,
      UseContext scope,
      List<Pair<ElementPath, Pair<TypedValue, ResolutionTarget>>> pairs) {
    this.context = context;
    this.procedure = procedure;
    this.scope = scope;
    this.sources = FunctionTaintAnalyzer.toPathMapList(pairs);

    // Labels are built and logged only when logging is enabled.
    if (context.env.isEnabled()) {
      context.env.log("Source (multi): " + procedure.getReferencedName() + "() " + pairs.size());
      for (Pair<ElementPath, Pair<TypedValue, ResolutionTarget>> pair : pairs) {
        context.env.log(
            " nodes " + context.targetLabel(procedure, pair.getRight().getRight()));
        String s = "      " + pair.getRight().getLeft().getLabel();
        AliasedLoc sz1 = pair.getRight().getLeft().getAnnotation();
        if (sz1 != null) {
          s += " : " + sz1.toString();
        }
        context.env.log(s);
      }
    }
  }

  @Override
  public List<PathChainNode> collect(NodeRef ia) {
    if (scope != null) return scope.getValues();
    else return Collections.emptyList();
  }

  @Override
  public List<PathChainNode> combineResults(List<PathChainNode> list) {
    List<PathChainNode> result = new ArrayList<>(list.size() + 1);
    result.addAll(list);
    result.add(new MultiSourceEdge(context.filter, this));
    return result;
  }

  public ElementList buildPath(
      ResolutionTarget n, ElementList fu, ReceiverRef pl, AliasedLoc sz1) {
    // A non-empty input is copied, so the caller's list is left unchanged.
    ElementList result = (fu.isEmpty() ? new ElementList() : fu.copy());

    result.insertChecked(0, buildFx(n, pl));
    // The alias edge goes at index 1, right after the base node, and runs from the actual type's
    // location to the declared type's location.
    if (sz1 != null && sz1.isRelevant()) {
      AccessPathRef leftRef = sz1.getDeclaredType();
      AccessPathRef rightRef = sz1.getType();

      PathNode leftNode = leftRef.createLocation();
      PathNode rightNode = rightRef.createLocation();

      AliasTx fg;
      if (sz1 instanceof GlobalValueSource) {
        GlobalValueSource valueSource = (GlobalValueSource) CompareUtils.cast(sz1);
        // A global source of the Bw kind is flagged as a global field, any other global source as
        // exact.
        IssueType it =
            (valueSource instanceof BwValueSource) ? IssueType.GLOBAL_FIELD : IssueType.EXACT;
        fg =
            context.tracker.createWeightedEdgeNode(
                context.method,
                getInfo(pl.kind),
                rightNode,
                leftNode,
                valueSource.getValues(),
                it);
      } else if (sz1 instanceof MultiValueSource) {
        MultiValueSource multiSource = (MultiValueSource) CompareUtils.cast(sz1);
        ElementList fu2 = new ElementList();
        for (AliasOperation e : multiSource.getItems()) {
          fu2.addChecked(e.createExpression(context.tracker, context.method));
        }

        // The cached location is read directly here; buildFx above has already filled it through
        // getInfo.
        fg = context.tracker.createSequenceEdgeNode(context.method, cachedInfo, rightNode, leftNode, fu2);
      } else {
        fg = context.tracker.createEdgeNode(context.method, cachedInfo, rightNode, leftNode);
      }

      result.insertChecked(1, fg);
    }
    return result;
  }

  private ListElement buildFx(ResolutionTarget n, ReceiverRef pl) {
    return context.tracker.createBaseNode(n, context.method, procedure, null, pl, getInfo(pl.kind));
  }

  private AbstractSourceLocation getInfo(ReceiverKind pd) {
    if (cachedInfo == null) {
      cachedInfo = procedure.getLocation();

      try {
        // For any receiver kind other than RETURN, the location of the matching property of the
        // call is used; if that lookup throws, the call's own location is kept.
        if (pd != ReceiverKind.RETURN) cachedInfo = ReceiverKind.findProperty(procedure, pd).getLocation();
      } catch (ReceiverException ex) {
        // keep the procedure's own location
      }
    }
    return cachedInfo;
  }

  public FunctionCall getProcedure() {
    return procedure;
  }
}
