/*
 * Each set holds its elements in an unmodifiable LinkedHashSet copy. Bulk operations copy the
 * elements into a new LinkedHashSet and apply the change. They then pass the result through
 * with(), which hands back the receiver when the members are unchanged. plus and minus test
 * contains first and return the receiver without copying. union, append, concat and difference
 * only forward to plusAll or minusAll.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Immutable set that keeps insertion order. Every change (plus, minus, ...) returns a new instance;
 * a change that changes nothing returns this very instance, so callers detect change by reference.
 * The mutators of Set throw UnsupportedOperationException.
 */
public class PersistentSet<E> extends AbstractSet<E> implements Serializable
{
    /**
     * empty() casts this single instance to any element type, so every empty() and create() call
     * returns the same object.
     */
    private static final PersistentSet<?> EMPTY = new PersistentSet<>();

    private final Set<E> elements;

    public PersistentSet()
    {
        this.elements = Collections.emptySet();
    }

    @SafeVarargs
    public PersistentSet(E... elements)
    {
        this(Arrays.asList(elements));
    }

    public PersistentSet(Collection<? extends E> elements)
    {
        // Copying into a LinkedHashSet collapses duplicates and keeps first-occurrence order: (b,
        // a, b) becomes [b, a].
        this.elements = Collections.unmodifiableSet(new LinkedHashSet<>(elements));
    }

    @SuppressWarnings("unchecked")
    public static <E> PersistentSet<E> empty()
    {
        return (PersistentSet<E>) EMPTY;
    }

    public static <E> PersistentSet<E> create()
    {
        return empty();
    }

    private PersistentSet<E> with(Set<E> changed)
    {
        // Equal size plus containsAll means identical members. For {a, b}, plusAll([a]) gives size
        // 2 containing both, so the receiver itself is returned.
        return changed.size() == this.elements.size() && changed.containsAll(this.elements) ? this : new PersistentSet<>(changed);
    }

    public PersistentSet<E> plus(E e)
    {
        if (this.elements.contains(e))
        {
            return this;
        }
        Set<E> changed = new LinkedHashSet<>(this.elements);
        changed.add(e);
        // The constructor copies changed once more, so the set built here is not shared with the
        // new instance.
        return new PersistentSet<>(changed);
    }

    public PersistentSet<E> plusAll(Iterable<? extends E> other)
    {
        Set<E> changed = new LinkedHashSet<>(this.elements);
        for (E e : other)
        {
            changed.add(e);
        }
        return with(changed);
    }

    public PersistentSet<E> minus(E e)
    {
        if (!this.elements.contains(e))
        {
            return this;
        }
        Set<E> changed = new LinkedHashSet<>(this.elements);
        changed.remove(e);
        return new PersistentSet<>(changed);
    }

    public PersistentSet<E> minusAll(Iterable<? extends E> other)
    {
        Set<E> changed = new LinkedHashSet<>(this.elements);
        for (E e : other)
        {
            changed.remove(e);
        }
        return with(changed);
    }

    public PersistentSet<E> union(Iterable<? extends E> other)
    {
        return plusAll(other);
    }

    public PersistentSet<E> intersect(PersistentSet<?> other)
    {
        Set<E> changed = new LinkedHashSet<>(this.elements);
        // retainAll accepts a Collection of any type, so other's element type need not match E.
        changed.retainAll(other.elements);
        return with(changed);
    }

    public PersistentSet<E> difference(PersistentSet<? extends E> other)
    {
        return minusAll(other);
    }

    public boolean isSubsetOf(PersistentSet<?> other)
    {
        // An empty receiver is a subset of every set, since containsAll of nothing is true.
        return other.elements.containsAll(this.elements);
    }




    public PersistentSet<E> append(E e)
    {
        return plus(e);
    }

    public PersistentSet<E> append(PersistentSet<? extends E> other)
    {
        return plusAll(other);
    }

    public PersistentSet<E> concat(Iterable<? extends E> other)
    {
        return plusAll(other);
    }

    /**
     * The element added first; throws NoSuchElementException when empty.
     */
    public E first()
    {
        return iterator().next();
    }

    /**
     * Orders by size, then element by element in insertion order.
     */
    public int compareWith(PersistentSet<?> other)
    {
        return CompareUtils.compareList(this, other, 1, true);
    }

    @Override
    public boolean contains(Object o)
    {
        return this.elements.contains(o);
    }

    @Override
    public int size()
    {
        return this.elements.size();
    }

    @Override
    public @NotNull Iterator<E> iterator()
    {
        return this.elements.iterator();
    }

}
