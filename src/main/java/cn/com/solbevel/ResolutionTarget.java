/*
 * Serializable view of one call-resolution result: the call, the resolved function and the
 * call-graph edge, together with a kind, a scope node, an index range, an entry flag and a
 * priority.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * A function that a call resolves to, with the call and the edge of the call graph that join
 * them. Calls keep their targets, so targets are written with their function to the method cache.
 */
public interface ResolutionTarget extends Serializable {

    FunctionCall getContext();

    FunctionDescriptor getMethod();

    String getKind();

    Edge getLink();

    ValueHolderNode getScope();

    int getStartIndex();

    int getEndIndex();

    boolean isEntry();

    IssueType getPriority();
}
