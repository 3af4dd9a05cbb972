package cn.com.solbevel;

/**
 * A location aliased to another under the statements and calls of getItems.
 */
public class MultiValueSource extends AliasedLoc {
    private final PersistentList2<AliasOperation> items;

    public MultiValueSource(AccessPathRef source, AccessPathRef aliased, PersistentList2<AliasOperation> items) {
        super(source, aliased);
        this.items = items;
    }

    public PersistentList2<AliasOperation> getItems() {
        return items;
    }
}
