/*
 * Tracks one object o through four states. A $allocate call whose first argument is o moves init
 * to construct, and any of five dispose patterns on o then moves construct to disposeObject. If o
 * reaches its end of scope while still in construct, it moves to nonDisposed instead. The
 * overrides register the variable and the states, and addPostStages builds the three transitions
 * using those same state names.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AllocationRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        declareVariable("o");
    }

    @Override
    protected void addPostStages() {
        addInitRules();
        addDisposeRules();
        addNonDisposedRules();
    }

    @Override
    protected void addInitStages() {
        // init alone is given true, false and nonDisposed alone false, true; construct and
        // disposeObject take neither flag.
        addState("init", true, false);
        addState("construct");
        addState("disposeObject");
        addState("nonDisposed", false, true);
    }

    /**
     * Puts o first and lets UnknownEndMarker take the remaining arguments. $allocate, $dispose and
     * $disposeAsync all go through it, so changing this shape changes both transitions that test
     * calls.
     */
    public FunctionCallRule allocationCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<>();
        VariableRule variable = createVariable("o", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    private void addInitRules() {
        List<TransitionMatcher> patterns = new ArrayList<>();
        BaseExpression allocationCheck = allocationCheck("$allocate");
        patterns.add(allocationCheck);
        addTransition("init", "construct", patterns);
    }

    private void addDisposeRules() {
        List<TransitionMatcher> patterns = new ArrayList<>();
        BaseExpression disposeRule = allocationCheck("$dispose");
        patterns.add(disposeRule);
        BaseExpression asyncRule = allocationCheck("$disposeAsync");
        patterns.add(asyncRule);
        TransitionMatcher boundRule = createComparison("o", new BoolPattern(), true);
        patterns.add(boundRule);
        TransitionMatcher eqRule = returnPattern("o");
        patterns.add(eqRule);
        TransitionMatcher neRule = escapePattern("o");
        patterns.add(neRule);
        addTransition("construct", "disposeObject", patterns);
    }

    private void addNonDisposedRules() {
        List<TransitionMatcher> patterns = new ArrayList<>();
        TransitionMatcher endOfScopeRule = createEndOfScope("o");
        patterns.add(endOfScopeRule);
        addTransition("construct", "nonDisposed", patterns);
    }

    @Override
    public String getId() {
        return "CA559667-F79B-421C-8483-D1C3BDBE47A0";
    }
}
