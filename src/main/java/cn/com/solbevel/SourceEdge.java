/*
 * A chain root for one source fact at a resolved invocation, with the method it resolves to when
 * known. When visited, it asks the owner's context for a source element built from the invocation
 * and the fact. The signature comes from the fact's rule when that rule is signed, and is null
 * otherwise. Equality uses the fact and the invocation, while the hash uses the fact alone, so
 * objects that are equal also hash equal.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

class SourceEdge extends RootNode implements Visitor {
    public final Reason<SignedRule> fact2;
    public final ResolvedType invoke;
    /**
     * Passed to the context unchanged, so a null value reaches makeSourceElement.
     */
    @Nullable
    public final FunctionDescriptor method;

    public SourceEdge(TaintFunctionAnalyzer owner, @Nullable Reason fact,
                      ResolvedType invoke, FunctionDescriptor method) {
        super(owner);
        this.owner = owner;
        this.fact2 = fact;
        this.invoke = invoke;
        this.method = method;
    }

    @Override
    public void visit(ElementList fu) {
        SignedRule edge = fact2.getRule();
        SignedSet signature =
                edge.isSigned()
                        ? SignedSet.ofSets(edge.getPositive(), edge.getNegative()) : null;
        fu.addChecked(owner.context6.makeSourceElement(invoke, fact2, signature, method));
    }

    final TaintFunctionAnalyzer owner;

    @Override
    public String toString() {
        return "Source: " + invoke.getVerboseDump() + " @ " + invoke.getLocation().getShortLocation();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SourceEdge edge = (SourceEdge) obj;
        return fact2.equals(edge.fact2) && invoke.equals(edge.invoke);
    }

    @Override
    public int hashCode() {
        // Hashing omits the invocation, so edges for the same fact at different invocations share
        // a bucket.
        return fact2.hashCode();
    }
}
