/*
 * Holds a program node and an optional variable fallback. getNodeOrFallback prefers the fallback
 * when it is set, and casts the chosen value to ResolvedType.
 */
package cn.com.solbevel;

public class NodePair {
    private ProgramNode node;
    private VarNode fallback;

    public NodePair(ProgramNode node, VarNode fallback) {
        this.node = node;
        this.fallback = fallback;
    }

    public ProgramNode getNode() {
        return node;
    }

    public ResolvedType getNodeOrFallback() {
        return (ResolvedType) (fallback != null ? fallback : node);
    }
}
