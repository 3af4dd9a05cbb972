/*
 * Builds a state-machine rule over one tracked variable, doc. Each add*Step method builds a
 * call-rule list, registers it as a transition between named states, and prints the list to
 * standard output. Transitions refer to states by the same strings used in addInitStages, so a
 * renamed state must change in both places.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * State machine for a document variable: from initDocument, a set_XmlResolver matching null
 * leads to safe, while load leads to unsafe.
 */
public class XmlDocumentXxeRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        declareVariable("doc");
    }

    @Override
    protected void addPostStages() {
        addStartStep();
        addResolverStep();
        addLoadStep();
    }

    @Override
    protected void addInitStages() {
        // start passes two flags and no message key. unsafe passes the opposite flags plus a
        // message key. The other states pass only a name, or a name and a key.
        addState("start", true, false);
        addState("initDocument", "xxe/newdocument");
        addState("safe");
        addState("dtdProcessingEnabled");
        addState("unsafe", false, true, "xxe/newunsafereader");
    }

    public FunctionCallRule createInitRule(String name) {
        // A single entry binds doc, and createCall gets true, as in the resolver rule.
        List list = new LinkedList<>();
        list.add(createVariable("doc",false,false));
        return createCall(name, list, true);
    }

    public FunctionCallRule createResolverRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("doc",false,false));
        // The second entry must match null; any other resolver value does not lead to safe.
        list.add(new BoolPattern());
        return createCall(name, list, true);
    }

    public FunctionCallRule createLoadRule(String name) {
        List list = new LinkedList<>();
        // The load rule binds no variable. Its only entry is an UnknownEndMarker and its
        // createCall flag is false, unlike the init and resolver rules.
        list.add(new UnknownEndMarker());
        return createCall(name, list,false);
    }

    private void addStartStep() {
        List list = new ArrayList<>();
        list.add(createInitRule("$initDocument"));
        addTransition("start", "initDocument", list);
        // Prints the built list to standard output each time the stages are added.
        System.out.println(list.toString());
    }

    private void addResolverStep() {
        List list = new ArrayList<>();
        list.add(createResolverRule("$set_XmlResolver"));
        addTransition("initDocument", "safe", list);
        System.out.println(list.toString());
    }

    private void addLoadStep() {
        List list = new ArrayList<>();
        list.add(createLoadRule("$load"));
        addTransition("initDocument", "unsafe", list);
        System.out.println(list.toString());
    }

    @Override
    public String getId() {
        return "AB840826-9022-47DB-895A-8610CA985E49";
    }
}
