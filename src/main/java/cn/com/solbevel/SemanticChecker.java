/*
 * Runs a consistency check on each function declaration it visits: it builds a
 * NodeConsistencyChecker from that FunDecl and sends it over the same node.
 */
package cn.com.solbevel;

/**
 * The verbose mode's check of a loaded unit: each function's tree is checked with
 * NodeConsistencyChecker against the function's own node index.
 */
class SemanticChecker extends DefaultNodeVisitor<Void, Void> {

    @Override
    public Void visit(FunDecl node, Void p) {
        node.accept(new NodeConsistencyChecker(node, node), null);
        return null;
    }
}
