/*
 * Walks a program node tree for one BaseExpression and ends the walk at the first match by
 * throwing MatchFoundException, which BaseExpression.match catches. Most visit methods call
 * checkMatch on the node and then let the default visitor continue into its children. Assignments
 * continue only into their target, pair and link nodes continue into their initialize() result,
 * and blocks stop descent. Function calls match without throwing first so that argument bindings
 * can be recorded, then throw or descend.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.List;

class MatchVisitor extends DefaultNodeVisitor<MatchState,Void> implements Serializable {
    private BaseExpression matcher;

    MatchVisitor(BaseExpression matcher) {super();
        this.matcher = matcher;
    }

    /**
     * A null printable means no match and the walk goes on; otherwise the new state records the
     * matcher, the node, the current context and the rendered text, and the throw unwinds every
     * enclosing visit call.
     */
    private void checkMatch(ProgramNode node, MatchState state) {
        logMatching(node, state.getTrace());
        Printable printable = matcher.matchNode(node, state);
        if (printable != null) {
            throw new MatchFoundException(
                state.derive(
                    matcher, node, state.getContext(), printable.render()));
        }
    }

    /**
     * Logs only when BaseExpression.printDescent is set. A binary expression is shown through its
     * initialize() result, wrapped as cond(...); reassigning node affects only this log text.
     */
    private void logMatching(ProgramNode node, FunctionControlFlowAnalyzer debug) {
        if (BaseExpression.printDescent) {
            String prefix = "";
            if (node instanceof BinaryExpr) {
                node = ((BinaryExpr )node).initialize();
                prefix = "cond(";
            }
            String text = prefix + node.getVerboseDump();
            if (node instanceof BinaryExpr) text += ")";
            BaseExpression.logMessage(
                "Matching " + matcher + " against " + text,
                debug);
        }
    }

    @Override
    public Void visit(Binding2 binding, MatchState state) {
        checkMatch((ProgramNode)binding, state);
        return super.visit(binding, state);
    }

    @Override
    public Void visit(Assignment assignment, MatchState state) {
        // The whole assignment is tried first; after that only the target is walked, so this visit
        // does not search the assigned value.
        checkMatch((ProgramNode)assignment, state);

        // Then walk the target node
        return assignment.getTarget().accept(this, state);
    }

    @Override
    public Void visit(TerminalStatement statement, MatchState state) {
        checkMatch((ProgramNode)statement, state);
        return super.visit(statement, state);
    }

    @Override
    public Void visit(FunctionCall call, MatchState state) {
        logMatching((ProgramNode)call, state.getTrace());
        // Unlike checkMatch, a match does not throw at once: nextState is the derived state on a
        // match and the unchanged current state otherwise.
        Printable printable = matcher.matchNode(call, state);
        FlowState nextState;
        if (printable != null) {
            nextState = state.derive(
                matcher, call, state.getContext(), printable.render());
        } else {
            nextState = state.getState();
        }
        // Argument bindings are recorded in both cases, so a call that does not itself match still
        // reports its bound arguments when tracing.
        bindArguments(call, nextState);
        if (printable != null) {
            throw new MatchFoundException(nextState);
        } else {
            return super.visit(call, state);
        }
    }

    /**
     * Returning null without visiting children keeps matching from entering nested blocks.
     */
    @Override
    public Void visit(Block block, MatchState state) {
        // Halt trace
        return null;
    }

    @Override
    public Void visit(ArrayTypeNode node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(IndexedAccess node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(PointerType node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(FieldAccessExpr node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(VarNode node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(LiteralExpression node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(UnaryNode node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(NestedNode node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        return super.visit(node, state);
    }

    @Override
    public Void visit(PairNode node, MatchState state) {
        // Match node
        checkMatch((ProgramNode)node, state);
        // Walks the initialize() result instead of the default children, and returns null itself.
        node.initialize().accept(this, state);
        return null;
    }

    @Override
    public Void visit(Link statement, MatchState state) {
        checkMatch((ProgramNode)statement, state);
        statement.initialize().accept(this, state);
        return null;
    }

    /**
     * Records which events are bound to each argument of the called
     * function, when tracing is active.
     */
    private void bindArguments(final FunctionCall call,
                                                       final FlowState nextState)
    {
        final FunctionControlFlowAnalyzer debug = nextState.getMachine();
        final MethodSetRule rule = nextState.getScopeInfo().getRule();
        // Recording needs tracing on and the rule's isEnabled2 false; an unresolved call also
        // records nothing.
        if (!debug.isTracing() || rule.isEnabled2()) return;
        final FunctionDescriptor function = call.resolveFunction();
        if (function == null) return;
        // Created lazily at the first event found, so calls with no bound arguments allocate
        // nothing.
        ArgumentBinding argBinding = null;
        List list = call.getArguments();
        // Each event mapped to argument i is added under index i; e.g. two events mapped to the
        // second argument are both recorded at index 1.
        for (int i = 0; i < list.size(); ++i) {
            final ResolvedType arg = (ResolvedType)list.get(i);
            for (MachineVariable event : nextState.keysFor(arg)) {
                // Checks that the reverse lookup agrees: every key returned for arg must hold a
                // fact for it.
                assert nextState.hasFact(event, arg) :
                    "False mapping " + event + "->" + arg.getDump() +
                    " in " + this;
                if (argBinding == null) {
                    argBinding = new ArgumentBinding(function, nextState);
                }
                argBinding.addArgValue(i, event);
            }
        }
        if (argBinding != null && argBinding.hasArgValues()) {
            debug.addResult(rule, argBinding);
        }
    }
}

// End MatchVisitor.java
