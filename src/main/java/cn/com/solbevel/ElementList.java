/*
 * Keeps ListElement items in an ArrayList and lazily computes aggregates over them: the maximum
 * level, the combined SignedSet type, the product of weights, the count of marked items and the
 * hash code. Each aggregate is computed on first request under the list's lock. It stays in a
 * transient field until a mutator calls invalidateCaches. The untyped ArrayList add, set, remove
 * and clone methods are routed to checked versions that cast to ListElement and reject null.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list of {@link ListElement elements} that caches values computed over its items.
 */
public class ElementList extends ArrayList implements Comparable {

    private static final long serialVersionUID = -653502476105686591L;
    /**
     * Returned by getDefault and replaced by setDefault; EmptyListProxy resolves to whatever is
     * stored here when it is read back.
     */
    static ElementList defaultList = new ImmutableElementList();
    /**
     * ImmutableElementList.writeReplace serializes this object in place of the immutable list.
     */
    static Object defaultProxy = new EmptyListProxy();
    /**
     * Sentinels mark an aggregate as not yet computed: -1 for level, flagged count and hash, null
     * for type, and NaN for product. Level and count scans start at 0, so a computed value is
     * never -1.
     */
    private transient volatile int cachedMaxLevel = -1;
    private transient volatile SignedSet cachedType = null;
    private transient volatile float cachedProduct = Float.NaN;
    private transient volatile int cachedFlagged = -1;
    private transient int cachedHash = -1;

    public ElementList() {
    }

    public ElementList(Collection collection) {
        super(collection);
    }

    /**
     * @return the first element in the list.
     * @throws NoSuchElementException if the list is empty.
     */
    public ListElement first() {
        try {
            return (ListElement) get(0);
        } catch (IndexOutOfBoundsException ignore) {
            throw new NoSuchElementException();
        }
    }

    /**
     * @return the last element in the list.
     * @throws NoSuchElementException if the list is empty.
     */
    public ListElement last() {
        try {
            return (ListElement) get(size() - 1);
        } catch (IndexOutOfBoundsException ignore) {
            throw new NoSuchElementException();
        }
    }

    public synchronized int getMaxLevel() {

        // The scan starts from 0, so an empty list, or one whose levels are all negative, yields
        // 0; levels 2, 5, 3 give 5.
        if (cachedMaxLevel == -1) {
            cachedMaxLevel = 0;
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                ListElement element = (ListElement) iterator.next();
                cachedMaxLevel = Math.max(cachedMaxLevel, element.getLevel());
            }
        }

