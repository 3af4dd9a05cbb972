package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks "r" from start to loaded through $resource or $resource1. From loaded it goes to
 * released, or to end_of_scope, which is labelled "resource/db/leaked".
 */
public class DataSourceLoadRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        // Every variableRef in this class names "r" or "b".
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
        addStateWithFlags("start", true, false);
        addStateWithLabel("loaded", "resource/db/acquired");
        addState("released");
        addStateWithFlagsAndLabel("end_of_scope", false, true, "resource/db/leaked");
    }

    private void addStartRules() {
        List<BaseExpression> patterns = new ArrayList<BaseExpression>();
        BaseExpression resourceCheck = this.resourceCheck("$resource");
        patterns.add(resourceCheck);

        BaseExpression resourceCheck1 = this.resourceCheck("$resource1");
        patterns.add(resourceCheck1);
        addTransition("start", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Matches a call to name whose first argument is r, with any further arguments accepted.
     */
    public FunctionCallRule resourceCheck(String name) {
        List<BaseExpression> patterns = new LinkedList<BaseExpression>();
        VariableRule variable = variableRef("r", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return functionCall(name, patterns, true);
    }

    /**
     * The argument list holds only UnknownEndMarker and no reference to r. That differs from the
     * method of the same name in StreamWrapRules.
     */
    public FunctionCallRule resourceNullCheck(String name) {
        List<BaseExpression> patterns = new LinkedList<BaseExpression>();
        VariableRule variable = variableRef("r", false, false);
        patterns.add(new UnknownEndMarker());
        return functionCall(name, patterns, true);
    }

    /**
     * Exactly one listed argument, r, with no UnknownEndMarker and the flag set to false. The
     * release rules use it for the $dataSource calls.
     */
    public FunctionCallRule resourceFetchCheck(String name) {
        List<BaseExpression> patterns = new LinkedList<BaseExpression>();
        VariableRule variable = variableRef("r", false, false);
        patterns.add(variable);
        return functionCall(name, patterns, false);
    }

    /**
     * Stores the call's result in b. addReleaseRules later branches on that value.
     */
    public AssignmentPattern guardWithBoundCheck(String name, List<BaseExpression> patterns) {
        VariableRule variable = variableRef("b", true, false);
        return assignment(variable, functionCall(name, patterns, false));
    }

    /**
     * Takes the variable name as a parameter, unlike the other helpers, which are fixed to r.
     */
    public FunctionCallRule stateCheck(String name, String resource) {
        List<BaseExpression> patterns = new LinkedList<BaseExpression>();
        VariableRule variable = variableRef(resource, false, false);
        patterns.add(variable);
        return functionCall(name, patterns, false);
    }

    /**
     * In loaded, comparisons of r and calls to isclosed or isclosed2 on r, each assigned to b,
     * keep the state unchanged.
     */
    private void addLoadedSelfRules() {
        List<BaseExpression> patterns = new ArrayList<BaseExpression>();
        List<BaseExpression> variables1 = new LinkedList<BaseExpression>();
        List<BaseExpression> variables2 = new LinkedList<BaseExpression>();
        List<BaseExpression> variables3 = new LinkedList<BaseExpression>();
        VariableRule isNothingTarget = variableRef("r", false, false);
        VariableRule equalsTarget1 = variableRef("r", false, false);
        VariableRule equalsTarget2 = variableRef("r", false, false);
        VariableRule guard1 = variableRef("b", false, false);
        VariableRule guard2 = variableRef("b", false, false);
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
        BaseExpression assignment1 = assignment(guard1, resourceCheck("isclosed"));
        patterns.add(assignment1);
        BaseExpression assignment2 = assignment(guard2, resourceCheck("isclosed2"));
        patterns.add(assignment2);
        addTransition("loaded", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Leaving loaded for released is matched by a release call, a $dataSource fetch, an equality
     * branch on r, a branch on b for true or false, or r being returned or escaping.
     */
    private void addReleaseRules() {
        List<BaseExpression> patterns = new ArrayList<BaseExpression>();
        patterns.add(resourceCheck("$release"));
        patterns.add(resourceCheck("$release2"));
        patterns.add(resourceCheck("$disposeAsync"));
        patterns.add(equalityBranch("r", new BoolPattern(), true));
        patterns.add(resourceFetchCheck("$dataSource"));
        patterns.add(resourceFetchCheck("$dataSource1"));
        patterns.add(valueBranch("b", new BoolPattern(true), true));
        patterns.add(valueBranch("b", new BoolPattern(false), false));
        patterns.add(returnPattern("r"));
        patterns.add(escapePattern("r"));
        addTransition("loaded", "released", patterns);
        System.out.println(patterns.toString());
    }

    private void addEndOfScopeRules() {
        List<BaseExpression> patterns = new ArrayList<BaseExpression>();
        BaseExpression escCheck = endOfScopePattern("r");
        patterns.add(escCheck);
        addTransition("loaded", "end_of_scope", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Constant identifier. Each rule class in this package returns a different value.
     */
    @Override
    public String getId() {
        return "AE60FAAF-FA52-4687-85BC-09F31AE28E6D";
    }

}
