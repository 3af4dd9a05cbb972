/*
 * Builds a state-machine rule tracking two variables, reader and doc. A $createReader call leads
 * from start to createReader. From there, a null-matching $set_XmlResolver or either DTD rule
 * leads to safe, $read leads to unsafe, and $initDocument leads to initDocument. From
 * initDocument, a null-matching $set_XmlResolver leads to safe and $load leads to unsafe. Each
 * step prints its rule list to standard output after registering it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class XmlReaderXxeRules extends RuleBuilderBase {
    /**
     * Names used by more than one step are kept as constants, so transitions and both resolver
     * steps refer to the same strings.
     */
    private static final String INIT_DOCUMENT = "initDocument";
    private static final String UNSAFE = "unsafe";
    private static final String SET_XML_RESOLVER = "$set_XmlResolver";
    /**
     * $disableDtdProcessing1 is one of two DTD rule names; the second is written inline in
     * addDtdStep.
     */
    private static final String DISABLE_DTD_PROCESSING = "$disableDtdProcessing1";

    @Override
    protected void addRules() {
        declareVariable("doc");
        declareVariable("reader");
    }

    @Override
    protected void addPostStages() {
        addStartStep();
        addReaderResolverStep();
        addDtdStep();
        addReadStep();
        addInitDocStep();
        addDocResolverStep();
        addDocLoadStep();
    }

    @Override
    protected void addInitStages() {
        addState("start", true, false);
        addState("createReader", "xxe/newreader");
        addState(INIT_DOCUMENT, "xxe/newdocument");
        addState("safe");
        addState("dtdProcessingEnabled");
        // unsafe uses the message key xxe/unsafexxeuse, unlike the document and settings rules,
        // which use xxe/newunsafereader.
        addState(UNSAFE, false, true, "xxe/unsafexxeuse");
    }

    public FunctionCallRule createReaderInitRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("reader", false, false));
        // A trailing UnknownEndMarker follows the reader binding. The same shape is reused for the
        // $read rule in addReadStep.
        list.add(new UnknownEndMarker());
        return createCall(name, list, true);
    }

    public FunctionCallRule createReaderResolverRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("reader", false, false));
        // The second entry is a BoolPattern with no value, the form the document rule uses to
        // match a null resolver.
        list.add(new BoolPattern());
        return createCall(name, list, true);
    }

    public FunctionCallRule createReaderDtdRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("reader", false, false));
        // Unlike the resolver rule, the second entry carries a value, 1L, to compare against.
        list.add(new BoolPattern(1L));
        return createCall(name, list, true);
    }

    public FunctionCallRule createDocInitRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("doc", false, false));
        // Same single-binding shape as the document init rule, with doc as the only entry.
        return createCall(name, list, true);
    }

    public FunctionCallRule createDocResolverRule(String name) {
        List list = new LinkedList<>();
        list.add(createVariable("doc", false, false));
        list.add(new BoolPattern());
        return createCall(name, list, true);
    }

    public FunctionCallRule createDocLoadRule(String name) {
        List list = new LinkedList<>();
        // The load rule binds no variable and passes false to createCall, unlike every other rule
        // here.
        list.add(new UnknownEndMarker());
        return createCall(name, list, false);
    }

    private void addStartStep() {
        List list = new ArrayList<>();
        list.add(createReaderInitRule("$createReader"));
        addTransition("start", "createReader", list);
        System.out.println(list.toString());
    }

    private void addReaderResolverStep() {
        List list = new ArrayList<>();
        list.add(createReaderResolverRule(SET_XML_RESOLVER));
        addTransition("createReader", "safe", list);
        System.out.println(list.toString());
    }

    private void addDtdStep() {
        List list = new ArrayList<>();
        list.add(createReaderDtdRule(DISABLE_DTD_PROCESSING));
        // Both DTD rule names are built by the same factory and placed in the one list for the
        // createReader to safe transition.
        list.add(createReaderDtdRule("$disableDtdProcessing2"));
        addTransition("createReader", "safe", list);
        System.out.println(list.toString());
    }

    private void addReadStep() {
        List list = new ArrayList<>();
        // $read is built with the reader-init shape (reader, then UnknownEndMarker) and leads from
        // createReader to unsafe.
        list.add(createReaderInitRule("$read"));
        addTransition("createReader", UNSAFE, list);
        System.out.println(list.toString());
    }

    private void addInitDocStep() {
        List list = new ArrayList<>();
        list.add(createDocInitRule("$initDocument"));
        // The $initDocument transition leaves createReader, not start, so the doc states are
        // entered only through the reader's state.
        addTransition("createReader", INIT_DOCUMENT, list);
        System.out.println(list.toString());
    }

    private void addDocResolverStep() {
        List list = new ArrayList<>();
        list.add(createDocResolverRule(SET_XML_RESOLVER));
        // The same $set_XmlResolver name is used for reader and doc. The two rules differ only in
        // which variable the first entry binds.
        addTransition(INIT_DOCUMENT, "safe", list);
        System.out.println(list.toString());
    }

    private void addDocLoadStep() {
        List list = new ArrayList<>();
        list.add(createDocLoadRule("$load"));
        addTransition(INIT_DOCUMENT, UNSAFE, list);
        System.out.println(list.toString());
    }

    @Override
    public String getId() {
        return "E2C3DF2E-E631-4D9F-AA3E-0F56CC7CE490";
    }
}
