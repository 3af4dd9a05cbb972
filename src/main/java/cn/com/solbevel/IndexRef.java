/*
 * Lets a node inside a function be referred to without holding the node itself. Only the node's
 * index and the function's LazyNodeRef are stored, and resolve, get and getPath look the node up
 * by that index on every call, while peek does the same lookup only on an already loaded function.
 * Equality, hashing and ordering use just the index and the function reference, so two refs to the
 * same slot agree even after the function object is replaced.
 */
package cn.com.solbevel;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;

/**
 * Reference to a node of a function by the node's id, through the function's own reference, so the
 * node is found again after the function is reloaded from the cache.
 */
public class IndexRef<T extends ProgramNode> implements Ref<T>, Serializable {

    /**
     * Taken from node.getIndex() at construction, so getNodeById on the reloaded function must
     * accept this same number.
     */
    private final int index;

    private final LazyNodeRef function;


    public IndexRef(T node, LazyNodeRef function) {
        this.index = node.getIndex();
        this.function = function;
    }


    @Override
    public T resolve() {
        return (T) function.getNode().getNodeById(index);
    }


    /**
     * Null when the function is not in memory; never triggers a load.
     */
    @Override
    public T peek() {
        FunDecl fun = function.peekNode();
        return fun == null ? null : (T) fun.getNodeById(index);
    }


    @Override
    public T get() {
        return resolve();
    }


    @Override
    public CompilationUnit getContainer() {
        return function.getContainer();
    }


    @Override
    public SourceFileSet getUnit() {
        return function.getUnit();
    }


    /**
     * The node printed as in instance ids, as the other node references give it.
     */
    @Override
    public String getPath() {
        return IdentifiedSymbol.printNode(resolve());
    }


    @Override
    public int hashCode() {
        // For example, a function hash of 10 and index 3 give 313.
        return 31 * function.hashCode() + index;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparisons with a wrapper go through the wrapper, so both directions agree.
        if (obj instanceof ReferenceWrapper)
            return obj.equals(this);
        return obj instanceof IndexRef && index == ((IndexRef) obj).index && function.equals(((IndexRef) obj).function);
    }


    public int compareNodes(@NotNull Ref<?> obj) {
        if (this == obj)
            return 0;

        int rc;
        // Refs of different classes are ordered by class name first. Only when the names match is
        // obj cast to IndexRef, and then the function order decides before the index does.
        if ((rc = CompareUtils.compare(getClass().getName(), obj.getClass().getName(), 1)) != 0)
            return rc;

        IndexRef other = (IndexRef) obj;

        if ((rc = CompareUtils.compare(this.function, other.function, 1)) != 0)
            return rc;
        return Integer.compare(this.index, other.index);
    }


    @Override
    public int compareTo(Object o) {
        return compareNodes((Ref) o);
    }
}
