/*
 * Matches an address-of expression, a unary node with the REF operator, whose operand matches the
 * inner expression, and renders the result as "&(inner)". A named variable reference is first
 * replaced by its declaration node, so a variable whose declaration is such a unary node also
 * matches. Candidates, equality, hashing and ordering all delegate to the inner expression.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Capture the reference to a variable
 */
public class NegatedReference extends BaseExpression {

    private BaseExpression inner;

    public NegatedReference(BaseExpression inner) {
        this.inner = inner;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.REFERENCE;
    }

    @Override
    @NotNull
    public PersistentSet<MachineVariable> getCandidates() {
        return inner.getCandidates();
    }

    @Override
    protected Printable matchNode(ProgramNode raw, MatchState state) {
        // Nodes that are not ResolvedType fail before any lookup.
        if (!(raw instanceof ResolvedType)) return null;
        ProgramNode node = raw;
        // Only named variable nodes are resolved through ExpressionNames.findDeclaration; if the
        // result is not a UnaryNode the match fails.
        if (node instanceof VarNode && ((VarNode)node).isNamedVar()) {
            node = ExpressionNames.findDeclaration(((VarNode)node));
        }
        if (!(node instanceof UnaryNode)) return null;
        final UnaryNode unary = (UnaryNode)node;
        if (unary.getSymbol() == Operator.REF) {
            // The inner expression is tried on the operand, e.g. x in &x.
            final Printable printable = inner.matchNode(unary.getOperand(), state);
            if (printable != null) {
                return new TaggedPart(printable, "&");
            }
        }
        return null;
    }

    @Override
    public String describe() {
        return "&(" + inner.describe() + ")";
    }


    /**
     * True only when the inner expression is a VariableRule whose variable equals event; any other
     * inner kind gives false.
     */
    public boolean refersTo(MachineVariable event) {
        if (inner instanceof VariableRule) {
            return ((VariableRule)inner).getVariable().equals(event);
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return this == o ||
            o instanceof NegatedReference &&
            CompareUtils.equal((Object)inner,
                                        (Object)((NegatedReference )o).inner);
    }

    @Override
    public int hashCode() {
        return new HashBuilder(17, 29).append(inner)
                                    .getHash();
    }

    public int compareWith(TransitionMatcher o) {
        final int diff = getClass().getName().compareTo(o.getClass().getName());
        if (diff != 0) {
            return diff;
        }

        // Reached only when the class names agree, so the cast holds and the order falls to the
        // inner expressions.
        final NegatedReference that = (NegatedReference)o;
        @SuppressWarnings({"unchecked"})
        final int diff2 = inner.compareTo(that.inner);
        return diff2;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }

}

// End NegatedReference.java
