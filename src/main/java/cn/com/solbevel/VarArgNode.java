/*
 * Root node with no state of its own: every VarArgNode equals every other and all share one fixed
 * hash, so a set holds at most one.
 */
package cn.com.solbevel;

final class VarArgNode extends RootNode {
    final TaintFunctionAnalyzer analyzer;

    VarArgNode(TaintFunctionAnalyzer analyzer) {
        super(analyzer);
        this.analyzer = analyzer;
    }

    @Override
    public String toString() {
        return "VarArg()";
    }

    @Override
    public int hashCode() {
        return 2135465;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VarArgNode;
    }
}
