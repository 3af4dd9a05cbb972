/*
 * Ref that holds a ClassDecl only weakly while keeping its compilation unit strongly, so the
 * container and unit stay available after the class is collected. resolveRef, getReferent,
 * getCurrent, resolve, peek and get all return the referent or null, and nothing reloads it.
 */
package cn.com.solbevel;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;

public class WeakNodeRef implements Ref {

    /**
     * The field is transient, so a Java-deserialized instance has it null; the null checks below
     * cover that case.
     */
    private final transient WeakReference<ClassDecl> weakRef;
    private final CompilationUnit graph;


    public WeakNodeRef(ClassDecl node) {
        this.weakRef = new WeakReference<ClassDecl>(node);
        graph = node.getEnclosingModule();
    }


    @Override
    public CompilationUnit getContainer() {
        return graph;
    }

    @Override
    public SourceFileSet getUnit() {
        return graph.getSourceFileSet();
    }


    public ClassDecl resolveRef() {
        return getReferent();
    }


    public ClassDecl getReferent() {
        return weakRef != null ? weakRef.get() : null;
    }


    public ClassDecl getCurrent() {
        return getReferent();
    }


    @Override
    public String getPath() {
        return IdentifiedSymbol.printNode(getReferent());
    }


    @Override
    public int hashCode() {
        // WeakReference keeps Object's equals and hashCode, and each instance builds its own, so a
        // WeakNodeRef is equal only to itself and hashes by identity. Two refs to the same
        // ClassDecl are therefore not equal.
        return weakRef != null ? weakRef.hashCode() : 0;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || !(obj instanceof WeakNodeRef) || this.weakRef == null || !this.weakRef.equals(((WeakNodeRef) obj).weakRef))
            return false;
        return true;
    }


    public int compareRefs(@NotNull Ref<?> obj) {
        if (this == obj)
            return 0;

        int rc;
        if ((rc = CompareUtils.compare(getClass().getName(), obj.getClass().getName(), 1)) != 0)
            return rc;

        WeakNodeRef other = (WeakNodeRef) obj;

        if ((rc = CompareUtils.compare(this.graph, other.graph, 1)) != 0)
            return rc;
        // Within the same unit, ties break on the identity-based hash, so distinct refs whose
        // hashes collide compare as 0.
        if ((rc = CompareUtils.compare(Integer.valueOf(hashCode()), Integer.valueOf(other.hashCode()), 1)) != 0)
            return rc;
        return 0;
    }


    @Override
    public int compareTo(Object o) {
        return compareRefs((Ref<?>) o);
    }


    @Override
    public Object get() {
        return resolveRef();
    }


    @Override
    public ProgramNode resolve() {
        return getReferent();
    }

    @Override
    public ProgramNode peek() {
        return getCurrent();
    }


}
