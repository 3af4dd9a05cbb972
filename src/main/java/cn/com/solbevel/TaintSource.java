/*
 * Action tied to a function call, holding a receiver policy and a list of pairs that each join a
 * rule-bearing value source to a resolution target. Each pair can be turned into a unidirectional
 * edge element, and addPair puts that element at the front of a new element list. createNode hands
 * out a SourceNode wrapping this object.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TaintSource extends AbstractScopeAnalyzer {
    final FunctionTaintAnalyzer context;
    final ReceiverRef policy;
    private List<Pair<TypedValueSource, ResolutionTarget>> pairs;

    public List<Pair<TypedValueSource, ResolutionTarget>> getPairs() {
        return this.pairs;
    }

    public TaintSource(FunctionTaintAnalyzer analyzer, ReceiverRef taint, FunctionCall block, List pairs2, TypedBinding ref, UseContext agent) {
        super(analyzer, block, ref, agent);
        this.context = analyzer;
        this.policy = taint;
        this.pairs = pairs2;
        // The message is built only when the supplier runs, and casts each pair's left position to
        // LoadedRule, the same cast typesOf makes.
        analyzer.env.log(() -> {
            String toString = "Source " + block.getDisplayName() + "() " + this.policy + " : " + ref + pairs2.size();
            for (Pair pair : (List<Pair>) pairs2) {
                toString = toString + AbstractRule.formatShortId((LoadedRule) ((TypedValueSource) pair.getLeft()).getPosition()) + this.context.targetLabel(block, (ResolutionTarget) pair.getRight());
            }
            return toString;
        });
    }

    @Override
    public AbstractSourceLocation getRefType() {
        return locationOf(this.policy.kind);
    }

    @Override
    protected RootNode createNode() {
        TaintFunctionAnalyzer taintFunctionAnalyzer = this.context.filter;
        return new SourceNode(taintFunctionAnalyzer, this);
    }

    protected Reason<LoadedRule> typesOf(TypedValueSource fb) {
        // A position of any other type fails here with ClassCastException.
        return RuleReason.of((LoadedRule) fb.getPosition());
    }

    public ReceiverRef getPolicy() {
        return this.policy;
    }

    public ElementList addPair(ElementList fu, Pair<TypedValueSource, ResolutionTarget> pair) {
        Object unused = null;
        // The input list is never modified: an empty input gives a new list, any other a copy, and
        // the built fact goes in at index 0.
        ElementList fu2 = fu.isEmpty() ? new ElementList() : fu.copy();
        fu2.insertChecked(0, buildFact(pair));
        return fu2;
    }

    public final ListElement buildFact(Pair<TypedValueSource, ResolutionTarget> pair) {
        return this.context.tracker.createUnidirectionalEdge(pair.getRight(), this.context.method, this.block, typesOf(pair.getLeft()), this.policy, getRefType());
    }
}
