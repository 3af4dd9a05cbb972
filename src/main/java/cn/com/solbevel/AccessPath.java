/*
 * Builds access paths by recursing from the outer expression down to its innermost receiver. of
 * finds the root at a variable or static field, and append adds one segment per field, dereference
 * or subscript on the way back out. A null from any inner level makes the whole path null, because
 * append passes null through. The two public entry points differ only in the global predicate and
 * in whether a pending list collects subexpressions that are not part of the path.
 */
package cn.com.solbevel;

import java.util.ArrayList;

/**
 * Where an expression reads or writes: a root location and the path of segments from it. A
 * variable is its declaration's location; a static field is a global node when the predicate
 * takes it, else a value parameter; a field of a receiver adds a segment to the receiver's path,
 * a dereference the wildcard and an element access its key.
 */
public final class AccessPath {
    /**
     * The root of the path: a FieldDescriptor, GlobalNode or ValueParameter, as built by of.
     */
    public final Location location;
    /**
     * Segments in order from the root outward; PathSegment.EMPTY for a bare root.
     */
    public final PathSegment[] path;

    private AccessPath(Location location, PathSegment[] path) {
        this.location = location;
        this.path = path;
    }

    /**
     * Returns null when the expression has no access path. Index expressions, and the receiver of
     * a static field, are not part of the path and are queued in pending to be visited.
     */
    public static AccessPath ofExpressionCollecting(Expression expression, ArrayList<ResolvedType> pending) {
        return of(expression, GlobalPredicate.never, pending);
    }

    /**
     * Returns null when the expression has no access path. exemption decides which static fields
     * are rooted at a global node.
     */
    public static AccessPath ofExpressionWith(Expression expression, GlobalPredicate exemption) {
        // pending is null here, so receivers and subscript keys are not collected.
        return of(expression, exemption, null);
    }

    private static AccessPath of(Expression expression, GlobalPredicate exemption, ArrayList<ResolvedType> pending) {
        if (expression instanceof VarNode) {
            VarNode variable = (VarNode) expression;
            // An unresolved variable has no declaration to stand for.
            if (!variable.isResolved()) {
                return null;
            }
            return new AccessPath(new FieldDescriptor(variable.getVarDecl()), PathSegment.EMPTY);
        } else if (expression instanceof FieldAccessExpr) {
            FieldAccessExpr access = (FieldAccessExpr) expression;
            FieldMeta field = access.getField();
            Expression receiver = access.getReceiver();
            // A static field, or an unresolved member with no receiver, is rooted at the field
            // itself; any receiver is left out of the path and only queued in pending.
            if (field.isStatic() || (receiver == null && field instanceof UnknownMember)) {
                if (receiver != null && pending != null) {
                    pending.add(receiver);
                }
                Location root = exemption.test(field) ? new GlobalNode(field) : new ValueParameter(field);
                return new AccessPath(root, PathSegment.EMPTY);
            }
            // An instance field with no receiver has no root.
            if (receiver == null) {
                return null;
            }
            // An unresolved field is known by its name only.
            PathSegment segment = field instanceof UnknownType ? new NameSegment(access.getFieldName()) : new NodeSegment(field);
            // For a.f.g the recursion reaches a first, which gives root a with an empty path, then
            // appends f, then g.
            return append(of(receiver, exemption, pending), segment);
        } else if (expression instanceof PointerType) {
            // A dereference appends WILDCARD to the path of the pointed-to expression, so *p gives
            // p's path plus one wildcard.
            return append(of(((PointerType) expression).getPointedType(), exemption, pending), PathSegment.WILDCARD);
        } else if (expression instanceof IndexedAccess || expression instanceof ArrayTypeNode) {
            // Both IndexedAccess and ArrayTypeNode are read as a BinaryNode: the left side is the
            // base and the right side the key.
            BinaryNode element = (BinaryNode) expression;
            AccessPath base = of(element.getLeft(), exemption, pending);
            ResolvedType key = element.getRight();
            if (pending != null) {
                // The key is queued before base is checked for null, so it is visited even when
                // the element has no path.
                pending.add(key);
            }
            if (base == null) {
                return null;
            }
            // A subscript by a constant is keyed by that value; other keys and array indexes are
            // resolved when the path is read.
            ConstValue value = expression instanceof IndexedAccess ? key.getTypeSet() : null;
            return append(base, value != null ? new NameKeySegment(value) : new IndexSegment(key));
        }
        // Any expression kind not handled above has no access path.
        return null;
    }

    private static AccessPath append(AccessPath base, PathSegment segment) {
        if (base == null) {
            return null;
        }
        // Builds a new AccessPath with the same root; base itself is not modified.
        return new AccessPath(base.location, PathSegment.concat(base.path, new PathSegment[] { segment }));
    }
}
