/*
 * Wraps an immutable PersistentSet in a mutable java.util.Set. Every mutator builds a new
 * persistent set with plus, plusAll or minus and swaps the single volatile reference while holding
 * the object's monitor. All mutators share that one lock, so writes run one at a time. Readers and
 * iterators work on whichever snapshot was current when they read the field. getSet hands that
 * snapshot straight to callers who want the persistent API.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Writes are synchronized and replace the volatile reference. Reads take whatever reference is
 * current, without locking.
 */
public class SynchronizedPersistentSet<E> implements Serializable, Set<E>
{
    /**
     * Volatile so that an unsynchronized reader sees the latest reference a synchronized writer
     * stored.
     */
    private volatile PersistentSet<E> set = PersistentSet.empty ();

    /**
     * Returns true only when plus hands back a different reference. A duplicate is recognised by
     * plus returning the same instance.
     */
    @Override
    public synchronized boolean add (E e)
    {
        PersistentSet<E> oldSet = this.set;
        this.set = this.set.plus (e);
        if (oldSet != this.set)
        {
            return true;
        }
        return false;
    }

    /**
     * Change is detected by size, so adding only elements already present returns false.
     */
    @Override
    public synchronized boolean addAll (@NotNull Collection<? extends E> c)
    {
        // For example, with a size of 3 before the call, adding [x, y] where y is already present
        // gives 4, so the method returns true.
        int oldCount = this.set.size ();
        this.set = this.set.plusAll (c);
        if (oldCount != this.set.size ())
        {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void clear ()
    {
        // Only the reference is replaced, so iterators already walking the old snapshot carry on
        // unaffected.
        this.set = PersistentSet.empty ();
    }

    /**
     * Returns the current snapshot; later writes assign a new set to the field rather than
     * altering the one returned here.
     */
    public @NotNull PersistentSet<E> getSet() {
        return this.set;
    }

    /**
     * Each read-only method reads the volatile field once, so every answer comes from a single
     * snapshot.
     */
    @Override
    public boolean contains (Object o)
    {
        return this.set.contains (o);
    }

    @Override
    public boolean containsAll (@NotNull Collection<?> c)
    {
        return this.set.containsAll (c);
    }

    @Override
    public boolean isEmpty ()
    {
        return this.set.isEmpty ();
    }

    @Override
    public @NotNull Iterator<E> iterator ()
    {
        // The iterator walks the snapshot current at this call, and later writes do not show up in
        // it.
        return this.set.iterator ();
    }

    /**
     * A ClassCastException from minus for an element of another type is ignored and counts as no
     * change.
     */
    @Override
    public synchronized boolean remove (Object o)
    {
        PersistentSet<E> oldSet = this.set;
        try
        {
            // The cast to E is erased and checks nothing at runtime, so a ClassCastException can
            // only come from inside minus.
            this.set = this.set.minus ((E) o);
        }
        catch (ClassCastException e)
        {
            // 无需处理
        }
        if (oldSet != this.set)
        {
            return true;
        }
        return false;
    }

    /**
     * The snapshot's iterator cannot remove, so each match is taken out with minus.
     */
    @Override
    public synchronized boolean removeIf (java.util.function.Predicate<? super E> filter)
    {
        PersistentSet<E> oldSet = this.set;
        // Iterating oldSet, the snapshot captured above, lets this.set be reassigned inside the
        // loop without disturbing the iteration.
        for (E e : oldSet)
        {
            if (filter.test (e))
            {
                this.set = this.set.minus (e);
            }
        }
        // Change is detected by reference, as in add and remove.
        return oldSet != this.set;
    }

    @Override
    public synchronized boolean removeAll (@NotNull Collection<?> c)
    {
        PersistentSet<E> oldSet = this.set;
        // Each element is tried on its own, so one of the wrong type is skipped without stopping
        // the rest.
        for (Object o : c)
        {
            try
            {
                this.set = this.set.minus ((E) o);
            }
            catch (ClassCastException e)
            {
                // 无需处理
            }
        }
        if (oldSet != this.set)
        {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the set from the members of c that are already present, and detects change by size.
     * For example, set {a, b} with c = [a] becomes {a} and returns true.
     */
    @Override
    public synchronized boolean retainAll (@NotNull Collection<?> c)
    {
        PersistentSet<E> other = PersistentSet.empty ();
        for (Object o : c)
        {
            try
            {
                E e = (E) o;
                if (this.set.contains (e))
                {
                    other = other.plus (e);
                }
            }
            catch (ClassCastException e)
            {
                // 无需处理
            }
        }
        // Since other holds only members already present, an equal size means nothing was dropped,
        // and the old set is kept.
        if (other.size () != this.set.size ())
        {
            this.set = other;
            return true;
        }
        return false;
    }

    @Override
    public int size ()
    {
        return this.set.size ();
    }

    @Override
    public @NotNull Object[] toArray ()
    {
        // The array reflects the single snapshot read here.
        return this.set.toArray ();
    }

    @Override
    public <T> @NotNull T[] toArray (@NotNull T[] a)
    {
        return this.set.toArray (a);
    }
}
