/*
 * Tracks a data-source resource r and a guard b through start, loaded, released and end_of_scope.
 * A $resource or $resource1 call on r enters loaded, and guard assignments to b over r keep it in
 * loaded. Release calls, fetch calls, comparisons on r or b, and returning or escaping r move it
 * to released. If r reaches end of scope while loaded, it moves to end_of_scope. addPostStages
 * builds these transitions in that order, and each builder prints its pattern list to standard
 * output.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DataSourceLoadRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        // Every createVariable in this class names "r" or "b".
        declareVariable("r");
        declareVariable("b");
    }

    @Override
    protected void addPostStages() {
        addStartRules();
        addLoadedSelfRules();
        addReleaseRules();
        addEndOfScopeRules();
    }

    @Override
    protected void addInitStages() {
        // start alone gets true, false and end_of_scope alone false, true; the two labelled states
        // use the resource/db strings.
        addState("start", true, false);
        addState("loaded", "resource/db/acquired");
        addState("released");
        addState("end_of_scope", false, true, "resource/db/leaked");
    }

    private void addStartRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression resourceCheck = this.resourceCheck("$resource");
        patterns.add(resourceCheck);

        BaseExpression resourceCheck1 = this.resourceCheck("$resource1");
        patterns.add(resourceCheck1);
        addTransition("start", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Puts r first, leaves the remaining arguments to UnknownEndMarker and passes flag true. It
     * builds the acquire calls, three release calls, and the isclosed and isclosed2 calls whose
     * results are assigned to b.
     */
    public FunctionCallRule resourceCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    public FunctionCallRule resourceNullCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Only r is in the argument list, with no UnknownEndMarker after it, and false is passed to
     * createCall; used for $dataSource and $dataSource1.
     */
    public FunctionCallRule resourceFetchCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(variable);
        return createCall(name, patterns, false);
    }

    /**
     * Produces b = name(patterns), creating b with true as its second flag and the call with
     * false; the caller supplies the whole argument list.
     */
    public AssignmentPattern guardWithBoundCheck(String name, List<TransitionMatcher> patterns) {
        VariableRule variable = createVariable("b", true, false);
        return assignment(variable, createCall(name, patterns, false));
    }

    public FunctionCallRule stateCheck(String name, String resource) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable(resource, false, false);
        patterns.add(variable);
        return createCall(name, patterns, false);
    }

    /**
     * Builds three argument lists: [r] for isnothing, and [r, BoolPattern(0L)] and [r,
     * BoolPattern()] for the two equals forms. Each list has its own VariableRule for r, and each
     * call is assigned to b. The isclosed and isclosed2 results are also assigned to b, here
     * created with false, false. All five patterns loop loaded back to loaded.
     */
    private void addLoadedSelfRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> variables1 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables2 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables3 = new LinkedList<TransitionMatcher>();
        VariableRule isNothingTarget = createVariable("r", false, false);
        VariableRule equalsTarget1 = createVariable("r", false, false);
        VariableRule equalsTarget2 = createVariable("r", false, false);
        VariableRule guard1 = createVariable("b", false, false);
        VariableRule guard2 = createVariable("b", false, false);
        variables1.add(isNothingTarget);
        variables2.add(equalsTarget1);
        variables2.add(new BoolPattern(0L));
        variables3.add(equalsTarget2);
        variables3.add(new BoolPattern());
        BaseExpression isnothing = guardWithBoundCheck("isnothing", variables1);
        BaseExpression equals1 = guardWithBoundCheck("equals", variables2);
        BaseExpression equals2 = guardWithBoundCheck("equals", variables3);
        patterns.add(isnothing);
        patterns.add(equals1);
        patterns.add(equals2);
        TransitionMatcher assignment1 = assignment(guard1, resourceCheck("isclosed"));
        patterns.add(assignment1);
        TransitionMatcher assignment2 = assignment(guard2, resourceCheck("isclosed2"));
        patterns.add(assignment2);
        addTransition("loaded", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    private void addReleaseRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        patterns.add(resourceCheck("$release"));
        patterns.add(resourceCheck("$release2"));
        patterns.add(resourceCheck("$disposeAsync"));
        patterns.add(createComparison("r", new BoolPattern(), true));
        patterns.add(resourceFetchCheck("$dataSource"));
        patterns.add(resourceFetchCheck("$dataSource1"));
        // The two b comparisons differ in both literal and flag: BoolPattern(true) goes with true,
        // BoolPattern(false) with false.
        patterns.add(createComparison("b", new BoolPattern(true), true));
        patterns.add(createComparison("b", new BoolPattern(false), false));
        patterns.add(returnPattern("r"));
        patterns.add(escapePattern("r"));
        addTransition("loaded", "released", patterns);
        System.out.println(patterns.toString());
    }

    private void addEndOfScopeRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        TransitionMatcher escCheck = createEndOfScope("r");
        patterns.add(escCheck);
        addTransition("loaded", "end_of_scope", patterns);
        System.out.println(patterns.toString());
    }

    @Override
    public String getId() {
        return "AE60FAAF-FA52-4687-85BC-09F31AE28E6D";
    }

}
