package cn.com.solbevel;

/**
 * Checks that every indexed node in a subtree is the one the root has registered under that index.
 */
class NodeConsistencyChecker extends DefaultNodeVisitor<Void, Void> {
    private final FunDecl root;
    final ProgramNode node;

    NodeConsistencyChecker(ProgramNode n, FunDecl rt) {
        this.node = n;
        this.root = rt;
    }

    @Override
    protected void accept(ProgramNode child, Void data) {
        // A negative index means unregistered and is not checked, but that node's children still
        // are.
        if (child.getIndex() >= 0 && this.root.getNodeById(child.getIndex()) != child) {
            throw new IllegalStateException();
        } else {
            for(int i = 0; i < child.getChildCount(); ++i) {
                ProgramNode grandChild = child.getChild(i);
                if (grandChild != null) {
                    grandChild.accept(this, null);
                }
            }

        }
    }
}
