/*
 * Wraps a SignedRule as a taint source node whose equality, hash and ordering depend only on that
 * rule, which getPosition also returns. compareWith orders nodes of different classes by class
 * name and then by position, so for nodes of this class it agrees with equals.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

/**
 * A source node identified by its rule alone; depth is always 0.
 */
class SourceRuleNode implements TypedValueSource, SerializableMarker {

    public final SignedRule node;

    public SourceRuleNode(SignedRule node) {
        this.node = node;
    }

    public SignedRule getNode() {
        return node;
    }

    public TaintNodeKind kind() {
        return TaintNodeKind.SOURCE;
    }

    public int depth() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact same class is required, so subclasses never compare equal here.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SourceRuleNode that = (SourceRuleNode) obj;

        return node.equals(that.node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    public int compareWith(@NotNull TypedValueSource another) {

        if (this == another) {
            return 0;
        }

        int result = CompareUtils.compare(getClass().getName(), another.getClass().getName(), 1);

        if (result != 0)
            return result;

        // The class names matched above, so another is a SourceRuleNode and getPosition returns its
        // rule; no cast is needed.
        result = CompareUtils.compare(getNode(), another.getPosition(), 1);
        if (result != 0)
            return result;

        // When both keys are equal, the nodes hold equal rules and sort together.
        return 0;
    }

    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a TypedValueSource.
        return compareWith((TypedValueSource) o);
    }

    public Rule getPosition() {
        return getNode();
    }
}
