/*
 * Tracks a resource variable r. A $resource call on r moves start to loaded, any of six release
 * patterns moves loaded to released, and r reaching its end of scope while loaded moves to
 * end_of_scope. loaded and end_of_scope carry the extra strings resource/acquired and
 * resource/leaked. Each transition builder prints its pattern list to standard output after
 * registering it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CloseableRules extends RuleBuilderBase {
    @Override
    protected void addInitStages() {
        addState("start", true, false);
        addState("loaded", "resource/acquired");
        addState("released");
        addState("end_of_scope", false, true, "resource/leaked");
    }

    @Override
    protected void addRules() {
        declareVariable("r");
    }

    @Override
    protected void addPostStages() {
        addStartRules();
        addReleaseRules();
        addEndOfScopeRules();
    }

    public FunctionCallRule resourceCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, true);
    }

    /**
     * Same argument list as resourceCheck, r then UnknownEndMarker, but it passes false to
     * createCall. Only the $guavaCloseablesClose pattern uses it, while $releaseAC and $release
     * use resourceCheck.
     */
    public FunctionCallRule resourceFetchCheck(String name) {
        List<TransitionMatcher> patterns = new LinkedList<TransitionMatcher>();
        VariableRule variable = createVariable("r", false, false);
        patterns.add(variable);
        patterns.add(new UnknownEndMarker());
        return createCall(name, patterns, false);
    }

    private void addStartRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        BaseExpression resourceCheck = this.resourceCheck("$resource");
        patterns.add(resourceCheck);
        addTransition("start", "loaded", patterns);
        System.out.println(patterns.toString());
    }

    private void addReleaseRules() {
        List<TransitionMatcher> patterns = new ArrayList<TransitionMatcher>();
        // The six release forms are three calls on r, r compared with BoolPattern() under flag
        // true, r returned and r escaping. All six sit in one list for the single
        // loaded-to-released transition.
        patterns.add(resourceCheck("$releaseAC"));
        patterns.add(resourceCheck("$release"));
        patterns.add(resourceFetchCheck("$guavaCloseablesClose"));
        patterns.add(createComparison("r", new BoolPattern(), true));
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
        return "D758AD0C-29B7-4121-A51D-28EA8136AFCF";
    }
}
