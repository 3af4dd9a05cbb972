/*
 * Makes the default list refuse additions and replacements: the checked add, insert and replace
 * methods and both addAll overloads throw. ElementList routes add and set to these methods, so
 * those throw too.
 */
package cn.com.solbevel;

import java.util.Collection;

class ImmutableElementList extends ElementList {

    private static final long serialVersionUID = -2065989442360501003L;

    public ListElement replaceAt(int index, ListElement component) {
        throw new UnsupportedOperationException();
    }

    public boolean addChecked(ListElement component) {
        throw new UnsupportedOperationException();
    }

    public void insertChecked(int index, ListElement component) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException();
    }

    /**
     * Capacity requests are ignored, so SimplePassThrough can trim this list harmlessly.
     */
    public void trimToSize() {

        // DO nothing;
    }

    public void ensureCapacity(int minCapacity) {

        // DO nothing;
    }

    @SuppressWarnings({"MethodOverloadsMethodOfSuperclass"})
    private Object writeReplace() {
        return defaultProxy;
    }
}
