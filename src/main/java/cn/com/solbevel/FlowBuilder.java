/*
 * Registers the effects of a called function at its call site, choosing where they go from the
 * receiver's kind. Results of the call go into maps on the shared analyzer, and global value paths
 * go into its passthrough list. Other receivers are resolved into concrete paths or source nodes
 * and written through the inherited store. A receiver that cannot be resolved is logged and
 * skipped rather than thrown.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class FlowBuilder extends PropagationContext {
    final FunctionTaintAnalyzer context;

    public FlowBuilder(FunctionTaintAnalyzer analyzer, AliasAnalyzer linker, MergePass tracker) {
        super(analyzer, linker, tracker);
        this.context = analyzer;
    }

    public final <D extends ValueMethodAction> void addWithBuilder(FunctionCall site, FunctionDescriptor fx, ReceiverRef receiver, NodeBuilder<D> def) {
        // For RETURN the built action replaces any earlier sink entry for the same call site;
        // build gets null as its second argument in both of the first two branches.
        if (receiver.kind == ReceiverKind.RETURN) {
            this.context.sinkTaints.put(site, def.build(receiver, null));
        } else if (receiver.kind == ReceiverKind.GLOBALS && receiver.path.first() instanceof ValueElement) {
            ValueMethodAction transfer = def.build(receiver, null);
            // Only a MethodCallNode is kept; any other result is logged by class name and dropped.
            if (transfer instanceof MethodCallNode) {
                this.context.globalPassthroughDefs.add((MethodCallNode) transfer);
            } else {
                ProjectLogger.fine(20371, transfer.getClass().getName());
            }
        } else {
            try {
                // Each resolved pair gives an expression and a prefix path, and the receiver's own
                // path is appended after that prefix before visiting.
                for (Pair<ElementPath, Expression> e : ReceiverKind.resolvePaths(receiver.kind, receiver.path, site, fx)) {
                    visitAllAt(e.getRight(), e.getLeft().append(receiver.path), def);
                }
            } catch (ReceiverException re) {
                ProjectLogger.fine(20372, re, new Object[]{site, receiver});
            }
        }
    }

    protected final <C extends AbstractCleanseRule> void addWithCallback(FunctionCall op, FunctionDescriptor fx, ReceiverRef receiver, CleanseFactory<C> action) {
        // For RETURN, cleanse rules for one call site accumulate: a later rule is merged into the
        // stored one instead of replacing it.
        if (receiver.kind == ReceiverKind.RETURN) {
            AbstractCleanseRule c = action.build(receiver, null);
            AbstractCleanseRule sink = this.context.callResults.get(op);
            if (sink != null) {
                sink.mergeFrom(c);
            } else {
                this.context.callResults.put(op, c);
            }
        } else {
            List<AccessPathRef> cl = this.context.getSourceNodes(receiver, op, fx);
            // A null list means the receiver could not be resolved; it is logged under the same
            // code as a ReceiverException and nothing is assigned.
            if (cl == null) {
                ProjectLogger.fine(20372, new ReceiverException(), new Object[]{op, receiver});
                return;
            }
            for (AccessPathRef cap : cl) {
                UseContext agent = new UseContext(this.context);
                // Each base first gets a fresh use context through the use assigner, then the
                // cleanse built with that same context through the discarding assigner; the same
                // two steps repeat for every callee node's declared base.
                this.store.assign(cap.base, agent, ConstantPropagator.getUseAssigner());
                this.store.assign(cap.base, action.build(cap, agent), VarAssigner.DISCARDING);
                for (TypedBinding ref : this.context.getCalleeNodes(receiver, op)) {
                    UseContext agent2 = new UseContext(this.context);
                    this.store.assign(ref.getDeclaredType().base, agent2, ConstantPropagator.getUseAssigner());
                    this.store.assign(ref.getDeclaredType().base, action.build(ref, agent2), VarAssigner.DISCARDING);
                }
            }
        }
    }
}
