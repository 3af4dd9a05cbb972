/*
 * Defines a null-return rule over variables p and b as states and transitions. p enters allocated
 * when it is assigned the result of any of five calls. From allocated, a direct comparison of p
 * leads to checked; assigning b from isNullOrEmpty(p) or isnothing(p) leads to null_check; and a
 * $any call on p or a dereference of p leads to used. From null_check, comparing b with true or
 * false leads to checked, while using p leads to used. Each transition prints its matcher list
 * when added.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 空指针异常，返回值未检测
 *
 */
public class NullCheckRule extends RuleBuilderBase {

    @Override
    protected void addRules() {

        declareVariable("p");

        declareVariable("b");
    }

    @Override
    protected void addPostStages() {

        addAllocateTransitions();

        addCheckedTransition();

        addNullCheckTransition();

        addNullCheckedTransition();

        addUsedFromNullCheckTransition();

        addUsedFromAllocatedTransition();
    }

    @Override
    protected void addInitStages() {

        this.addState("start", true, false);
        this.addState("allocated", "nullreturn/mayReturnNull");
        this.addState("checked");
        this.addState("null_check");
        this.addState("used", false, true, "nullreturn/used");
    }

    public FunctionCallRule createCheckedCall(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(this.createVariable("p", false, false));
        args.add(new UnknownEndMarker());
        return this.createCall(funcHash, args, true);
    }


    /**
     * Overloads the base three-argument createCall: the argument list holds only an
     * UnknownEndMarker and the flag is false, so in addAllocateTransitions p appears only on the
     * left of the assignment.
     */
    public FunctionCallRule createCall(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(new UnknownEndMarker());
        return this.createCall(funcHash, args, false);
    }

    private void addAllocateTransitions() {
        List<TransitionMatcher> elements = new ArrayList<>();
        // A separate VariableRule is made for each of the five assignments, even though all of
        // them bind p.
        VariableRule kex = this.createVariable("p", false, false);
        VariableRule key = this.createVariable("p", false, false);
        VariableRule arrayKey = this.createVariable("p", false, false);
        VariableRule cxAttr = this.createVariable("p", false, false);
        VariableRule attr = this.createVariable("p", false, false);

        elements.add(this.assignment(kex, createCall("$get")));
        elements.add(this.assignment(key, createCall("$get1")));
        elements.add(this.assignment(arrayKey, createCall("$get2")));
        elements.add(this.assignment(cxAttr, createCall("$get3")));
        elements.add(this.assignment(attr, createCall("$readLine")));
        this.addTransition("start", "allocated", elements);
        System.out.println(elements.toString());
    }

    private void addCheckedTransition() {
        BoolPattern boolPattern = new BoolPattern();
        // Two alternatives: p compared with a default BoolPattern or with BoolPattern(0L), both
        // with flag false.
        BoolPattern nncBool = new BoolPattern(0L);

        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(this.createComparison("p", boolPattern, false));
        elements.add(this.createComparison("p", nncBool, false));
        this.addTransition("allocated", "checked", elements);

        System.out.println(elements.toString());
    }

    private void addNullCheckTransition() {
        List<TransitionMatcher> either = new ArrayList<>();
        List<TransitionMatcher> args_kex = new LinkedList<>();
        List<TransitionMatcher> args_key = new LinkedList<>();
        VariableRule kex = this.createVariable("p", false, false);
        VariableRule key = this.createVariable("p", false, false);
        // b is created with the first flag true, unlike every p variable in this class.
        VariableRule simpleBool = this.createVariable("b", true, false);
        VariableRule arrayBool = this.createVariable("b", true, false);
        args_kex.add(kex);
        args_key.add(key);
        either.add(this.assignment(simpleBool, this.createCall("isNullOrEmpty", args_kex, false)));
        either.add(this.assignment(arrayBool, this.createCall("isnothing", args_key, false)));
        this.addTransition("allocated", "null_check", either);

        System.out.println(either.toString());
    }

    private void addNullCheckedTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        // The flags are crossed: b against true uses false, and b against false uses true.
        elements.add(this.createComparison("b", new BoolPattern(true), false));
        elements.add(this.createComparison("b", new BoolPattern(false), true));
        this.addTransition("null_check", "checked", elements);

        System.out.println(elements.toString());
    }

    private void addUsedFromNullCheckTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        // The allocated-to-used and null_check-to-used transitions use the same two matchers, so a
        // change to one should be mirrored in the other.
        elements.add(createCheckedCall("$any"));
        VariableRule kex = this.createVariable("p", false, false);
        elements.add(new DereferencePattern(kex));
        this.addTransition("null_check", "used", elements);

        System.out.println(elements.toString());
    }

    private void addUsedFromAllocatedTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createCheckedCall("$any"));
        VariableRule kex = this.createVariable("p", false, false);
        elements.add(new DereferencePattern(kex));
        this.addTransition("allocated", "used", elements);

        System.out.println(elements.toString());
    }

    @Override
    public String getId() {
        return "1F47C396-79D1-4577-B17B-2DC0D4DDF434";
    }

}
