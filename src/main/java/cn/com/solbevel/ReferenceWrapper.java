/*
 * Labels a LazyNodeRef or IndexRef, checked only by an assert, with a path string. Resolution,
 * container, unit, hashing and printing are all delegated to that target.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;

public class ReferenceWrapper<T extends ProgramNode> implements Ref {

    private final Ref<T> target;
    private final String label;


    public ReferenceWrapper(Ref<T> target, String label) {
        assert target instanceof LazyNodeRef || target instanceof IndexRef;
        this.target = target;
        this.label = label;
    }


    /**
     * Returns target.get(), which for a LazyNodeRef may deserialize the node.
     */
    public T getTarget() {
        return target.get();
    }

    @Override
    public CompilationUnit getContainer() {
        return target.getContainer();
    }

    @Override
    public SourceFileSet getUnit() {
        return target.getUnit();
    }

    @Override
    public T resolve() {
        return target.resolve();
    }

    @Override
    public T peek() {
        return target.peek();
    }

    @Override
    public String getPath() {
        return label;
    }


    @Override
    public String toString() {
        return target.toString();
    }


    @Override
    public int hashCode() {
        return target.hashCode();
    }


    /**
     * Equality ignores the label and asks the other object whether it equals the target. For
     * example, w1.equals(w2) calls w2.equals(t1), which calls t1.equals(t2), so wrappers of equal
     * targets are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || !obj.equals(target))
            return false;
        return true;
    }


    /**
     * Orders by class name, then by target through CompareUtils; the label takes no part, in line
     * with equals.
     */
    public int compareNodes(@NotNull Ref<?> obj) {
        if (this == obj)
            return 0;

        int rc;
        if ((rc = CompareUtils.compare(getClass().getName(), obj.getClass().getName(), 1)) != 0)
            return rc;

        ReferenceWrapper other = (ReferenceWrapper) obj;

        if ((rc = CompareUtils.compare(this.target, other.target, 1)) != 0)
            return rc;
        return 0;
    }


    @Override
    public int compareTo(Object o) {
        return compareNodes((Ref) o);
    }


    @Override
    public Object get() {
        return getTarget();
    }


}
