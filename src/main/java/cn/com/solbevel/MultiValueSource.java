/*
 * Pairs a source path with the path aliased to it and keeps the persistent set of alias operations
 * that produce the aliasing, given at construction and returned as is.
 */
package cn.com.solbevel;

/**
 * A location aliased to another under the statements and calls of getItems.
 */
public class MultiValueSource extends AliasedLoc {
    private final PersistentSet<AliasOperation> items;

    public MultiValueSource(AccessPathRef source, AccessPathRef aliased, PersistentSet<AliasOperation> items) {
        super(source, aliased);
        this.items = items;
    }

    public PersistentSet<AliasOperation> getItems() {
        return items;
    }
}
