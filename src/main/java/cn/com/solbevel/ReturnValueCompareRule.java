/*
 * Defines a return-value check rule over a variable v. Assigning v from $readReturn moves start to
 * readReturnValue. From there, comparing v through a CallPattern over the comparands list, or a
 * LESS_THAN comparison with zero, leads to correctCompare, while a plain comparison with ZERO
 * leads to incorrectCompare. From incorrectCompare the same correct comparisons still lead to
 * correctCompare, and any scope exit leads to resource_end_of_scope. For example, a v first
 * compared plainly with ZERO and later with LESS_THAN ends in correctCompare.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 安全函数返回值检查
 *
 */
public class ReturnValueCompareRule extends RuleBuilderBase {

    /**
     * Shared by the comparands list and by the LESS_THAN and plain comparisons, so all of them
     * match the same 0L pattern object.
     */
    private final BoolPattern ZERO = new BoolPattern(0L);

    private final List<BoolPattern> comparands = new ArrayList<>();

    {
        // Runs after both field initializers above because it follows them in the source, so ZERO
        // is already set when it is added.
        this.comparands.add(this.ZERO);
    }

    @Override
    protected void addInitStages() {

        this.addState("start", true, false);
        this.addState("readReturnValue", "valueReturn");
        this.addState("correctCompare");
        this.addState("incorrectCompare", "incorrectCompare");
        this.addState("resource_end_of_scope", false, true);
        // Called after incorrectCompare has been added; it is the only state this class marks this
        // way.
        this.stateMachine.markUntracked("incorrectCompare");
    }

    @Override
    protected void addRules() {

        declareVariable("v");
    }

    @Override
    protected void addPostStages() {

        addReadTransition();

        addCorrectCompareTransition();

        addIncorrectCompareTransition();

        addCorrectFromIncorrectTransition();

        addEndOfScopeTransition();
    }

    private AssignmentPattern createReadCall(String kex, String funcHash) {
        VariableRule v = this.createVariable(kex, false, false);
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(new UnknownEndMarker());
        FunctionCallRule r = this.createCall(funcHash, args, true);
        return this.assignment(v, r);
    }

    private void addReadTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createReadCall("v", "$readReturn"));
        this.addTransition("start", "readReturnValue", elements);
    }

    private void addCorrectCompareTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();

        // Same four matchers as addCorrectFromIncorrectTransition, built separately, so keep both
        // lists in step.
        elements.add(this.createComparison("v", new CallPattern(this.comparands), true));
        elements.add(this.createComparison("v", new CallPattern(this.comparands), false));
        elements.add(this.createComparison("v", this.ZERO, CompareKind.LESS_THAN, true));
        elements.add(this.createComparison("v", this.ZERO, CompareKind.LESS_THAN, false));
        this.addTransition("readReturnValue", "correctCompare", elements);
    }

    private void addIncorrectCompareTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(this.createComparison("v", this.ZERO, true));
        this.addTransition("readReturnValue", "incorrectCompare", elements);
    }

    private void addCorrectFromIncorrectTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(this.createComparison("v", new CallPattern(this.comparands), true));
        elements.add(this.createComparison("v", new CallPattern(this.comparands), false));
        elements.add(this.createComparison("v", this.ZERO, CompareKind.LESS_THAN, true));
        elements.add(this.createComparison("v", this.ZERO, CompareKind.LESS_THAN, false));
        this.addTransition("incorrectCompare", "correctCompare", elements);
    }

    private void addEndOfScopeTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createAnyScopeExit());
        this.addTransition("incorrectCompare", "resource_end_of_scope", elements);
    }

    @Override
    public String getId() {
        return "9EE75C29-2F14-4519-A0A4-0CEC30F4F9DE";
    }

}
