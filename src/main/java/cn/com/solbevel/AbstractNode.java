/*
 * Base for symbols that hold their declaration node through a weak reference, together with that
 * node's source location and an owning class. The location is copied when the symbol is built, so
 * it stays available after the node itself is collected.
 */
package cn.com.solbevel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class AbstractNode<T extends MemberNode> {

    protected Reference<T> weakRef;

    protected ClassSymbol owner;

    protected SourceLocation metadata;

    AbstractNode(T pt) {
        this(pt, null);
    }

    AbstractNode(T pt, ClassSymbol owner) {
        if (pt != null) {
            this.weakRef = new WeakReference<>(pt);
            this.metadata = pt.getSourceInfo();
        }
        setOwner(owner);
    }

    public T getReferent() {
        // Null when no node was given or when the node has since been garbage collected.
        return (this.weakRef == null) ? null : this.weakRef.get();
    }

    public SourceLocation getMetadata() {
        return this.metadata;
    }

    public void setOwner(ClassSymbol owner) {
        this.owner = owner;
    }

    public ClassSymbol getOwner() {
        return this.owner;
    }
}
