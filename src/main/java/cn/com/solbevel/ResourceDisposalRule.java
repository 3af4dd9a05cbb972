/*
 * Defines a resource lifecycle rule over variables r and b. r reaches loaded from start through a
 * $resource1 call taking r, or through an assignment from $resource2 or $resource3. While loaded,
 * assigning b from equals or isnothing calls on r keeps it in loaded. A release call, certain
 * comparisons of r or b, an escape of r or a return of r moves loaded to released. The end of r's
 * scope moves loaded to end_of_scope. Every transition except the load one prints its matchers to
 * standard output.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 资源释放
 *
 */
public class ResourceDisposalRule extends RuleBuilderBase {


    @Override
    protected void addRules() {

        declareVariable("r");

        declareVariable("b");
    }

    @Override
    protected void addPostStages() {

        addLoadTransition();

        addEqualsTransition();

        addReleaseTransition();

        addEndTransition();
    }

    @Override
    protected void addInitStages() {

        this.addState("start", true, false);
        this.addState("loaded", "statedesc.dotnet.key.initialized");
        this.addState("released", "statedesc.dotnet.key.not_zeroed");
        this.addState("end_of_scope", false, true);
    }


    private void addLoadTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createResourceCall("$resource1", "r"));
        // These two differ from $resource1: r is the assignment target rather than the first
        // argument, and the call flag is false.
        elements.add(this.assignment(this.createVariable("r", false, false), createNoArgCall("$resource2")));
        elements.add(this.assignment(this.createVariable("r", false, false), createNoArgCall("$resource3")));

        this.addTransition("start", "loaded", elements);
    }

    private void addEqualsTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        VariableRule kex = this.createVariable("r", false, false);
        VariableRule key = this.createVariable("r", false, false);
        VariableRule arrayKey = this.createVariable("r", false, false);

        List<TransitionMatcher> args = new LinkedList<>();
        args.add(kex);
        // The argument lists are [r, BoolPattern(0L)], [r, BoolPattern()] and, for isnothing, [r];
        // each call's result is assigned to b.
        args.add(new BoolPattern(0L));
        List<TransitionMatcher> args2 = new LinkedList<>();
        args2.add(key);
        args2.add(new BoolPattern());
        List<TransitionMatcher> args3 = new LinkedList<>();
        args3.add(arrayKey);


        elements.add(this.createResourceCallWithArgs("equals", args));
        elements.add(this.createResourceCallWithArgs("equals", args2));
        elements.add(this.createResourceCallWithArgs("isnothing", args3));

        // Source and target are both loaded, so these matches leave the state unchanged.
        this.addTransition("loaded", "loaded", elements);
        System.out.println(elements.toString());
    }

    private void addReleaseTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createResourceCall("$release1", "r"));
        elements.add(createResourceCall("$release2", "r"));
        elements.add(createResourceCall("$disposeAsync", "r"));
        // The comparison flags differ: r against a default BoolPattern and b against true use
        // true, while b against false uses false.
        elements.add(this.createComparison("r", new BoolPattern(), true));
        elements.add(this.createComparison("b", new BoolPattern(true), true));
        elements.add(this.createComparison("b", new BoolPattern(false), false));
        elements.add(this.escapePattern("r"));
        elements.add(this.returnPattern("r"));
        this.addTransition("loaded", "released", elements);
        System.out.println(elements.toString());
    }

    private void addEndTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(this.createEndOfScope("r"));
        this.addTransition("loaded", "end_of_scope", elements);
        System.out.println(elements.toString());
    }

    /**
     * 以资源变量为第一个参数的函数调用（使用返回值）
     *
     * @param funcHash 函数名
     * @param kex 资源变量名
     * @return 函数调用规则
     */
    private FunctionCallRule createResourceCall(String funcHash, String kex) {
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(this.createVariable(kex, false, false));
        args.add(new UnknownEndMarker());
        return this.createCall(funcHash, args, true);
    }
    //资源A.函数(...)
    public AssignmentPattern createResourceCallWithArgs(String funcHash, List<TransitionMatcher> args) {
        // Every call built here has its result bound to b, created with createVariable's first
        // flag set to true.
        return this.assignment(this.createVariable("b", true, false), this.createCall(funcHash, args, false));
    }
    //资源A.函数
    public FunctionCallRule createNoArgCall(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        // The argument list holds only an UnknownEndMarker, so r is not an argument of these
        // calls.
        args.add(new UnknownEndMarker());
        return this.createCall(funcHash, args, false);
    }
    @Override
    public String getId() {
        return "96786900-1582-4EF5-80A2-138D23AB10EE";
    }

}
