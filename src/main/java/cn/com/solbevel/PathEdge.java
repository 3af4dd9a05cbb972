/*
 * A chain node wrapping one prebuilt list element. Equality and hashing depend on that element.
 */
package cn.com.solbevel;

/**
 * Adds its path element to the visited list.
 */
public class PathEdge
        extends PathChainNode implements Visitor {

    public PathEdge(TaintFunctionAnalyzer owner, PathChainNode parent, ListElement path) {
        super(owner, parent);
        this.owner = owner;
        this.path = path;
    }


    /**
     * Element passed to addChecked unchanged on every visit.
     */
    public final ListElement path;

    final TaintFunctionAnalyzer owner;

    @Override
    public String toString() {
        return "Path(" + path + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        PathEdge edge = (PathEdge) obj;
        return path.equals(edge.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public void visit(ElementList fu) {
        fu.addChecked(path);
    }
}
