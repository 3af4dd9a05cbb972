package cn.com.solbevel;

/**
 * Callbacks for constraint traversal plus term bookkeeping. The base set returns false from both
 * callbacks.
 */
public interface ConstraintListener {
    boolean onConstraint(SsaVariable encountered);

    boolean onTerm(TypedReference2 varRef);

    void addTerm(TypedReference2 relation);

    void removeTerm(TypedReference2 relation);
}
