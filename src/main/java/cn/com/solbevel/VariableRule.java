/*
 * Matches one pattern variable against an address-of (REF) operator node, a literal or an
 * expression. On the binding path, which a boundOnly rule always takes, the node is recorded in
 * the MatchState as an assumption for the variable. Related declaration nodes may also be
 * recorded. On the other path, which an unrestricted rule always takes, a node matches only if it
 * was already assumed for the variable. On that path excludeAssignTarget and marked filter out
 * some occurrences first. FunctionCallRule calls isUnbound to decide when to jump ahead.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * Defines a search rule being a single variable. Can have a state.
 */
public class VariableRule extends MatcherBase {
    private final MachineVariable variable;
    private final boolean boundOnly;
    private final boolean unrestricted;
    private final boolean excludeAssignTarget;
    private boolean marked = false;
    /**
     * The repository is taken once at construction. It is used only to look for CheckRule entries
     * on a declaring call.
     */
    private RuleRepository reachable = RuleLoader.getRuleRepository();

    public VariableRule(MachineVariable variable, boolean boundOnly, boolean unrestricted, boolean excludeAssignTarget) {
        this.variable = variable;
        this.boundOnly = boundOnly;
        this.unrestricted = unrestricted;
        this.excludeAssignTarget = excludeAssignTarget;
        // boundOnly and unrestricted select opposite paths, so both may not be set.
        assert !boundOnly || !unrestricted;
    }

    public MachineVariable getVariable() {
        return variable;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.ACCESS;
    }

    @NotNull
    @Override
    public PersistentSet<MachineVariable> getCandidates() {
        return new PersistentSet<>(variable);
    }

    public void mark() {
        marked = true;
    }

    @Override
    public Printable matchNode(ProgramNode ks, MatchState bc) {

        // Operator nodes pass only for REF. Any other node must be an Expression or a
        // LiteralExpression.
        if (ks instanceof OperatorExpression) {
            if (((OperatorExpression) ks).getSymbol() != Operator.REF) {
                return null;
            }
        } else if (!(ks instanceof Expression || ks instanceof LiteralExpression)) {
            return null;
        }

        assert bc != null;

        // The binding path runs for boundOnly rules, and for rules that are not unrestricted when
        // the variable is not yet assumed.
        if (!unrestricted && (boundOnly || isUnbound(bc))) {
            bc.addAssumption(variable, ks);

            // For a named variable, its declaration is also assumed when the declaration is a REF
            // operator. A declaring call is assumed too when the repository holds at least one
            // CheckRule for it, and it is added once however many are found.
            if (ks instanceof VarNode && ((VarNode) ks).isNamedVar()) {
                ResolvedType def = ExpressionNames.findDeclaration((VarNode) ks);

                if (def instanceof OperatorExpression && ((OperatorExpression) def).getSymbol() == Operator.REF) {
                    bc.addAssumption(variable, def);
                }

                if (def instanceof FunctionCall) {
                    FunctionCall call = (FunctionCall) def;

                    for (Object rule : reachable.findRules(call, CheckRule.class)) {
                        if (rule instanceof CheckRule) {
                            bc.addAssumption(variable, call);
                            break;
                        }
                    }
                }
            }

            return new ExprPart(ks);
        } else {
            // Unless mark() was called, a node that is the value side of an assignment is
            // rejected.
            if (excludeAssignTarget && !marked) {
                ProgramNode parent = ks.getParent();
                if (parent instanceof Assignment && ((Assignment) parent).getValue() == ks) {
                    return null;
                }
            }
            // Even after marking, a call argument that isCallResult accepts is rejected.
            if (excludeAssignTarget && isCallResult(ks)) {
                return null;
            }

            // Only nodes recorded during an earlier binding for this variable match here.
            if (bc.hasAssumption(variable, ks)) {
                return new ExprPart(ks);
            }

            return null;
        }
    }

    /**
     * True only for a direct argument of a call, not the call's enclosing node, whose parameter
     * property is an IndexedReceiver, when the resolved function has secondary meta.
     */
    private boolean isCallResult(ProgramNode ks) {

        if (!(ks.getParent() instanceof FunctionCall)) {
            return false;
        }

        FunctionCall ex = (FunctionCall) ks.getParent();

        if (ks == ex.getEnclosingNode()) {
            return false;
        }

        assert ks instanceof Expression : ks;
        ReceiverKind q = ReceiverKind.ofParameterProperty((Expression) ks);

        if (!(q instanceof IndexedReceiver)) {
            return false;
        }

        FunctionDescriptor func = ex.resolveFunction();
        if (func != null && func.hasSecondaryMeta()) {
            return true;
        }

        return false;
    }

    boolean isUnbound(MatchState bc) {
        return !bc.isAssumed(variable);
    }

    @Override
    protected boolean isSameAs(MatcherBase r) {
        VariableRule vr = (VariableRule) r;
        // Compares the three flags and the variable. marked is not part of this comparison.
        return boundOnly == vr.boundOnly && unrestricted == vr.unrestricted && excludeAssignTarget == vr.excludeAssignTarget &&
                variable.equals(vr.variable);
    }

    @Override
    public String describe() {
        return variable.getSymbolName();
    }

    /**
     * Orders by symbol name, then by marked, boundOnly, unrestricted and excludeAssignTarget in
     * turn. For each flag, true sorts first.
     */
    public int compareWith(TransitionMatcher ak) {
        int tmp = getClass().getName().compareTo(ak.getClass().getName());
        if (tmp != 0) {
            return tmp;
        }

        VariableRule vr = (VariableRule) ak;
        tmp = variable.getSymbolName().compareTo(vr.variable.getSymbolName());
        if (tmp != 0) {
            return tmp;
        }
        if (marked != vr.marked) {
            return marked ? -1 : 1;
        }
        if (boundOnly != vr.boundOnly) {
            return boundOnly ? -1 : 1;
        }
        if (unrestricted != vr.unrestricted) {
            return unrestricted ? -1 : 1;
        }
        if (excludeAssignTarget != vr.excludeAssignTarget) {
            return excludeAssignTarget ? -1 : 1;
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }
}
