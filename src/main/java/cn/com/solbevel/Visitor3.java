package cn.com.solbevel;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface Visitor3 {
    void visit(VisitTarget state);
}
