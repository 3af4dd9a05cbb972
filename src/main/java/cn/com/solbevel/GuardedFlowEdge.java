/*
 * A chain node that carries one signed set of positive and negative elements. When visited, it
 * appends a pattern node for that set, unless the list's combined type already covers it. Equality
 * and hashing depend only on the runtime class and the signed set; subclasses add their own fields
 * to both.
 */
package cn.com.solbevel;

class GuardedFlowEdge extends PathChainNode implements Visitor {
    public final SignedSet accessPath;

    public GuardedFlowEdge(TaintFunctionAnalyzer owner, PathChainNode edge, SignedSet accessPath) throws ConflictException {
        super(owner, edge);
        this.owner = owner;
        this.accessPath = accessPath;
        // A subclass checks once its own fields, which its equals reads, are set.
        if (getClass() == GuardedFlowEdge.class) checkAcyclic();
    }

    @Override
    public String toString() {
        return "Tx(" + accessPath + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        GuardedFlowEdge edge = (GuardedFlowEdge) obj;
        return accessPath.equals(edge.accessPath);
    }

    @Override
    public int hashCode() {
        return accessPath.hashCode();
    }

    @Override
    public void visit(ElementList fu) {
        if (!isSubsumed(fu)) {
            // The pattern node has no source position, so it uses the unknown location.
            fu.addChecked(owner.context6.tracker.createPatternNode(owner.context6.method, UnknownSourceLocation.INSTANCE, accessPath));
        }
    }

    /**
     * The set is covered when the combined positive and negative sets each contain this set's. For
     * example, combined positive {a, b} and empty negative cover positive {a} with empty negative,
     * so nothing is added.
     */
    private boolean isSubsumed(ElementList fu) {
        SignedSet combinedType = fu.getCombinedType();
        if (combinedType.getNegative().containsAll(accessPath.getNegative()) &&
                combinedType.getPositive().containsAll(accessPath.getPositive())) {
            return true;
        }
        return false;
    }

    final TaintFunctionAnalyzer owner;
}
