package cn.com.solbevel;

import java.io.Serializable;
import java.util.List;

/**
 * Appends curr after old via concat.
 */
public class ListMergeFunction<T extends Serializable> implements MergeFunction<Lists2<T>> {
    public ListMergeFunction() {
    }

    @Override
    public Lists2<T> merge(Lists2<T> old, Lists2<T> curr) {
        return old.concat((List) curr);
    }
}