        return cachedMaxLevel;
    }

    public synchronized SignedSet getCombinedType() {

        // Folds each item's type into EMPTY2 with SignedSet.concat in list order; an empty list
        // caches EMPTY2.
        if (cachedType == null) {
            cachedType = SignedSet.EMPTY2;
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                ListElement element = (ListElement) iterator.next();
                cachedType = SignedSet.concat(cachedType, element.getType());
            }
        }

        return cachedType;
    }

    public void applyTo(TagSet tags) {

        ListElement element;
        for (Iterator iterator = iterator(); iterator.hasNext(); ) {
            element = (ListElement) iterator.next();

            element.applyTo(tags);
        }
    }

    public void collectKeys(TagSet tags) {

        ListElement element;
        for (Iterator iterator = iterator(); iterator.hasNext(); ) {
            element = (ListElement) iterator.next();
            // Removes, rather than adds, each element's key from tags; collectLevels does the same
            // with level keys.
            tags.remove(element.getKey());
        }
    }

    public void collectLevels(TagSet tags) {

        ListElement element;
        for (Iterator iterator = iterator(); iterator.hasNext(); ) {
            element = (ListElement) iterator.next();
            tags.remove(element.getLevelKey());
        }
    }

    public synchronized float getProduct() {

        // Starts from 1, so an empty list gives 1 and weights 0.5 and 0.8 give 0.4. A NaN weight
        // leaves the result NaN, which is then recomputed on every call.
        if (Float.isNaN(cachedProduct)) {
            cachedProduct = 1;
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                ListElement element = (ListElement) iterator.next();
                float weight = element.getWeight();
                cachedProduct *= weight;
            }
        }

        return cachedProduct;
    }

    public synchronized int countFlagged() {

        if (cachedFlagged < 0) {
            cachedFlagged = 0;
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                ListElement element = (ListElement) iterator.next();
                if (element.isMarked()) {
                    cachedFlagged++;
                }
            }
        }

        return cachedFlagged;
    }

    private synchronized void invalidateCaches() {

        cachedType = null;
        cachedProduct = Float.NaN;
        cachedMaxLevel = -1;
        cachedHash = -1;
        cachedFlagged = -1;
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // Deserialization leaves transient fields at 0, null and 0.0 rather than their
        // initializers. Those values would pass as a computed level, count and hash, so the
        // sentinels are restored here.
        invalidateCaches();
    }

    @SuppressWarnings("unchecked")
    public synchronized boolean addChecked(ListElement element) {

        if (element == null) {
            throw new NullPointerException();
        }

        // The old type is read before the add because the caches are cleared afterwards. Since the
        // item goes at the end, one concat then gives the new combined type without a rescan.
        SignedSet oldType = getCombinedType();

        boolean result = super.add(element);

        if (result) {
            invalidateCaches();

            // As an item was appended, the combined type only needs the new item's type.
            cachedType = SignedSet.concat(oldType, element.getType());
        }
        return result;
    }

    public void insertChecked(int index, ListElement element) {

        if (element == null) {
            throw new NullPointerException();
        }

        // Caches are cleared before the insert, so a bad index still leaves them invalid; that
        // only costs a recomputation.
        invalidateCaches();
        super.add(index, element);
    }

    public ListElement replaceAt(int index, ListElement element) {

        if (element == null) {
            throw new NullPointerException();
        }

        invalidateCaches();
        return (ListElement) super.set(index, element);
    }

    public ListElement removeAt(int index) {

        invalidateCaches();

        return (ListElement) super.remove(index);
    }

    public boolean remove(Object o) {

        boolean ret = super.remove(o);

        if (ret) {
            invalidateCaches();
        }
        return ret;
    }

    public boolean addAll(int index, Collection c) {

        boolean result = super.addAll(index, c);

        if (result) {
            invalidateCaches();
        }
        return result;
    }

    protected void removeRange(int fromIndex, int toIndex) {

        invalidateCaches();
        super.removeRange(fromIndex, toIndex);
    }

    public void clear() {

        invalidateCaches();
        super.clear();
    }

    public boolean addAll(Collection c) {

        boolean ret = super.addAll(c);

        if (ret) {
            invalidateCaches();
        }
        return ret;
    }

    public boolean removeAll(Collection c) {

        boolean result = super.removeAll(c);
        if (result) {
            invalidateCaches();
        }
        return result;
    }

    public boolean retainAll(Collection c) {

        boolean result = super.retainAll(c);
        if (result) {
            invalidateCaches();
        }
        return result;
    }

    public synchronized int hashCode() {
        // The hash stays as first computed until one of this class's mutators runs; changes inside
        // the elements do not reset it.
        if (cachedHash == -1) {
            cachedHash = super.hashCode();
        }
        return cachedHash;
    }

    public boolean equals(Object o) {
        return super.equals(o);
    }

    public int compareLists(ElementList list) {

        // Size decides first, e.g. sizes 3 and 5 give -2. Equal sizes fall back to compareElement
        // on each pair in order, returning the first nonzero result.
        if (size() != list.size()) {
            return size() - list.size();
        }

        for (int i = 0; i < size(); i++) {
            ListElement e1 = (ListElement) get(i);
            ListElement e2 = (ListElement) list.get(i);
            int result = e1.compareElement(e2);
            if (result != 0)
                return result;
        }

        return 0;
    }

    public ElementList copy() {

        // super.clone yields a copy holding the same elements, so after the copy's caches are
        // cleared its combined type can be carried over unchanged.
        ElementList clone = (ElementList) super.clone();
        clone.invalidateCaches();

        clone.cachedType = this.cachedType;

        return clone;
    }

    public static ElementList getDefault() {
        return defaultList;
    }

    public static void setDefault(ElementList defaultList) {
        ElementList.defaultList = defaultList;
    }

    /**
     * These untyped overrides cast to ListElement, so any other type throws ClassCastException;
     * they get the null checks and cache handling of the checked methods.
     */
    public Object set(int index, Object element) {
        return replaceAt(index, (ListElement) element);
    }

    public int compareTo(Object o) {
        return compareLists((ElementList) o);
    }

    public Object remove(int index) {
        return removeAt(index);
    }

    public Object clone() {
        return copy();
    }

    public void add(int index, Object element) {
        insertChecked(index, (ListElement) element);
    }

    public boolean add(Object element) {
        return addChecked((ListElement) element);
    }
}
