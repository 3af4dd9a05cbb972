/*
 * Merge strategy for fluent array lists: the result is the old list concatenated with the current
 * one.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.List;

public class ListMergeFunction<T extends Serializable> implements MergeFunction<FluentArrayList<T>> {
    public ListMergeFunction() {
    }

    @Override
    public FluentArrayList<T> merge(FluentArrayList<T> old, FluentArrayList<T> curr) {
        return old.concat((List) curr);
    }
}
