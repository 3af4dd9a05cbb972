/*
 * Tracks a lock on object, with b holding the result of $lock. A $lock call on object, plain or
 * assigned to b, moves start to lock. An $unlock call on object or b, comparing object with
 * BoolPattern(), or returning object moves lock to unlock. If object reaches end of scope while in
 * lock, it moves to lockIssue. Each builder prints its pattern list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LockRules extends RuleBuilderBase {
    @Override
    protected void addRules() {
        declareVariable("b");
        declareVariable("object");
    }

    @Override
    protected void addPostStages() {
        addLockStartRules();
        addUnlockRules();
        addLockIssueRules();
    }

    @Override
    protected void addInitStages() {
        addState("start", true, false);
        addState("lock");
        addState("unlock");
        addState("lockIssue", false, true);
    }

    /**
     * object is the sole argument, with no UnknownEndMarker, and false is passed to createCall.
     * lockCheck builds the same shape over b, so $unlock matches on either variable.
     */
    public FunctionCallRule objectCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<>();
        VariableRule variable = createVariable("object", false, false);
        patterns.add(variable);
        return createCall(name, patterns, false);
    }
    public FunctionCallRule lockCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<>();
        VariableRule variable = createVariable("b", false, false);
        patterns.add(variable);
        return createCall(name, patterns, false);
    }


    private void addLockStartRules() {
        List<TransitionMatcher> patterns = new ArrayList<>();
        // Both forms of acquiring: b = $lock(object) and a bare $lock(object).
        patterns.add(assignment(createVariable("b", false, false), objectCheck("$lock")));
        patterns.add(objectCheck("$lock"));
        addTransition("start", "lock", patterns);
        System.out.println(patterns.toString());
    }
    private void addUnlockRules() {
        List<TransitionMatcher> patterns = new ArrayList<>();
        patterns.add(objectCheck("$unlock"));
        patterns.add(createComparison("object", new BoolPattern(), true));
        patterns.add(returnPattern("object"));
        patterns.add(lockCheck("$unlock"));
        addTransition("lock", "unlock", patterns);
        System.out.println(patterns.toString());
    }
    private void addLockIssueRules() {
        List<TransitionMatcher> patterns = new ArrayList<>();
        patterns.add(createEndOfScope("object"));
        addTransition("lock", "lockIssue", patterns);
        System.out.println(patterns.toString());
    }

    @Override
    public String getId() {
        return "D6A44951-857E-4C15-B6D0-79B44C6A39B1";
    }
}
