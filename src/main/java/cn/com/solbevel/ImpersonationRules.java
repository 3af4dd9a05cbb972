/*
 * Builds one state machine through RuleBuilderBase hooks: addRules declares the variable c,
 * addInitStages declares four named states, and addPostStages wires transitions between them by
 * name. The state names used in addTransition must therefore match those given to addState.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks the context "c" that $impersonate returns: $undo on c, a branch on c, or c being returned
 * or escaping ends the impersonation; the end of c's scope before that leads to notundone.
 */
public class ImpersonationRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        declareVariable("c");
    }

    @Override
    protected void addInitStages() {
        addState("start", true, false);
        addState("begin", "impersonating/begin");
        addState("undone");
        addState("notundone", false, true, "impersonating/notundone");
    }

    @Override
    protected void addPostStages() {
        List<TransitionMatcher> begin = new ArrayList<>();
        // call is given no first argument here, so any call to $impersonate whose result is
        // assigned to c starts tracking.
        begin.add(assignment(createVariable("c", false, false), call("$impersonate", null)));
        addTransition("start", "begin", begin);
        List<TransitionMatcher> undo = new ArrayList<>();
        // $undo must have c as its first argument; any further arguments are matched by the end
        // marker and not checked.
        undo.add(call("$undo", createVariable("c", false, false)));
        undo.add(createComparison("c", new BoolPattern(), true));
        undo.add(returnPattern("c"));
        undo.add(escapePattern("c"));
        addTransition("begin", "undone", undo);
        List<TransitionMatcher> end = new ArrayList<>();
        end.add(createEndOfScope("c"));
        addTransition("begin", "notundone", end);
    }

    /**
     * A call to name on the given first value (none for any), with any further arguments.
     */
    private FunctionCallRule call(String name, VariableRule first) {
        List<TransitionMatcher> args = new LinkedList<>();
        if (first != null) {
            args.add(first);
        }
        args.add(new UnknownEndMarker());
        return createCall(name, args, true);
    }

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "ImpersonationRules";
    }
}
