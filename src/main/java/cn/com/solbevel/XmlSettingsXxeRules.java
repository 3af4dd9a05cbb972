/*
 * Builds a state-machine rule for one tracked variable, settings. Factory methods build call rules
 * whose entry lists bind settings and BoolPattern values at fixed positions. The add*Step methods
 * place those rules into lists, register each list as a transition between states declared in
 * addInitStages, and print it to standard output. Rules that put settings first pass true to
 * createCall, while both $create rules put it second and pass false.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * State machine for settings. DTD pattern calls lead from initSettings to dtdProcessingEnabled. A
 * null resolver leads to safe from either state, and create leads from dtdProcessingEnabled to
 * unsafe.
 */
public class XmlSettingsXxeRules extends RuleBuilderBase {

    @Override
    protected void addRules() {
        declareVariable("settings");
    }

    @Override
    protected void addPostStages() {
        addStartStep();
        addDtdStep();
        addResolverStep();
        addDtdResolverStep();
        addCreateStep();
    }

    @Override
    protected void addInitStages() {
        addState("start", true, false);
        addState("initSettings", "xxe/newsettings");
        addState("safe");
        addState("dtdProcessingEnabled");
        // unsafe shares its message key with the document rule.
        addState("unsafe", false, true, "xxe/newunsafereader");
    }

    public FunctionCallRule createSettingsInitRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("settings", false, false));
        return createCall(name, list, true);
    }

    public FunctionCallRule createSettingsDtdRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("settings", false, false));
        // The DTD rule compares its second argument with 2L, while createSettingsResolverRule uses
        // 0L. Both go into the one list for the initSettings to dtdProcessingEnabled transition.
        list.add(new BoolPattern(2L));
        return createCall(name, list, true);
    }

    public FunctionCallRule createSettingsResolverRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("settings", false, false));
        // Used by addDtdStep under the name $disableDtdProcessing2, with 0L as the compared value.
        list.add(new BoolPattern(0L));
        return createCall(name, list, true);
    }

    public FunctionCallRule createSettingsNullRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("settings", false, false));
        // A BoolPattern with no value, the null form used by both $set_XmlResolver transitions.
        list.add(new BoolPattern());
        return createCall(name, list, true);
    }

    /**
     * Settings is matched as the second of two arguments, after a null entry.
     */
    public FunctionCallRule createSettingsOrderedRule(String name) {
        List list = new LinkedList<>();
        VariableRule variable =
                createVariable("settings", false, false);
        list.add(new BoolPattern());
        list.add(variable);
        // Passes false to createCall, like the three-argument $create rule and unlike the
        // settings-first rules.
        return createCall(name, list, false);
    }

    /**
     * Same as the ordered rule plus a third null entry, covering the three-argument create
     * form.
     */
    public FunctionCallRule createSettingsTripleRule(String name) {
        List list = new LinkedList<>();
        VariableRule variable =
                createVariable("settings", false, false);
        list.add(new BoolPattern());
        list.add(variable);
        list.add(new BoolPattern());
        return createCall(name, list, false);
    }

    public FunctionCallRule createSettingsBlankRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("settings", false, false));
        list.add(new UnknownEndMarker());
        // Settings followed by an UnknownEndMarker, the same shape as the reader init rule in
        // XmlReaderXxeRules.
        return createCall(name, list, true);
    }

    private void addStartStep() {
        List list = new ArrayList<>();
        list.add(createSettingsInitRule("$initSettings"));
        addTransition("start", "initSettings", list);
        System.out.println(list.toString());
    }

    private void addDtdStep() {
        List list = new ArrayList<>();
        list.add(createSettingsDtdRule("$disableDtdProcessing1"));
        // The second entry in the DTD list comes from the resolver factory, so its compared value
        // is 0L rather than 2L.
        list.add(createSettingsResolverRule("$disableDtdProcessing2"));
        addTransition("initSettings", "dtdProcessingEnabled", list);
        System.out.println(list.toString());
    }

    private void addResolverStep() {
        List list = new ArrayList<>();
        // The same null-resolver rule is built afresh in addDtdResolverStep for the transition out
        // of dtdProcessingEnabled.
        list.add(createSettingsNullRule("$set_XmlResolver"));
        addTransition("initSettings", "safe", list);
        System.out.println(list.toString());
    }

    private void addDtdResolverStep() {
        List list = new ArrayList<>();
        list.add(createSettingsNullRule("$set_XmlResolver"));
        // A null resolver still makes settings safe after DTD processing was enabled.
        addTransition("dtdProcessingEnabled", "safe", list);
        System.out.println(list.toString());
    }

    private void addCreateStep() {
        List list = new ArrayList<>();
        // Both create shapes share the name $create. The two-argument and three-argument rules sit
        // in the one list for the transition to unsafe.
        list.add(createSettingsOrderedRule("$create"));
        list.add(createSettingsTripleRule("$create"));
        // Only dtdProcessingEnabled leads to unsafe. A $create right after initSettings has no
        // transition in this rule.
        addTransition("dtdProcessingEnabled", "unsafe", list);
        System.out.println(list.toString());
    }

    @Override
    public String getId() {
        return "CCF25362-E14D-4C61-A2F1-D7BD87EB5B03";
    }
}
