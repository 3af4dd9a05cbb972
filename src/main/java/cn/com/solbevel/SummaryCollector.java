/*
 * Walks one function body. For each assignment to an interface-declared target, it adds the
 * value's reachable types to the shared summaries under the target's descriptor. A synchronized
 * set is created on first use, and null results add nothing. run visits only the declaration's
 * children; nested assignments are reached through the default visit.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

class SummaryCollector extends DefaultNodeVisitor<Void, Void> {

    private FunDecl context;
    private ConcurrentMap<ClassDescriptor, Set<ConstValue>> summaries;

    final CallGraph graph;

    SummaryCollector(CallGraph common, FunDecl context, ConcurrentMap co) {
        this.graph = common;
        this.context = context;
        this.summaries = co;
    }

    public void run() {
        context.acceptChildren(this, null);
    }

    @Override
    public Void visit(Assignment assignExpr, Void unused) {
        Expression lhs = assignExpr.getTarget();
        if (lhs != null && ExpressionNames.isDeclaredInInterface(lhs)) {
            ClassDescriptor t = CallGraph.methodOf(lhs);
            if (t != null) {
                Set<ConstValue> points2 = assignExpr.getValue().getReachableTypes(true);
                if (points2 != null)
                    ThreadPools.getOrPutIfAbsent(this.summaries, t, Collections.synchronizedSet(new HashSet<>())).addAll(points2);
            }
        }
        super.visit(assignExpr, null);
        return null;
    }

}
