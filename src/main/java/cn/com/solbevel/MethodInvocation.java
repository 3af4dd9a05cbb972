/*
 * Keeps the callee name and the resolved binding as fields and the arguments as child nodes, so
 * argument access, count and replacement all go through the child list. getQualifiedName prefers
 * the binding's name and falls back to the plain name while the call is unresolved. A copy keeps
 * name and binding, and the target is cloned under the new parent only when present.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * A method call in the Java-style tree. Its children are the arguments; the target is the object
 * the method is called on, and the binding the method it resolved to.
 */
public class MethodInvocation extends AnnotatedNode {
    private String name;
    private AnnotatedNode target;
    private MethodInfo binding;

    public MethodInvocation() {
    }

    public MethodInvocation(LocationInfo scope) {
        super(scope);
    }

    protected MethodInvocation(MethodInvocation other) {
        super(other);
        // The copy constructor takes name and binding but not target, which cloneNode fills in
        // separately.
        this.name = other.name;
        this.binding = other.binding;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasName() {
        return name != null;
    }

    /** The name the call is looked up by. */
    public String getCalleeName() {
        return name;
    }

    public String getQualifiedName() {
        return binding != null ? binding.getName() : name;
    }

    public AnnotatedNode getTarget() {
        return target;
    }

    public boolean hasBinding() {
        return binding != null;
    }

    public void setBinding(MethodInfo binding) {
        this.binding = binding;
    }

    public MethodInfo getBinding(ClassPool pool) {
        // The stored binding is returned as it is, null until setBinding runs.
        return binding;
    }

    public int getArgumentCount() {
        return countChildren();
    }

    public AnnotatedNode getArgument(int index) {
        return (AnnotatedNode) getChild(index);
    }

    public AnnotatedNode[] getArgumentNodes() {
        List<AnnotatedNode> args = new ArrayList<>();
        // Iterating the node walks its children in order, and each must be an AnnotatedNode or the
        // cast throws ClassCastException.
        for (SyntaxNode child : this) {
            args.add((AnnotatedNode) child);
        }
        return args.toArray(new AnnotatedNode[0]);
    }

    public void addArgument(AnnotatedNode argument) {
        appendChild(argument);
    }

    public void setArgument(AnnotatedNode argument, int index) {
        // index must name an existing argument; the child found there is handed to replaceChild
        // together with the new argument.
        replaceChild(getChild(index), argument);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        MethodInvocation copy = new MethodInvocation(this);
        if (target != null) {
            copy.target = (AnnotatedNode) target.cloneNode(newParent);
        }
        copyFieldsTo(newParent, copy);
        return copy;
    }

    @Override
    protected void cloneChildren(SyntaxNode newParent) {
        cloneAllChildren(newParent);
    }

    @Override
    public <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P arg) {
        return visitor.visit(this, arg);
    }
}
