package cn.com.solbevel;

/**
 * A function that a call resolves to, with the call and the edge of the call graph that join
 * them.
 */
public interface ResolutionTarget {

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
