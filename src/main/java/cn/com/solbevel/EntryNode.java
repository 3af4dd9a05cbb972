/*
 * Entry node of the taint graph that pairs a receiver location with its instruction context. It
 * reports kind ENTRY and depth 0, and defines equality and a total ordering over those two fields.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

class EntryNode implements LocatedNode, SerializableMarker {

    public final ReceiverRef location;
    public final InsNode context;

    public EntryNode(ReceiverRef location,
                     InsNode context) {
        this.location = location;
        this.context = context;
    }

    public ReceiverRef getLocation() {
        return location;
    }

    public InsNode getContext() {
        return context;
    }

    public LoadedRule getPosition() {
        return getContext();
    }

    @Override
    public TaintNodeKind kind() {
        return TaintNodeKind.ENTRY;
    }

    @Override
    public int depth() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntryNode that = (EntryNode) o;

        // Equality needs an exact class match and equal location and context; hashCode mixes the
        // same two fields, so equal nodes hash alike.
        if (!location.equals(that.location)) return false;
        return context.equals(that.context);
    }

    @Override
    public int hashCode() {
        int result = location.hashCode();
        result = 31 * result + context.hashCode();
        return result;
    }

    public int compareNode(@NotNull TaintNode o) {
        if (this == o) {
            return 0;
        }

        int i;

        // Nodes of different classes are ordered by class name, so the cast below runs only when
        // the names match. Same-class nodes then compare by context before location, which is the
        // reverse of the order equals checks them.
        if ((i = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1)) != 0) {
            return i;
        }
        EntryNode that = (EntryNode) o;
        if ((i = CompareUtils.compare(context, that.context, 1)) != 0) {
            return i;
        }
        if ((i = CompareUtils.compare(location, that.location, 1)) != 0) {
            return i;
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareNode((TaintNode)o);
    }
}
