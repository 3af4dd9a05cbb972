package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * State machine for a document variable: from initDocument, a set_XmlResolver matching NullArg
 * leads to safe, while load leads to unsafe.
 */
public class XmlDocumentXxeRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        addVariable("doc");
    }

    @Override
    protected void addPostStages() {
        addStartStep();
        addResolverStep();
        addLoadStep();
    }

    @Override
    protected void addInitStages() {
        addState("start", true, false);
        addState("initDocument", "xxe/newdocument");
        addState("safe");
        addState("dtdProcessingEnabled");
        addState("unsafe", false, true, "xxe/newunsafereader");
    }

    public FunctionCallRule createInitRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariableRule("doc",false,false));
        return createCallRule(name, list, true);
    }

    public FunctionCallRule createResolverRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariableRule("doc",false,false));
        // The second entry must match NullArg; any other resolver value does not lead to safe.
        list.add(new NullArg());
        return createCallRule(name, list, true);
    }

    public FunctionCallRule createLoadRule(String name) {
        List list = new LinkedList<>();
        // The load rule binds no variable, unlike the init and resolver rules.
        list.add(new UnknownEndMarker());
        return createCallRule(name, list,false);
    }

    private void addStartStep() {
        List list = new ArrayList<>();
        list.add(createInitRule("$initDocument"));
        addTransition("start", "initDocument", list);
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
