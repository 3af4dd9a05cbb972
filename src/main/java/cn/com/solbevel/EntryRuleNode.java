/*
 * Holds a rule, the receiver location the rule applies to and a label binding, and acts as an
 * ENTRY taint node at depth 0. Equality and hashing use only the rule and the location. Ordering
 * first separates node classes by name, then compares rule, location and port in that order.
 * getPosition returns the same rule as getNode.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

/**
 * An entry node identified by rule and location; the port is carried along but ignored by equals.
 */
public class EntryRuleNode implements LocatedNode, SerializableMarker {

    private final LoadedRule node;
    private final ReceiverRef location;
    private final LabelBinding port;

    /**
     * Callers must pass a non-null rule and location, because hashCode and equals dereference
     * both.
     */
    EntryRuleNode(LoadedRule node, ReceiverRef location, LabelBinding port) {
        this.node = node;
        this.location = location;
        this.port = port;
    }

    public ReceiverRef getLocation() {
        return location;
    }

    public LoadedRule getNode() {
        return node;
    }

    public LabelBinding getPort() {
        return port;
    }

    public TaintNodeKind kind() {
        return TaintNodeKind.ENTRY;
    }

    public int depth() {
        // An entry node always reports depth 0.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        EntryRuleNode that = (EntryRuleNode) obj;
        // The port is left out here, and hashCode leaves it out as well.
        return location.equals(that.location) && node.equals(that.node);
    }

    @Override
    public int hashCode() {
        // Combines the two fields that equals compares; for example, a rule hash of 2 and a
        // location hash of 5 give 31*2+5 = 67.
        return 31 * node.hashCode() + location.hashCode();
    }

    public int compareWith(@NotNull TaintNode another) {
        if (this == another) {
            return 0;
        }

        // Orders different node types by class name; the cast below runs only when the names
        // match.
        int result = CompareUtils.compare(getClass().getName(), another.getClass().getName(), 1);

        if (result != 0)
            return result;

        EntryRuleNode that = (EntryRuleNode) another;

        // The rule is compared first, so the location only decides between entries that share a
        // rule.
        result = CompareUtils.compare(node, that.node, 1);
        if (result != 0)
            return result;

        result = CompareUtils.compare(location, that.location, 1);
        if (result != 0)
            return result;

        // The port breaks ties, so two equal entries can still compare as non-zero.
        result = CompareUtils.compare(port, that.port, 1);
        if (result != 0)
            return result;

        return 0;
    }

    /**
     * Throws ClassCastException for anything that is not a TaintNode.
     */
    public int compareTo(Object o) {
        return compareWith((TaintNode) o);
    }

    /**
     * Alias for getNode, so callers that ask for a position receive the rule itself.
     */
    public LoadedRule getPosition() {
        return getNode();
    }
}
