/*
 * Merge strategy for persistent sets: the result is the union of the old set with the current one.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;

public class CollectionMergeFunction<T extends Serializable> implements MergeFunction<PersistentSet<T>> {
    public CollectionMergeFunction() {
    }

    @Override
    public PersistentSet<T> merge(PersistentSet<T> old, PersistentSet<T> curr) {
        return old.union((Collection) (curr));
    }
}
