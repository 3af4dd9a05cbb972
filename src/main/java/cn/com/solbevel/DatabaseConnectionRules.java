/*
 * Models a database connection con and a command com that uses it. From start, a $new call on con
 * enters newState, and assigning a $getConnectionFromStream result to con enters newConnection. A
 * $resource call on con then reaches newConnection. A $resource1 call taking com and con reaches
 * newCommandNotOpenConnection from newState, or newCommand from newConnection. Guard assignments
 * to b1 and state queries loop in place, release patterns move newConnection or newCommand to
 * released, and con reaching end of scope in either moves to end_of_scope. Each transition builder
 * prints its pattern list to standard output after registering it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DatabaseConnectionRules extends RuleBuilderBase {
    /**
     * Names the $release call shared by addConnectionReleaseRules, addCommandReleaseRules and
     * addReleaseRule. Every other call name is an inline literal, so editing this constant changes
     * exactly those three transitions.
     */
    private static final String releaseMarker = "$release";

    /**
     * Every createVariable in this class names one of these declared variables. A new name used in a
     * pattern should be declared here too.
     */
    @Override
    protected void addRules() {
        declareVariable("con");
        declareVariable("com");
        declareVariable("b1");
        declareVariable("b2");
        declareVariable("b3");
    }

    /**
     * Each builder makes one addTransition call, and several share a source and target.
     * newConnection to newConnection is added by the equality, state and closed-state builders,
     * newConnection to released twice, and newCommand to newCommand twice. Renaming a state means
     * updating every builder that names it.
     */
    @Override
    protected void addPostStages() {
        addNewStateRules();
        addNewConnectionRules();
        addNewStateEqualityRules();
        addNewCommandNotOpenRules();
        addNewConnectionFromResourceRules();
        addCommandNotOpenEqualityRules();
        addCommandNotOpenConnectionRules();
        addConnectionEqualityRules();
        addNewCommandRules();
        addCommandEqualityRules();
        addConnectionReleaseRules();
        addCommandReleaseRules();
        addConnectionStateRules();
        addClosedStateRule();
        addReleaseRule();
        addCommandStateRules();
        addConnectionEndOfScopeRule();
        addCommandEndOfScopeRule();
    }

    /**
     * start alone gets true, false and end_of_scope alone false, true. newState and newConnection
     * share the dbconnection label, newCommand and newCommandNotOpenConnection share the dbcommand
     * label, and released carries none.
     */
    @Override
    protected void addInitStages() {
        addState("start", true, false);
        addState("newState", "resource/dbconnection/acquired");
        addState("newConnection", "resource/dbconnection/acquired");
        addState("newCommand", "resource/dbcommand/acquired");
        addState("newCommandNotOpenConnection", "resource/dbcommand/acquired");
        addState("released");
        addState("end_of_scope", false, true, "resource/db/leaked");
    }

    /**
     * Matches a call to name whose first argument is con, with any further arguments absorbed by
     * UnknownEndMarker. It passes true to createCall, where anyValueCheck passes false.
     */
    public FunctionCallRule connectionCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("con", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Same shape as connectionCheck with com in place of con. Only $getConnection in
     * addCommandStateRules uses it, and its result is assigned to con.
     */
    public FunctionCallRule commandCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("com", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Holds no VariableRule among the arguments, only UnknownEndMarker, and passes false to
     * createCall, so nothing in the call itself binds con or com. addNewConnectionRules binds con
     * through the assignment target instead.
     */
    public FunctionCallRule anyValueCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, false);
    }

    /**
     * ResolvedType order is com first, then con, and only con is marked. Both $resource1 transitions
     * rely on this shape.
     */
    public FunctionCallRule connectionWithCommandCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("con", false, false);
        patterns.add(createVariable("com", true, false));
        variable.mark();
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Puts com first, leaves the rest to UnknownEndMarker and passes flag true. It builds the
     * $resource2 pattern in both release lists, so a $resource2 call on com is one way out to
     * released.
     */
    public FunctionCallRule commandNotOpenCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        patterns.add(createVariable("com", false, false));
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Produces b1 = name(patterns), with b1 created with true as its second flag and the call with
     * false. Each caller passes one of three argument lists that start with con, built fresh in
     * each equality method.
     */
    public AssignmentPattern guardWithConnectionCheck(String name, List<TransitionMatcher> patterns) {
        VariableRule variable = createVariable("b1", true, false);
        return assignment(variable, createCall(name, patterns, false));
    }

    /**
     * A $new call with con first starts tracking in newState. From there, $resource leads to
     * newConnection and $resource1 to newCommandNotOpenConnection.
     */
    private void addNewStateRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression conCheck = connectionCheck("$new");
        patterns.add(conCheck);
        addTransition("start", "newState", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The second way out of start, going straight to newConnection without passing through
     * newState.
     */
    private void addNewConnectionRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        VariableRule variable = createVariable("con", false, false);
        FunctionCallRule rhs = anyValueCheck("$getConnectionFromStream");
        TransitionMatcher assignment = assignment(variable, rhs);
        patterns.add(assignment);
        addTransition("start", "newConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Three guard forms keep newState: b1 = isnothing(con), b1 = equals(con, BoolPattern(0L)) and
     * b1 = equals(con, BoolPattern()). Each list gets its own con VariableRule instead of sharing
     * one. The same three guards are rebuilt for newCommandNotOpenConnection, newConnection and
     * newCommand, and the release lists later compare b1 with true and false.
     */
    private void addNewStateEqualityRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> variables1 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables2 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables3 = new LinkedList<TransitionMatcher>();
        VariableRule isNothingTarget = createVariable("con", false, false);
        VariableRule equalsTarget1 = createVariable("con", false, false);
        VariableRule equalsTarget2 = createVariable("con", false, false);
        variables1.add(isNothingTarget);
        variables2.add(equalsTarget1);
        variables2.add(new BoolPattern(0L));
        variables3.add(equalsTarget2);
        variables3.add(new BoolPattern());
        BaseExpression isnothing = guardWithConnectionCheck("isnothing", variables1);
        BaseExpression equals1 = guardWithConnectionCheck("equals", variables2);
        BaseExpression equals2 = guardWithConnectionCheck("equals", variables3);
        patterns.add(isnothing);
        patterns.add(equals1);
        patterns.add(equals2);
        addTransition("newState", "newState", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Uses connectionWithCommandCheck, as addNewCommandRules does. The same $resource1 call lands
     * here when the source is newState and in newCommand when the source is newConnection, so only
     * the source state tells the two command states apart.
     */
    private void addNewCommandNotOpenRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression conCheck = connectionWithCommandCheck("$resource1");
        patterns.add(conCheck);
        addTransition("newState", "newCommandNotOpenConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * A $resource call on con moves newState to newConnection; addCommandNotOpenConnectionRules
     * gives the same step from newCommandNotOpenConnection.
     */
    private void addNewConnectionFromResourceRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression conCheck = connectionCheck("$resource");
        patterns.add(conCheck);
        addTransition("newState", "newConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The three b1 guards from addNewStateEqualityRules, here looping on
     * newCommandNotOpenConnection.
     */
    private void addCommandNotOpenEqualityRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> variables1 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables2 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables3 = new LinkedList<TransitionMatcher>();
        VariableRule isNothingTarget = createVariable("con", false, false);
        VariableRule equalsTarget1 = createVariable("con", false, false);
        VariableRule equalsTarget2 = createVariable("con", false, false);
        variables1.add(isNothingTarget);
        variables2.add(equalsTarget1);
        variables2.add(new BoolPattern(0L));
        variables3.add(equalsTarget2);
        variables3.add(new BoolPattern());
        BaseExpression isnothing = guardWithConnectionCheck("isnothing", variables1);
        BaseExpression equals1 = guardWithConnectionCheck("equals", variables2);
        BaseExpression equals2 = guardWithConnectionCheck("equals", variables3);
        patterns.add(isnothing);
        patterns.add(equals1);
        patterns.add(equals2);
        addTransition("newCommandNotOpenConnection", "newCommandNotOpenConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * A $resource call on con moves newCommandNotOpenConnection to newConnection, the same step
     * newState takes.
     */
    private void addCommandNotOpenConnectionRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression resourceCheck = connectionCheck("$resource");
        patterns.add(resourceCheck);
        addTransition("newCommandNotOpenConnection", "newConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The same three b1 guards again, looping on newConnection.
     */
    private void addConnectionEqualityRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> variables1 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables2 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables3 = new LinkedList<TransitionMatcher>();
        VariableRule isNothingTarget = createVariable("con", false, false);
        VariableRule equalsTarget1 = createVariable("con", false, false);
        VariableRule equalsTarget2 = createVariable("con", false, false);
        VariableRule guard = createVariable("b1", true, false);
        variables1.add(isNothingTarget);
        variables2.add(equalsTarget1);
        variables2.add(new BoolPattern(0L));
        variables3.add(equalsTarget2);
        variables3.add(new BoolPattern());
        BaseExpression isnothing = guardWithConnectionCheck("isnothing", variables1);
        BaseExpression equals1 = guardWithConnectionCheck("equals", variables2);
        BaseExpression equals2 = guardWithConnectionCheck("equals", variables3);
        patterns.add(isnothing);
        patterns.add(equals1);
        patterns.add(equals2);
        addTransition("newConnection", "newConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * From newConnection, the $resource1 call with com and the marked con reaches newCommand.
     */
    private void addNewCommandRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression conCheck = connectionWithCommandCheck("$resource1");
        patterns.add(conCheck);
        addTransition("newConnection", "newCommand", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The same three b1 guards, still built over con, looping on newCommand.
     */
    private void addCommandEqualityRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> variables1 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables2 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables3 = new LinkedList<TransitionMatcher>();
        VariableRule isNothingTarget = createVariable("con", false, false);
        VariableRule equalsTarget1 = createVariable("con", false, false);
        VariableRule equalsTarget2 = createVariable("con", false, false);
        variables1.add(isNothingTarget);
        variables2.add(equalsTarget1);
        variables2.add(new BoolPattern(0L));
        variables3.add(equalsTarget2);
        variables3.add(new BoolPattern());
        BaseExpression isnothing = guardWithConnectionCheck("isnothing", variables1);
        BaseExpression equals1 = guardWithConnectionCheck("equals", variables2);
        BaseExpression equals2 = guardWithConnectionCheck("equals", variables3);
        patterns.add(isnothing);
        patterns.add(equals1);
        patterns.add(equals2);
        addTransition("newCommand", "newCommand", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Nine patterns lead from newConnection to released: $release, $release3 and $disposeAsync
     * calls on con; a $resource2 call on com; con compared with BoolPattern() under flag true; b1
     * compared with BoolPattern(true) under true and with BoolPattern(false) under false; and con
     * returned or escaping. The b1 comparisons test the variable that the equality
     * self-transitions assign.
     */
    private void addConnectionReleaseRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression resourceCheck = connectionCheck(releaseMarker);
        patterns.add(resourceCheck);
        TransitionMatcher boundPattern1 = createComparison("con", new BoolPattern(), true);
        patterns.add(boundPattern1);
        BaseExpression boundPattern2 = commandNotOpenCheck("$resource2");
        patterns.add(boundPattern2);
        BaseExpression resourceCheck1 = connectionCheck("$release3");
        patterns.add(resourceCheck1);
        BaseExpression resourceCheck2 = connectionCheck("$disposeAsync");
        patterns.add(resourceCheck2);
        // The two b1 comparisons are not mirror images: the true literal pairs with flag true, the
        // false literal with flag false.
        TransitionMatcher conCheck = createComparison("b1", new BoolPattern(true), true);
        patterns.add(conCheck);
        TransitionMatcher conCheck1 = createComparison("b1", new BoolPattern(false), false);
        patterns.add(conCheck1);
        TransitionMatcher rCheck1 = returnPattern("con");
        patterns.add(rCheck1);
        TransitionMatcher rCheck2 = escapePattern("con");
        patterns.add(rCheck2);
        addTransition("newConnection", "released", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The same list as addConnectionReleaseRules apart from one thing: it starts from newCommand.
     * The call patterns still test con.
     */
    private void addCommandReleaseRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression resourceCheck = connectionCheck(releaseMarker);
        patterns.add(resourceCheck);
        TransitionMatcher boundPattern1 = createComparison("con", new BoolPattern(), true);
        patterns.add(boundPattern1);
        BaseExpression boundPattern2 = commandNotOpenCheck("$resource2");
        patterns.add(boundPattern2);
        BaseExpression resourceCheck1 = connectionCheck("$release3");
        patterns.add(resourceCheck1);
        BaseExpression resourceCheck2 = connectionCheck("$disposeAsync");
        patterns.add(resourceCheck2);
        TransitionMatcher conCheck = createComparison("b1", new BoolPattern(true), true);
        patterns.add(conCheck);
        TransitionMatcher conCheck1 = createComparison("b1", new BoolPattern(false), false);
        patterns.add(conCheck1);
        TransitionMatcher rCheck1 = returnPattern("con");
        patterns.add(rCheck1);
        TransitionMatcher rCheck2 = escapePattern("con");
        patterns.add(rCheck2);
        addTransition("newCommand", "released", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * con = $getState(con, ...) keeps newConnection. The assigned con is created with true as its
     * second flag, as b1 is in the guards, while the argument con uses false.
     */
    private void addConnectionStateRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        VariableRule variable1 = createVariable("con", true, false);
        FunctionCallRule conCheck = connectionCheck("$getState");
        TransitionMatcher rule1 = assignment(variable1, conCheck);
        patterns.add(rule1);
        addTransition("newConnection", "newConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Two patterns loop on newCommand: assigning $getConnection(com, ...) to con, and assigning
     * $getState(con, ...) to con. Both targets are created with true as their second flag.
     */
    private void addCommandStateRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        VariableRule variable1 = createVariable("con", true, false);
        VariableRule resource1 = createVariable("con", true, false);
        FunctionCallRule conCheck0 = commandCheck("$getConnection");
        TransitionMatcher rule1 = assignment(variable1, conCheck0);
        patterns.add(rule1);
        FunctionCallRule conCheck = connectionCheck("$getState");
        TransitionMatcher rule2 = assignment(resource1, conCheck);
        patterns.add(rule2);
        addTransition("newCommand", "newCommand", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Comparing con with the Closed field of System.Data.ConnectionState, with third flag false,
     * keeps newConnection rather than leaving it.
     */
    private void addClosedStateRule() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        TransitionMatcher conCheck = createComparison("con", new FieldPattern("System.Data.ConnectionState", "Closed"), false);
        patterns.add(conCheck);
        addTransition("newConnection", "newConnection", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * A second newConnection-to-released transition holding only the $release call on con, which
     * also heads the nine-pattern list.
     */
    private void addReleaseRule() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression resourceCheck = connectionCheck(releaseMarker);
        patterns.add(resourceCheck);
        addTransition("newConnection", "released", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * con reaching its end of scope in newConnection moves to end_of_scope, the state labelled
     * resource/db/leaked.
     */
    private void addConnectionEndOfScopeRule() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        TransitionMatcher resourceCheck = createEndOfScope("con");
        patterns.add(resourceCheck);
        addTransition("newConnection", "end_of_scope", patterns);
        System.out.println(patterns.toString());
    }
    /**
     * The same end-of-scope step from newCommand, also keyed on con.
     */
    private void addCommandEndOfScopeRule() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        TransitionMatcher resourceCheck = createEndOfScope("con");
        patterns.add(resourceCheck);
        addTransition("newCommand", "end_of_scope", patterns);
        System.out.println(patterns.toString());
    }

    @Override
    public String getId() {
        return "9C449B37-AFE7-4F0B-B34B-5EABF433DD2E";
    }

}
