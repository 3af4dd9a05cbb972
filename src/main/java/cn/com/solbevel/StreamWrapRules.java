/*
 * Tracks a stream resource r, a guard b and a wrapper ws. Nineteen acquire patterns move start to
 * loaded. Wrapping calls, guard assignments to b and reassignments of r loop on loaded, while a
 * $resourceCryptoStreamTrue call taking ws and r moves to wrappedunlinkedloaded. From either
 * loaded state, release calls or returning or escaping r reach released, comparisons on r or b
 * reach ifblock, and r's end of scope reaches end_of_scope. Every builder except addWrappedRules
 * prints its pattern list to standard output.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StreamWrapRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        // Every createVariable in this class names "r", "b" or "ws".
        declareVariable("r");
        declareVariable("b");
        declareVariable("ws");
    }

    @Override
    protected void addPostStages() {
        addStartRules();
        addLoadedSelfRules();
        addWrappedRules();
        addEqualityRules();
        addWrappedEqualityRules();
        addReleaseRules();
        addWrappedReleaseRules();
        addIfBlockRules();
        addWrappedIfBlockRules();
        addEndOfScopeRules();
        addWrappedEndOfScopeRules();
    }

    @Override
    protected void addInitStages() {
        // start alone gets true, false and end_of_scope alone false, true; only loaded and
        // end_of_scope carry label strings.
        addState("start", true, false);
        addState("loaded", "resource/acquired");
        addState("wrappedunlinkedloaded");
        addState("released");
        addState("ifblock");
        addState("end_of_scope", false, true, "resource/leaked");
    }

    /**
     * Fifteen patterns are calls with r first and UnknownEndMarker after. The other four assign a
     * wildcardCheck call to r, each through its own VariableRule, so for $resource1, $resource2,
     * $resource5 and $resourceOpenXml, r is bound by the assignment rather than by an argument.
     */
    private void addStartRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        VariableRule guard1 = createVariable("r", false, false);
        VariableRule guard2 = createVariable("r", false, false);
        VariableRule guard3 = createVariable("r", false, false);
        VariableRule guard4 = createVariable("r", false, false);
        patterns.add(resourceCheck("$resource"));
        patterns.add(resourceCheck("$resourceString"));
        patterns.add(resourceCheck("$resourceIntPtr"));
        patterns.add(resourceCheck("$resourceIFormatProvider"));
        patterns.add(assignment(guard1, wildcardCheck("$resource1")));
        patterns.add(assignment(guard2, wildcardCheck("$resource2")));
        patterns.add(resourceCheck("$resource3"));
        patterns.add(resourceCheck("$resource3String"));
        patterns.add(resourceCheck("$resource4"));
        patterns.add(assignment(guard3, wildcardCheck("$resource5")));
        patterns.add(resourceCheck("$resource6"));
        patterns.add(resourceCheck("$resource7"));
        patterns.add(resourceCheck("$resource8String"));
        patterns.add(resourceCheck("$resource8StringTable"));
        patterns.add(resourceCheck("$resourceAuthenticatedStream"));
        patterns.add(resourceCheck("resourceCryptoStreamTrue"));
        patterns.add(resourceCheck("resourceCryptoStreamFalse"));
        patterns.add(resourceCheck("$resourceCryptoStream"));
        patterns.add(assignment(guard4, wildcardCheck("$resourceOpenXml")));
        addTransition("start", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Puts r first, leaves the remaining arguments to UnknownEndMarker and passes flag true. The
     * acquire calls and the $getResource call use it.
     */
    public FunctionCallRule resourceCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Builds the same list and flag as resourceCheck. The release transitions use this method,
     * while acquisition uses resourceCheck.
     */
    public FunctionCallRule resourceNullCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Holds only UnknownEndMarker and passes false to createCall, so no argument binds r. Every
     * caller wraps it in an assignment to r.
     */
    public FunctionCallRule wildcardCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, false);
    }

    /**
     * r is the sole argument, with no UnknownEndMarker, and flag false. Used for
     * $resourceSynchronizedStream, whose result is assigned back to r.
     */
    public FunctionCallRule unwrappedCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(variable);
        return createCall(name, patterns, false);
    }

    /**
     * Builds two r variables: the first created with true as its second flag, the second left
     * false and marked. UnknownEndMarker follows, and flag true is passed. Eleven wrapping calls
     * in addLoadedSelfRules use this shape.
     */
    public FunctionCallRule streamCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable1 = createVariable("r", true, false);
        patterns.add(variable1);
        VariableRule variable2 = createVariable("r", false, false);
        variable2.mark();
        patterns.add(variable2);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Same two-variable layout as streamCheck, but over guardName and with the second variable
     * unmarked. Both callers pass r, for $resourceCryptoStreamFalse and $resourceCryptoStream.
     */
    public FunctionCallRule pairCheck(String name, String guardName) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable0 = createVariable(guardName, true, false);
        patterns.add(variable0);
        VariableRule variable1 = createVariable(guardName, false, false);
        patterns.add(variable1);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Fifteen patterns loop on loaded: eleven streamCheck calls, r reassigned from $getResource(r)
     * and from $resourceSynchronizedStream(r), and two pairCheck calls. Wrapping or re-fetching
     * the stream therefore keeps tracking in loaded.
     */
    private void addLoadedSelfRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        VariableRule guard1 = createVariable("r", true, false);
        VariableRule guard2 = createVariable("r", true, false);
        patterns.add(streamCheck("$resourceStream"));
        patterns.add(streamCheck("$resourceTextWriter"));
        patterns.add(streamCheck("$resourceSocket"));
        patterns.add(streamCheck("$resource3Stream"));
        patterns.add(streamCheck("$resource3TextReader"));
        patterns.add(streamCheck("$resource3TextWriter"));
        patterns.add(streamCheck("$resource8XmlReader"));
        patterns.add(streamCheck("$resource8Stream"));
        patterns.add(streamCheck("$resource8TextReader"));
        patterns.add(streamCheck("$resource8StringStream"));
        patterns.add(streamCheck("$resource8StringTextReader"));
        patterns.add(assignment(guard1, resourceCheck("$getResource")));
        patterns.add(assignment(guard2, unwrappedCheck("$resourceSynchronizedStream")));
        patterns.add(pairCheck("$resourceCryptoStreamFalse", "r"));
        patterns.add(pairCheck("$resourceCryptoStream", "r"));
        addTransition("loaded", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * A $resourceCryptoStreamTrue call with ws first and r second moves loaded to
     * wrappedunlinkedloaded. The wrapped state then gets its own guard, release, ifblock and
     * end-of-scope transitions. This builder does not print its list.
     */
    private void addWrappedRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> subPatterns = new LinkedList<TransitionMatcher>();
        VariableRule variable1 = createVariable("ws", false, false);
        subPatterns.add(variable1);
        VariableRule variable2 = createVariable("r", false, false);
        subPatterns.add(variable2);
        subPatterns.add(new UnknownEndMarker());
        patterns.add(createCall("$resourceCryptoStreamTrue", subPatterns, true));
        addTransition("loaded", "wrappedunlinkedloaded", patterns);
    }

    /**
     * b = equals(r, BoolPattern(0L)), b = equals(r, BoolPattern()) and b = isnothing(r) keep
     * loaded, each with its own VariableRule for r and for b. The b targets use true as their
     * second flag. A later comparison of b moves loaded to ifblock through addIfBlockRules.
     */
    private void addEqualityRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> variables1 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables2 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables3 = new LinkedList<TransitionMatcher>();
        VariableRule isNothingTarget = createVariable("r", false, false);
        VariableRule equalsTarget1 = createVariable("r", false, false);
        VariableRule equalsTarget2 = createVariable("r", false, false);
        VariableRule guard1 = createVariable("b", true, false);
        VariableRule guard2 = createVariable("b", true, false);
        VariableRule guard3 = createVariable("b", true, false);
        variables1.add(isNothingTarget);
        variables2.add(equalsTarget1);
        variables2.add(new BoolPattern(0L));
        variables3.add(equalsTarget2);
        variables3.add(new BoolPattern());
        FunctionCallRule equals1 = createCall("equals", variables2, false);
        FunctionCallRule equals2 = createCall("equals", variables3, false);
        FunctionCallRule isnothing = createCall("isnothing", variables1, false);
        TransitionMatcher assignment1 = assignment(guard2, equals1);
        TransitionMatcher assignment2 = assignment(guard1, equals2);
        TransitionMatcher assignment3 = assignment(guard3, isnothing);
        patterns.add(assignment1);
        patterns.add(assignment2);
        patterns.add(assignment3);
        addTransition("loaded", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The same three b assignments, looping on wrappedunlinkedloaded.
     */
    private void addWrappedEqualityRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        List<TransitionMatcher> variables1 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables2 = new LinkedList<TransitionMatcher>();
        List<TransitionMatcher> variables3 = new LinkedList<TransitionMatcher>();
        VariableRule isNothingTarget = createVariable("r", false, false);
        VariableRule equalsTarget1 = createVariable("r", false, false);
        VariableRule equalsTarget2 = createVariable("r", false, false);
        VariableRule guard1 = createVariable("b", true, false);
        VariableRule guard2 = createVariable("b", true, false);
        VariableRule guard3 = createVariable("b", true, false);
        variables1.add(isNothingTarget);
        variables2.add(equalsTarget1);
        variables2.add(new BoolPattern(0L));
        variables3.add(equalsTarget2);
        variables3.add(new BoolPattern());
        FunctionCallRule equals1 = createCall("equals", variables2, false);
        FunctionCallRule equals2 = createCall("equals", variables3, false);
        FunctionCallRule isnothing = createCall("isnothing", variables1, false);
        TransitionMatcher assignment1 = assignment(guard2, equals1);
        TransitionMatcher assignment2 = assignment(guard1, equals2);
        TransitionMatcher assignment3 = assignment(guard3, isnothing);
        patterns.add(assignment1);
        patterns.add(assignment2);
        patterns.add(assignment3);
        addTransition("wrappedunlinkedloaded", "wrappedunlinkedloaded", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Thirteen patterns lead from loaded to released: eleven release-style calls on r, r returned,
     * and r escaping. $cryptorelease and $releaseOpenXml appear here but not in the wrapped list.
     */
    private void addReleaseRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        patterns.add(resourceNullCheck("$release"));
        patterns.add(resourceNullCheck("$release1"));
        patterns.add(resourceNullCheck("$release2"));
        patterns.add(resourceNullCheck("$release3"));
        patterns.add(resourceNullCheck("$release4"));
        patterns.add(resourceNullCheck("$release6"));
        patterns.add(resourceNullCheck("$release7"));
        patterns.add(resourceNullCheck("$release8"));
        patterns.add(resourceNullCheck("$disposeAsync"));
        patterns.add(resourceNullCheck("$cryptorelease"));
        patterns.add(returnPattern("r"));
        patterns.add(escapePattern("r"));
        patterns.add(resourceNullCheck("$releaseOpenXml"));
        addTransition("loaded", "released", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Nine release calls on r, plus return and escape, move wrappedunlinkedloaded to released.
     */
    private void addWrappedReleaseRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        patterns.add(resourceNullCheck("$release"));
        patterns.add(resourceNullCheck("$release1"));
        patterns.add(resourceNullCheck("$release2"));
        patterns.add(resourceNullCheck("$release3"));
        patterns.add(resourceNullCheck("$release4"));
        patterns.add(resourceNullCheck("$release6"));
        patterns.add(resourceNullCheck("$release7"));
        patterns.add(resourceNullCheck("$release8"));
        patterns.add(resourceNullCheck("$disposeAsync"));
        patterns.add(returnPattern("r"));
        patterns.add(escapePattern("r"));
        addTransition("wrappedunlinkedloaded", "released", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * Three comparisons move loaded to ifblock: r against BoolPattern() under flag true, b against
     * BoolPattern(true) under true, and b against BoolPattern(false) under false.
     */
    private void addIfBlockRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        patterns.add(createComparison("r", new BoolPattern(), true));
        patterns.add(createComparison("b", new BoolPattern(true), true));
        patterns.add(createComparison("b", new BoolPattern(false), false));
        addTransition("loaded", "ifblock", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The same three comparisons, leaving wrappedunlinkedloaded for ifblock.
     */
    private void addWrappedIfBlockRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        patterns.add(createComparison("r", new BoolPattern(), true));
        patterns.add(createComparison("b", new BoolPattern(true), true));
        patterns.add(createComparison("b", new BoolPattern(false), false));
        addTransition("wrappedunlinkedloaded", "ifblock", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * r reaching its end of scope while loaded moves to end_of_scope, the state labelled
     * resource/leaked.
     */
    private void addEndOfScopeRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        TransitionMatcher escCheck = createEndOfScope("r");
        patterns.add(escCheck);
        addTransition("loaded", "end_of_scope", patterns);
        System.out.println(patterns.toString());
    }

    /**
     * The same end-of-scope step from wrappedunlinkedloaded.
     */
    private void addWrappedEndOfScopeRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        TransitionMatcher escCheck = createEndOfScope("r");
        patterns.add(escCheck);
        addTransition("wrappedunlinkedloaded", "end_of_scope", patterns);
        System.out.println(patterns.toString());
    }

    @Override
    public String getId() {
        return "B08415DA-802A-4CA2-8B64-08FEA7716B19";
    }

}
