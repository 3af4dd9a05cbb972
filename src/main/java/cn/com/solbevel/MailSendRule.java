/*
 * Defines a rule over a declared variable c. A $initMail call moves from start to init. From init,
 * a $setSecure call moves to secure and a $sendMail call moves to end_of_scope. All three
 * transitions match the same call shape from createMailCall and print their matcher lists to
 * standard output, and getId returns a fixed identifier.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发送电子邮件的合法性验证
 *
 */
public class MailSendRule extends RuleBuilderBase {

    @Override
    protected void addRules() {

        declareVariable("c");
    }

    @Override
    protected void addPostStages() {

        addInitMailTransition();

        addSetSecureTransition();

        addSendMailTransition();
    }

    @Override
    protected void addInitStages() {

        this.addState("start", true, false);
        this.addState("init");
        this.addState("secure");
        this.addState("end_of_scope", false, true);
    }


    /**
     * Builds the shared shape: c as the first argument, an UnknownEndMarker after it, and the
     * createCall flag set to true.
     */
    public FunctionCallRule createMailCall(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(this.createVariable("c", false, false));
        args.add(new UnknownEndMarker());
        return this.createCall(funcHash, args, true);
    }

    private void addInitMailTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createMailCall("$initMail"));
        this.addTransition("start", "init", elements);

        System.out.println(elements.toString());
    }

    private void addSetSecureTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createMailCall("$setSecure"));
        this.addTransition("init", "secure", elements);

        System.out.println(elements.toString());
    }

    private void addSendMailTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createMailCall("$sendMail"));
        // Leaves from init, the same source state as the $setSecure transition.
        this.addTransition("init", "end_of_scope", elements);

        System.out.println(elements.toString());
    }

    @Override
    public String getId() {
        return "22C10FEA-AE9C-4640-B60F-4467741D62C8";
    }

}
