/*
 * Abstract statement node whose basic block branches two ways: subclasses pick the first successor
 * and getOtherType derives the remaining one.
 */
package cn.com.solbevel;

import java.util.List;

public abstract class BinaryExpr extends Statement {
    public abstract ResolvedType initialize();

    public abstract BasicBlock getFirstType();

    /**
     * With successors [A, B], a first type of A gives B and any other non-null first type gives A.
     * A null first type gives A. Fewer than two successors gives null.
     */
    public BasicBlock getOtherType() {
        List<BasicBlock> succs = getBasicBlock().getSuccs();
        if (succs.size() < 1) {
            assert (false);
            return null;
        }
        BasicBlock left = getFirstType();
        if (left == null) {
            return succs.get(0);
        }
        if (succs.size() < 2) {
            return null;
        }
        return (left.equals(succs.get(0))) ? succs.get(1) : succs.get(0);
    }

    public abstract boolean isSymmetric();

    public BinaryExpr() {
        super();
    }

    public BinaryExpr(LocationInfo pos) {
        super(pos);
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P arg) {
        return v.visit(this, arg);
    }
}
