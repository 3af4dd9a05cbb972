/*
 * Template for building one machine: build creates the Machine, hands it to the context, runs the
 * three hooks in order, seals the machine and then gives it the declared variables. The addState,
 * addTransition and declareVariable helpers write to stateMachine, which is null until build
 * creates it, so subclasses call them only from inside the hooks. The create helpers turn names
 * and patterns into the matcher objects that transitions take.
 */
package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the state machine of one control-flow rule. RuleLoader.resolveRules binds a builder to
 * the Controlflow rule (MethodSetRule) of the same id, sets it as context and calls build: the
 * subclass adds its states, variables and transitions. A call pattern named "$x" matches the
 * functions of the rule's MethodDefinition or MethodCallDefinition named "x"; "$any" matches any
 * function.
 */
public abstract class RuleBuilderBase {

    /**
     * Must be set through setContext before build, which dereferences it at once.
     */
    private MethodSetRule context;

    protected Machine stateMachine;

    /**
     * The map keeps insertion order, so the machine gets the variables in declaration order;
     * declaring a name a second time replaces the first variable.
     */
    private final Map<String, MachineVariable> variables = new LinkedHashMap<>();

    public abstract String getId();

    protected abstract void addInitStages();

    protected abstract void addRules();

    protected abstract void addPostStages();

    public void setContext(MethodSetRule context) {
        this.context = context;
    }

    public void build() {
        stateMachine = new Machine(context);
        context.setMachine(stateMachine);
        addInitStages();
        addRules();
        addPostStages();
        stateMachine.seal();
        // Runs after all three hooks, so a variable declared in any hook is included.
        stateMachine.setVariables(variables.values());
    }

    protected void addState(String name) {
        addState(name, false, false, null);
    }

    protected void addState(String name, boolean start, boolean error) {
        addState(name, start, error, null);
    }

    protected void addState(String name, String message) {
        addState(name, false, false, message);
    }

    /**
     * The message names a sign of MethodSetRule's registry, reported when the state is reached.
     */
    protected void addState(String name, boolean start, boolean error, String message) {
        // The flags are combined with OR: a state that is both start and error gets both bits, and
        // a plain state gets 0.
        stateMachine.addState(name, (start ? StateFlags.START_FLAG : 0) | (error ? StateFlags.ERROR_FLAG : 0), message);
    }

    protected void declareVariable(String name) {
        variables.put(name, new MachineVariable(stateMachine, name));
    }

    /**
     * Any one of the patterns moves the machine from one state to the other.
     */
    protected void addTransition(String from, String to, List<? extends TransitionMatcher> patterns) {
        stateMachine.addTransition(from, to, new FluentArrayList<TransitionMatcher>(patterns), context);
    }

    public VariableRule createVariable(String name, boolean boundOnly, boolean unrestricted) {
        // A name that was never declared gives a null variable here, since the map's get returns
        // null.
        return new VariableRule(variables.get(name), boundOnly, unrestricted, false);
    }

    public FunctionCallRule createCall(String name, List<? extends TransitionMatcher> args, boolean instanceCall) {
        // Every argument pattern must be a BaseExpression, or toArray throws ArrayStoreException.
        BaseExpression[] patterns = args.toArray(new BaseExpression[0]);
        // Example: "$open" is looked up in the context as "open", while "$any" gets a null name
        // and null functions with no lookup at all.
        if ("$any".equals(name)) {
            return new FunctionCallRule(null, patterns, instanceCall, null);
        }
        // removeStart strips the sign only when it is there, so a name without it is looked up
        // unchanged.
        return new FunctionCallRule(name, patterns, instanceCall, context.lookup(StringUtils.removeStart(name, "$")));
    }

    public AssignmentPattern assignment(VariableRule target, BaseExpression value) {
        return new AssignmentPattern(target, value);
    }

    /**
     * A branch on the variable compared with the pattern: positive picks the branch where the
     * comparison holds.
     */
    public IfBlockPattern createComparison(String name, BaseExpression pattern, CompareKind kind, boolean positive) {
        return new IfBlockPattern(createVariable(name, false, false), pattern, kind, positive);
    }

    public IfBlockPattern createComparison(String name, BaseExpression pattern, boolean positive) {
        return createComparison(name, pattern, CompareKind.EQUAL, positive);
    }

    public ReturnPattern returnPattern(String name) {
        return new ReturnPattern(createVariable(name, false, false));
    }

    public EscapePattern escapePattern(String name) {
        return new EscapePattern(createVariable(name, false, false));
    }

    /**
     * The end of the function while the variable is still tracked.
     */
    public EndFunctionPattern createEndOfScope(String name) {
        return new EndFunctionPattern(false);
    }

    public EndFunctionPattern createAnyScopeExit() {
        // Passes true, against the false that createEndOfScope passes.
        return new EndFunctionPattern(true);
    }
}
