/*
 * A callback that is handed one VisitTarget state at a time.
 */
package cn.com.solbevel;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface TargetVisitor {
    void visit(VisitTarget state);
}
