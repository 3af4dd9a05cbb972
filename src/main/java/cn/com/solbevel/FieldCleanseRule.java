/*
 * Code node for a receiver reference that turns its stored filter/target pairs into results.
 * buildResult makes a scaled node of exact issue type when the pair's left side is a SinkKey, and
 * a base node otherwise. buildEF builds a source path from the left side and the target's method.
 * The default location is the receiver's path, and getFx returns null.
 */
package cn.com.solbevel;

import java.util.List;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Code node for a receiver reference together with the rule filters and targets it is paired with.
 */
class FieldCleanseRule extends AbstractCodeNode {

    /**
     * The taint analyzer that owns us.
     */
    final FunctionTaintAnalyzer owner;

    private final ReceiverRef definition;

    /**
     * Filled from the raw list passed to the constructor, without a type check.
     */
    List<Pair<RuleSetFilter, Pair<TaintNode, ResolutionTarget>>> pairs;

    public FieldCleanseRule(FunctionTaintAnalyzer parent, Expression scopeExpr, ReceiverRef where,
        FunctionCall source, List pairs, ElementPath midPath) {
        super(parent, scopeExpr, where.kind, source, midPath);
        owner = parent;
        definition = where;
        this.pairs = pairs;
    }

    @Override
    public ElementPath getDefaultLocation() {
        return definition.path;
    }

    @Override
    public ListElement getFx() {
        return null;
    }

    public ListElement buildResult(RuleSetFilter rules,
        Pair<TaintNode, ResolutionTarget> scope) {
        SourceLocation location = getProcedure().getLocation();
        // For a sink, the reason comes from the sink's rule, and the sink's node is passed on.
        if (scope.getLeft() instanceof SinkKey) {
            SinkKey sink = CompareUtils.cast(scope.getLeft());
            RuleReason reason = RuleReason.of(sink.getRule());
	        return owner.tracker.createScaledNode(
                scope.getRight(), owner.method, classInfo, reason, definition,
                location, rules, sink.getNode(), IssueType.EXACT);
        } else {
            // Non-sink targets get a base node with a null reason.
            return owner.tracker.createBaseNode(scope.getRight(), owner.method,
                classInfo, null, definition, location);
        }
    }

    @Override
    public TaintPath buildEF(ElementList el, ElementPath name,
        Pair<TaintNode, ResolutionTarget> s) {
        return owner.factory.sourcePath(s.getLeft(), s.getRight().getMethod(),
            definition, el);
    }
}
