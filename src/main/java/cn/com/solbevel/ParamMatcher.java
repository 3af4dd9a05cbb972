/*
 * Binds a rule variable to the analyzed function's parameters. extractText always returns null, so
 * the match inherited from Operation yields no state and the states come from collectParams
 * instead. collectParams reads the function's nested declarations, skips a leading one for
 * functions that are neither static nor top-level, and builds one FlowState per chosen parameter
 * through paramMatch. setTypes supplies the two machine states paramMatch uses; until it is called
 * both are null.
 */
package cn.com.solbevel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Binding matcher which introduces a new variable that is bound to the
 * value of the function parameter passed in.
 */
public class ParamMatcher extends Operation {
    private final VariableRule target;
    /**
     * Machine state the bound state moves to, set by setTypes.
     */
    private MachineState declaredType;
    /**
     * Machine state a bound state starts in, set by setTypes.
     */
    private MachineState valueType;
    /** Index of parameter to use, indexed starting at 0. -1 means all */
    private final int index;

    public ParamMatcher(VariableRule target, int index) {
        this.target = target;
        this.index = index;
        assert index >= -1 : "Invalid index " + index;
    }

    public void setTypes(MachineState valueType, MachineState declaredType) {
        this.valueType = valueType;
        this.declaredType = declaredType;
    }

    @Override
    protected String extractText(Branch branch, MatchState state) {
        return null;
    }

    @Override
    @NotNull
    public PersistentSet<MachineVariable> getCandidates() {
        return target.getCandidates();
    }

    @Override
    public String describe() {
        return target.describe() + " = param(" + (index == -1 ? "?" : index) + ")";
    }


    /**
     * @return FlowStates binding this rule's variable to the matching
     * parameters; empty if there are none
     */
    public FluentList<FlowState> collectParams(FunctionControlFlowAnalyzer machine) {
        final FunctionDescriptor descriptor = machine.getFunction();
        final FunDecl function = machine.getMethod();
        FluentList<FlowState> states = FluentArrayList.empty();
        // For a non-static member the first nested declaration is skipped, so index 0 reads
        // params.get(1).
        final int delta = descriptor.isStaticOrTopLevel() ? 0 : 1;
        final List params = function.getNestedDecls();
        if (index == -1) {
            // All parameters from delta on are prepended, so the list comes out reversed:
            // declarations [this, a, b] give states for b then a.
            for (int i = delta; i < params.size(); i++) {
                states = states.prepend(paramMatch(machine, (VariableDeclaration)params.get(i)));
            }
            return states;
        } else if (index + delta < params.size()) {
            final VariableDeclaration varDecl = (VariableDeclaration)params.get(index + delta);
            return states.prepend(paramMatch(machine, varDecl));
        } else {
            return states;
        }
    }

    private FlowState paramMatch(FunctionControlFlowAnalyzer machine, VariableDeclaration varDecl) {
        // Starts in valueType at the entry block and the declaration's location, with the rule
        // variable mapped to the declaration, then moves to declaredType over a NormalScope of
        // that declaration with a description ending in " = param(i)", or "param(?)" for all.
        FlowState state = new FlowState(machine, valueType, machine.getEntryBlock(), varDecl.getLocation())
            .withFact(target.getVariable(), varDecl);
        final NormalScope scope = new NormalScope(varDecl);
        final String desc = state.describeBinding(target.getVariable(), varDecl) +
            " = param(" + (index == -1 ? "?" : index) + ")";
        return state.moveTo(declaredType, this, varDecl, scope,desc);
    }

    public int compareWith(TransitionMatcher o) {
        final int diff = getClass().getName().compareTo(o.getClass().getName());
        if (diff != 0) {
            return diff;
        }

        final ParamMatcher that = (ParamMatcher)o;
        // Ordering ignores index and types; two ParamMatchers compare only by their targets.
        return target.compareWith(that.target);
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }

}

// End ParamMatcher.java
