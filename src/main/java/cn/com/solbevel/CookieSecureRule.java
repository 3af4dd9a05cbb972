/*
 * Defines a rule over a declared variable c as named states linked by call-matching transitions. A
 * $initCookie call on c leads from start to init, and a $setSecure call leads from init to secure.
 * An addCookie call taking c, or the end of c's scope, leads from init to end_of_scope. Each
 * transition's matcher list is printed to standard output as it is added, and getId returns a
 * fixed identifier for the rule.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Cookie设置安全
 *
 */
public class CookieSecureRule extends RuleBuilderBase {


    @Override
    protected void addRules() {

        // The name c is what every createVariable call in this class refers to.
        declareVariable("c");
    }

    @Override
    protected void addPostStages() {

        addInitCookieTransition();

        addSecureTransition();

        addCookieEndTransition();
    }

    @Override
    protected void addInitStages() {

        this.addState("start", true, false);
        this.addState("init");
        this.addState("secure");
        this.addState("end_of_scope", false, true);
    }
    /**
     * Matches a call with c as the first argument followed by an UnknownEndMarker; the $initCookie
     * and $setSecure transitions share it.
     */
    public FunctionCallRule createCookieCall(String funcHash){
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(createVariable("c", false, false));
        args.add(new UnknownEndMarker());
        return createCall(funcHash, args, true);
    }

    private void addInitCookieTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createCookieCall("$initCookie"));
        this.addTransition("start", "init", elements);

        System.out.println(elements.toString());
    }

    private void addSecureTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createCookieCall("$setSecure"));
        this.addTransition("init", "secure", elements);

        System.out.println(elements.toString());
    }
    private void addCookieEndTransition(){
        List<TransitionMatcher> elements = new ArrayList<>();
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(createVariable("c", false, false));
        List<TransitionMatcher> args_value = new LinkedList<>();
        args_value.add(createVariable("c", false, false));
        elements.add(this.createCall("addCookie", args, false));
        elements.add(this.createEndOfScope("c"));
        this.addTransition("init", "end_of_scope", elements);

        System.out.println(elements.toString());
    }
    @Override
    public String getId() {
        return "24C27245-32F3-471F-94FC-90133C7E3E1C";
    }

}
