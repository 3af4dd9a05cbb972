/*
 * Abstract base for constraint listeners that keeps a mutable set of terms. addTerm and removeTerm
 * edit that set directly, while onTerm and onConstraint return false unless a subclass overrides
 * them.
 */
package cn.com.solbevel;

import java.util.HashSet;

public abstract class AbstractConstraintSet implements ConstraintListener {
    /**
     * A HashSet, so adding a term equal to one already present leaves the set unchanged.
     */
    public final HashSet<NodePathReference> terms = new HashSet<>();

    public AbstractConstraintSet() {
    }

    @Override
    public boolean onTerm(NodePathReference term) {
        return false;
    }

    @Override
    public boolean onConstraint(SsaVariable encountered) {
        return false;
    }

    @Override
    public void addTerm(NodePathReference term) {
        this.terms.add(term);
    }

    @Override
    public void removeTerm(NodePathReference term) {
        this.terms.remove(term);
    }
}
