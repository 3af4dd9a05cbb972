/*
 * Transforms each chain node by wrapping it in a PathEdge that runs from the node to the stored
 * return element, using the owning analyzer's filter.
 */
package cn.com.solbevel;

/**
 * Puts the return element of a function at the end of each path that leaves it by its return
 * statement.
 */
class ReturnPathWrapper extends NodeTransformer {
    private final FunctionTaintAnalyzer owner;
    private final ListElement returnNode;

    ReturnPathWrapper(FunctionTaintAnalyzer owner, ListElement returnNode) {
        this.owner = owner;
        this.returnNode = returnNode;
    }

    @Override
    public PathChainNode transform(PathChainNode node) {
        return new PathEdge(owner.filter, node, returnNode);
    }
}
