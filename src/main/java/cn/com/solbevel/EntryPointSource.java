/*
 * Root of a taint chain tied to a local variable and a located node. When visited it appends one
 * link node to the element list, built from the node's rule, the variable's source location and
 * the analyzer's current method and context. Two instances are equal when their node and variable
 * match, whatever their reasons.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

class EntryPointSource extends RootNode implements Visitor {
    final TaintFunctionAnalyzer analyzer;
    public final VariableDeclaration local;
    public final LocatedNode node;
    public final Reason<? extends Rule> reason;

    public EntryPointSource(TaintFunctionAnalyzer analyzer, VariableDeclaration local, LocatedNode node) {
        // Takes the reason from the node's own position rule.
        this(analyzer, local, node, RuleReason.of(node.getPosition()));
    }

    public EntryPointSource(TaintFunctionAnalyzer analyzer, VariableDeclaration local, LocatedNode node, Reason reason) {
        super(analyzer);
        this.analyzer = analyzer;
        this.local = local;
        this.node = node;
        this.reason = reason;
    }

    @Override
    public void visit(ElementList fu) {
        Rule rule = this.node.getPosition();
        // The constraint stays null unless the rule is a Diff, or a SignedRule that reports itself
        // signed; either way its positive and negative sets are paired.
        SignedSet constraint = null;
        if (rule instanceof Diff) {
            Diff rule2 = (Diff) CompareUtils.cast(rule);
            constraint = SignedSet.ofSets(rule2.getPositive(), rule2.getNegative());
        } else if (rule instanceof SignedRule) {
            SignedRule rule2 = (SignedRule) rule;
            if (rule2.isSigned()) {
                constraint = SignedSet.ofSets(rule2.getPositive(), rule2.getNegative());
            }
        }
        fu.addChecked(analyzer.context6.tracker.createLinkNode(this.reason, analyzer.context6.method, this.local.getSourceLocation(), analyzer.context6.context, this.node.getLocation(), constraint));
    }

    @Override
    public String toString() {
        return "EntryPoint(" + this.node.getLocation() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntryPointSource that = (EntryPointSource) o;
        // The reason is left out of equality, and hashCode likewise uses only local and node.
        if (!this.node.equals(that.node) || !this.local.equals(that.local)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (31 * this.local.hashCode()) + this.node.hashCode();
    }
}
