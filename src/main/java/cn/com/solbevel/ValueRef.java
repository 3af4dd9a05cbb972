/*
 * Ref that holds a program node strongly; resolve, peek, get and getValue all return it. The
 * container and unit are read from its enclosing module on each call.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;

public class ValueRef<T extends ProgramNode> implements Ref {

    private final T value;


    public ValueRef(T node) {
        this.value = node;
    }


    public T getValue() {
        return resolve();
    }


    @Override
    public T resolve() {
        return value;
    }


    @Override
    public CompilationUnit getContainer() {
        return value.getEnclosingModule();
    }


    @Override
    public SourceFileSet getUnit() {
        return value.getEnclosingModule().getSourceFileSet();
    }


    @Override
    public int hashCode() {
        return value.hashCode();
    }


    /**
     * Equal only to another ValueRef whose value is equal, which matches hashCode, also taken from
     * the value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ValueRef && this.value.equals(((ValueRef) obj).value))
            return true;
        return false;
    }


    public int compareValues(@NotNull Ref<?> obj) {
        if (this == obj)
            return 0;

        int rc;
        if ((rc = CompareUtils.compare(getClass().getName(), obj.getClass().getName(), 1)) != 0)
            return rc;

        ValueRef other = (ValueRef) obj;

        // Values are ordered by their toString text, so two unequal values that print the same
        // compare as 0.
        if ((rc = CompareUtils.compare(this.value.toString(), other.value.toString(), 1)) != 0)
            return rc;
        return 0;
    }


    @Override
    public T peek() {
        return resolve();
    }


    @Override
    public String getPath() {
        return IdentifiedSymbol.printNode(value);
    }


    @Override
    public int compareTo(Object o) {
        return compareValues((Ref<?>) o);
    }


    @Override
    public Object get() {
        return getValue();
    }


}
