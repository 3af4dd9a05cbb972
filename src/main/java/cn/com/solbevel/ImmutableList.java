/*
 * Base for read-only FluentList implementations: add, addAll, clear, remove, set, sort and
 * hasRange throw UnsupportedOperationException, and all of them except sort are final. Derived
 * lists come from the subclass's slice and excludeRange: copy slices [0, size()), head passes [0,
 * tailStart) to excludeRange, tail passes [size() - numFromHead, size()), and removeAtIndex passes
 * [i, i + 1).
 */
package cn.com.solbevel;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;

public abstract class ImmutableList<E>  extends AbstractCollection<E> implements FluentList<E> {
    public final ImmutableList<E> asImmutable() {
        return this;
    }

    @Override
    public E first() {
        return get(0);
    }

    @Override
    public E last() {
        return get(size() - 1);
    }

    @Override
    public FluentList<E> distinct() {
        FluentList<E> result = slice(0, size());
        // Walks indices from the end, so each removal only shifts positions above i and result's
        // indices below i still match the original's. A later duplicate is dropped and the first
        // occurrence is kept. For [a, b, a], i = 2 matches j = 0 and is removed, and i = 1 finds
        // no match, giving [a, b].
        for (int i = size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (Objects.equals(get(j), get(i))) {
                    result = result.removeAtIndex(i);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public FluentList<E> copy() {
        return slice(0, size());
    }

    @Override
    public FluentList<E> head(int tailStart) {
        return excludeRange(0, tailStart);
    }

    @Override
    public FluentList<E> tail(int numFromHead) {
        return excludeRange(size() - numFromHead, size());
    }

    @Override
    public FluentList<E> removeAtIndex(int indexToRemove) {
        return excludeRange(indexToRemove, indexToRemove + 1);
    }

    @Override
    public final boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final E remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasRange(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final E set(int index, E element) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void sort(Comparator<? super E> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object clone()
    {
        // Returns the same instance rather than a copy.
        return this.asImmutable();
    }
}
