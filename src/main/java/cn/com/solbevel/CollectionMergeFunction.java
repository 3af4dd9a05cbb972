package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;

/**
 * Result is the union of old and curr.
 */
public class CollectionMergeFunction<T extends Serializable> implements MergeFunction<AnnotationsImpl<T>> {
    public CollectionMergeFunction() {
    }

    @Override
    public AnnotationsImpl<T> merge(AnnotationsImpl<T> old, AnnotationsImpl<T> curr) {
        return old.union((Collection) (curr));
    }
}
