/*
 * Callbacks for met constraints and terms, each returning a boolean, plus methods to add or remove
 * terms.
 */
package cn.com.solbevel;

public interface ConstraintListener {
    boolean onConstraint(SsaVariable encountered);

    boolean onTerm(NodePathReference varRef);

    void addTerm(NodePathReference relation);

    void removeTerm(NodePathReference relation);
}
