/*
 * A chain root for a generator that yields several sources; its sources are handed to the root
 * node. Visiting it adds nothing to the list, and equality and hashing use only the generator.
 */
package cn.com.solbevel;

class MultiSourceEdge extends RootNode
        implements Visitor {

    public final MultiSourceGenerator source;

    public MultiSourceEdge(TaintFunctionAnalyzer owner, MultiSourceGenerator source) {
        super(owner, source.sources);
        this.owner = owner;
        this.source = source;
    }


    final TaintFunctionAnalyzer owner;

    /**
     * Adds no element; the root only anchors the chain.
     */
    @Override
    public void visit(ElementList fu) {
    }

    @Override
    public String toString() {
        // Shows the generator's procedure name and short location.
        return ("Source (multi): ") +
                source.getProcedure().getReferencedName() +
                "() @ " + source.getProcedure().getLocation().getShortLocation();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MultiSourceEdge edge = (MultiSourceEdge) obj;
        return source.equals(edge.source);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }
}
