/*
 * Edge held by an owning provider, with default path, the EMPTY2 signature, priority 0, weight 1
 * and no recursion.
 */
package cn.com.solbevel;

class NullEdge implements WeightedEdge {
    final EntryProvider owner;

    NullEdge(EntryProvider owner) {
        this.owner = owner;
    }

    @Override
    public ElementList getPath() {
        return ElementList.getDefault();
    }

    @Override
    public SignedSet getSignature() {
        return SignedSet.EMPTY2;
    }

    /**
     * getNode returns null, so getTarget yields null for every instance.
     */
    public BaseNode getNode() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public float getWeight() {
        return 1.0F;
    }

    @Override
    public boolean isRecursive() {
        return false;
    }

    @Override
    public LoadedRule getTarget() {
        return getNode();
    }
}
