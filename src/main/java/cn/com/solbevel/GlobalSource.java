/*
 * Root node for a value read from a global or singleton field. Visiting adds a read node for the
 * stored target expression, with a reason taken from the field's rule when the descriptor carries
 * one. Identity is the field descriptor alone, so equal sources may hold different targets, and
 * the target can be set after construction.
 */
package cn.com.solbevel;

import java.util.Map;

class GlobalSource extends RootNode implements Visitor {
    final TaintFunctionAnalyzer analyzer;
    private final ClassDescriptor source;
    private Expression target;

    public GlobalSource(TaintFunctionAnalyzer analyzer, Map map, ClassDescriptor singletonField) {
        // Leaves the target null; until setTarget is called, visit adds nothing.
        this(analyzer, map, singletonField, null);
    }

    public GlobalSource(TaintFunctionAnalyzer analyzer, Map map, ClassDescriptor singletonField, Expression expression) {
        super(analyzer, FunctionTaintAnalyzer.toPathMap(map));
        this.analyzer = analyzer;
        this.source = singletonField;
        this.target = expression;
    }

    @Override
    public void visit(ElementList fu) {
        if (this.target == null) {
            return;
        }
        // Only ForcedGlobalFieldMeta and SingletonDescriptor supply a rule; any other descriptor
        // yields a null reason.
        AbstractRule owner = null;
        if (this.source instanceof ForcedGlobalFieldMeta) {
            owner = ((ForcedGlobalFieldMeta) this.source).getRule();
        } else if (this.source instanceof SingletonDescriptor) {
            owner = ((SingletonDescriptor) this.source).getRule();
        }
        Reason reason = owner != null ? RuleReason.of(owner) : null;
        fu.addChecked(this.analyzer.context6.tracker.createReadNode(reason, this.analyzer.context6.method, this.target));
    }

    @Override
    public String toString() {
        return "Global(" + this.source.getFullName() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GlobalSource that = (GlobalSource) o;
        return this.source.equals(that.source);
    }

    @Override
    public int hashCode() {
        return this.source.hashCode();
    }

    public ClassDescriptor getSource() {
        return this.source;
    }

    public Expression getTarget() {
        return this.target;
    }

    /**
     * The target is not part of equals or hashCode, so changing it does not move this node within
     * hashed collections.
     */
    public void setTarget(Expression target2) {
        this.target = target2;
    }
}
