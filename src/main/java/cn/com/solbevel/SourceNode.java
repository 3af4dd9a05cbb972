/*
 * Root node wrapping one TaintSource; equality and hashing defer to that source, and toString
 * shows its call's display name, policy and short location.
 */
package cn.com.solbevel;

class SourceNode extends RootNode implements Visitor {
    public final TaintSource source;
    final TaintFunctionAnalyzer analyzer;

    public SourceNode(TaintFunctionAnalyzer analyzer, TaintSource source2) {
        super(analyzer);
        this.analyzer = analyzer;
        this.source = source2;
    }

    /**
     * Visiting leaves the element list unchanged; this node adds no element of its own.
     */
    @Override
    public void visit(ElementList fu) {
    }

    @Override
    public String toString() {
        return "Source:" + this.source.getBlock().getDisplayName() + "(" + this.source.policy + ") @ " + this.source.block.getLocation().getShortLocation();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SourceNode that = (SourceNode) o;
        return this.source.equals(that.source);
    }

    @Override
    public int hashCode() {
        return this.source.hashCode();
    }
}
