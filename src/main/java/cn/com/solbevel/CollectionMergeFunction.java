package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;

/**
 * Result is the union of old and curr.
 */
public class CollectionMergeFunction<T extends Serializable> implements MergeFunction<PersistentList2<T>> {
    public CollectionMergeFunction() {
    }

    @Override
    public PersistentList2<T> merge(PersistentList2<T> old, PersistentList2<T> curr) {
        return old.union((Collection) (curr));
    }
}
