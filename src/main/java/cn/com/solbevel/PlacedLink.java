/*
 * Binds a taint path's element list to a non-null owner and location, a node kind and a depth.
 * Equality and hashing depend on the global TaintModel: once its roots are computed, both also
 * take the list size into account. When the inherited flag is set, they also compare the linked
 * element, which is the last list item for SINK and otherwise the first.
 */
package cn.com.solbevel;

/**
 * A taint path bound to an owner, a location and a node kind.
 */
public final class PlacedLink extends TaintPath {

    private final FunctionDescriptor owner;
    private final ReceiverRef location;
    private final TaintNodeKind kind;
    private final int depth;

    /**
     * One cache per TaintModel mode, because the mode changes the hash formula. A computed value
     * of 0 is not kept and is recomputed on each call.
     */
    private transient int hashCache = 0;
    private transient int deepHashCache = 0;

    public PlacedLink(FunctionDescriptor owner,
            ReceiverRef location,
            TaintNodeKind kind,
            ElementList list,
            int depth) {
        super(list);
        if (owner == null) {
            throw new NullPointerException();
        }
        if (location == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
        this.location = location;
        this.kind = kind;
        this.depth = depth;
    }

    public int depth() {
        return depth;
    }

    public TaintNodeKind getKind() {
        return kind;
    }

    public ReceiverRef getLocation() {
        return location;
    }

    public FunctionDescriptor getOwner() {
        return owner;
    }

    public TaintNode accept(TaintModel model) {
        return model.findProfileData(this);
    }

    private ListElement getLinkedElement() {
        // SINK links are identified by their final element; every other kind is identified by its
        // first.
        return kind == TaintNodeKind.SINK ? taintSet.last() : taintSet.first();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        PlacedLink that = (PlacedLink) o;

        boolean result = owner.equals(that.owner) &&
                location.equals(that.location) &&
                kind == that.kind &&
                (!flag || getLinkedElement().equals(that.getLinkedElement()));

        // Once roots are computed, equal links must also have lists of the same length.
        if (result && TaintModel.getInstance().isRootsComputed()) {
            result = taintSet.size() == that.taintSet.size();
        }

        return result;
    }

    @Override
    public int hashCode() {
        if (TaintModel.getInstance().isRootsComputed()) {
            return deepHashCache != 0 ? deepHashCache : (deepHashCache = computeHash(true));
        }
        return hashCache != 0 ? hashCache : (hashCache = computeHash(false));
    }

    private int computeHash(boolean includeSize) {

        // Combines the parts as 31·super + 961·owner + 31·location + kind before the optional
        // terms.
        int result = 31 * super.hashCode() + 31 * 31 * owner.hashCode() + 31 * location.hashCode() + kind.hashCode();
        if (flag) {
            result = 31 * result + getLinkedElement().hashCode();
        }
        if (includeSize) {
            // Equality compares sizes in this mode, so the hash includes the size too.
            result = 31 * result + taintSet.size();
        }

        return result;
    }
}
