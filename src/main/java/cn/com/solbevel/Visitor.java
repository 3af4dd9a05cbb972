/*
 * Returns nothing, so any effect of a step lands on the list passed in.
 */
package cn.com.solbevel;

/**
 * A taint flow node that adds the trace elements of its own step to the elements of a path.
 */
public interface Visitor {

    void visit(ElementList elements);
}
