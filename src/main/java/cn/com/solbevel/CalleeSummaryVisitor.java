/*
 * Scans a function body against one descriptor key and records in the shared summaries the
 * reachable types of values assigned to that key. It also tracks whether the key has escaped. An
 * escape is set by any call other than the allowed constructor call, by an unnested field access
 * to the key, or by any variable reference to it. Once escaped, assignments to the key also add a
 * null entry. Because escaped only turns on during traversal, an assignment seen before the first
 * escaping use adds no null.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections4.CollectionUtils;

public class CalleeSummaryVisitor extends DefaultNodeVisitor<ClassDescriptor, Void> {

    private boolean escaped;
    private FunctionDescriptor function;
    private FunctionCall callSite;
    private ConcurrentMap<ClassDescriptor, Set<ConstValue>> summaries;

    public CalleeSummaryVisitor(FunctionDescriptor caller, ConcurrentMap<ClassDescriptor, Set<ConstValue>> summary) {
        this.function = caller;
        this.summaries = summary;
    }

    @Override
    public Void visit(FunDecl fd, ClassDescriptor f) {
        // For a constructor whose owner type has fd's enclosing type among its supertypes, the call
        // in the first statement is allowed without escaping.
        if (this.function.isConstructor()) {
            // if there exists a call to child constructor
            TypeMeta clz = function.getOwner();
            if (clz != null) {
                Set<TypeMeta> exts = clz.getSuperTypes();
                if (exts != null) {
                    boolean found = false;
                    for (TypeMeta other : exts) {
                        if (other.equals(fd.resolveFunMeta().getOwner())) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        callSite = findCallSite(fd);
                    }
                }
            }
        }
        return super.visit(fd, f);
    }

    /**
     * Returns null unless the body exists, is non-empty and starts with a SingleChildBlock; in
     * that case the block's child is the allowed call.
     */
    private FunctionCall findCallSite(FunDecl constructor) {
        FunctionCall caller = null;
        Block fb = constructor.getReturnType();
        if (fb == null) {
            return caller;
        }
        List<Statement> sts = fb.getChildren();
        if (CollectionUtils.isEmpty(sts)) {
            return caller;
        }
        Statement s2 = sts.get(0);
        if (!(s2 instanceof SingleChildBlock)) {
            return caller;
        }
        return ((SingleChildBlock) cn.com.solbevel.util.CompareUtils.cast(s2)).getChild();
    }

    @Override
    public Void visit(FunctionCall fc, ClassDescriptor f) {
        // A null callSite allows no call, so the first call reached sets escaped.
        if (!escaped) {
            if (callSite == null || !callSite.equals(fc)) {
                escaped = true;
            }
        }
        return super.visit(fc, f);
    }

    @Override
    public Void visit(FieldAccessExpr fa, ClassDescriptor f) {
        if (!escaped) {
            ClassDescriptor e = resolveKey(fa, f);
            // Directly nested accesses to the key do not escape here, unlike variable references.
            if (f.equals(e)) {
                if (!ExpressionNames.isDirectlyNested(fa)) {
                    escaped = true;
                }
            }
        }
        return super.visit(fa, f);
    }

    @Override
    public Void visit(VarNode vr, ClassDescriptor f) {
        if (!escaped) {
            ClassDescriptor e = resolveKey(vr, f);
            if (f.equals(e)) {
                escaped = true;
            }
        }
        return super.visit(vr, f);
    }

    @Override
    public Void visit(Assignment as, ClassDescriptor f) {
        Expression lhs = as.getTarget();
        if (lhs != null) {
            ClassDescriptor e = resolveKey(lhs, f);
            // The summary entry is created even when rhs is null, so an assigned key always has
            // one.
            if (f.equals(e)) {
                Set<ConstValue> rhs = as.getValue().getReachableTypes(true);
                Set<ConstValue> cached =
                        ThreadPools.getOrPutIfAbsent(this.summaries, e, Collections.synchronizedSet(new HashSet<>()));
                if (rhs != null) {
                    cached.addAll(rhs);
                }
                // a null entry marks an unknown value
                if (rhs == null || escaped) {
                    cached.add(null);
                }
            }
        }
        super.visit(as, f);

        return null;
    }

    /**
     * Uses the descriptor that CallGraph.methodOf gives. When that is null, a field access matches
     * a FieldWrapper key whose delegate is the accessed field, e.g. a.f with a key wrapping f
     * resolves to the key itself.
     */
    private ClassDescriptor resolveKey(Expression exp, ClassDescriptor f) {
        ClassDescriptor e = CallGraph.methodOf(exp);
        if (e == null) {
            if (exp instanceof FieldAccessExpr && f instanceof FieldWrapper) {
                FieldMeta as = ((FieldAccessExpr) exp).getField();
                if (as.equals(((FieldWrapper) f).getDelegate())) {
                    e = f;
                }
            }
        }
        return e;
    }

}
