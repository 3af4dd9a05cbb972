/*
 * An immutable set backed by a PersistentHashMap that maps each element to itself, so a lookup by
 * an equal object can return the exact instance stored. with builds a new set instead of changing
 * this one, and every Collection mutator throws UnsupportedOperationException. Iteration, toArray
 * and first all read the map's values, which are the stored elements.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrozenSet<E> implements Collection<E> {

    @SuppressWarnings("unchecked")
    public static <T> FrozenSet<T> empty() {
        return (FrozenSet<T>)EMPTY;
    }

    private FrozenSet() {
        this.map = PMap.empty();
    }
    
    private FrozenSet(@NotNull PersistentHashMap<E,E> map) {
        this.map = map;
    }

    @Nullable
    public E get(@NotNull E elem) {
        return map.get(elem);
    }
    
    @NotNull
    public FrozenSet<E> with(E elem) {
        // The existing equal entry is removed before elem is added, so the new set stores elem
        // itself as both key and value.
        return new FrozenSet<>(map.minus(elem).plus(elem, elem));
    }
    
    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> collection) {
        // The map's keys are the stored elements, so this checks the collection against the set's
        // contents.
        return map.keySet().containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public int size() {
        return map.size();
    }

    @NotNull @Override
    public Object[] toArray() {
        return map.values().toArray();
    }

    @NotNull @Override
    public <T> T[] toArray(@NotNull T[] array) {
        return map.values().toArray(array);
    }

    @NotNull @Override
    public Iterator<E> iterator() {
        return map.values().iterator();
    }

    @NotNull
    public E first() {
       return map.firstEntry().getValue();
    }

    @Deprecated
    @Override
    public boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean addAll(@NotNull Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean removeAll(@NotNull Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean retainAll(@NotNull Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * Built once at class initialization by the no-argument constructor, which starts from
     * PMap.empty().
     */
    private static final FrozenSet<?> EMPTY = new FrozenSet<>();


    private final PersistentHashMap<E, E> map;
}
