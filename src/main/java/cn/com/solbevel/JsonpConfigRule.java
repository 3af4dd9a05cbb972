/*
 * Defines a two-step rule over a declared variable config. A $enable_jsonp call whose arguments
 * are config and a true boolean pattern moves from init to temp. Any of three $mapsignalr call
 * shapes then moves from temp to unsafe. Transitions are printed to standard output when added,
 * and getId returns a fixed identifier.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 启用 JSONP 后映射 SignalR
 *
 */
public class JsonpConfigRule extends RuleBuilderBase {

    @Override
    protected void addRules() {

        declareVariable("config");
    }

    @Override
    protected void addPostStages() {

        addEnableJsonpTransition();

        addSignalrTransitions();
    }

    @Override
    protected void addInitStages() {

        this.addState("init", true, false);
        this.addState("temp");
        this.addState("unsafe", false, true);
    }

    /**
     * Argument order is config, then BoolPattern(true); the createCall flag is true here but false
     * in the three $mapsignalr helpers.
     */
    public FunctionCallRule createEnableCall(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(this.createVariable("config", false, false));
        args.add(new BoolPattern(true));
        return this.createCall(funcHash, args, true);
    }

    public FunctionCallRule createSignalrCall(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        args.add(this.createVariable("config", false, false));
        return this.createCall(funcHash, args, false);
    }
    public FunctionCallRule createSignalrCallWithArg(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        VariableRule kex = this.createVariable("config", false, false);
        // The CallPattern is added before config, giving the argument list [CallPattern, config],
        // so config is matched in the second position.
        args.add(new CallPattern());

        args.add(kex);
        return this.createCall(funcHash, args, false);
    }
    public FunctionCallRule createSignalrCallWithArgs(String funcHash) {
        List<TransitionMatcher> args = new LinkedList<>();
        VariableRule kex = this.createVariable("config", false, false);
        // Two CallPatterns precede config, giving [CallPattern, CallPattern, config], so config
        // sits in the third position.
        args.add(new CallPattern());
        args.add(new CallPattern());

        args.add(kex);
        return this.createCall(funcHash, args, false);
    }

    private void addEnableJsonpTransition() {
        List<TransitionMatcher> elements = new ArrayList<>();
        elements.add(createEnableCall("$enable_jsonp"));
        this.addTransition("init", "temp", elements);

        System.out.println(elements.toString());
    }

    private void addSignalrTransitions() {
        List<TransitionMatcher> elements = new ArrayList<>();
        // Three alternatives for the same $mapsignalr name, with config in position 0, 1 or 2.
        elements.add(this.createSignalrCall("$mapsignalr"));
        elements.add(this.createSignalrCallWithArg("$mapsignalr"));
        elements.add(this.createSignalrCallWithArgs("$mapsignalr"));
        this.addTransition("temp", "unsafe", elements);

        System.out.println(elements.toString());
    }

    @Override
    public String getId() {
        return "4D8F4448-AB3E-42F9-A330-67B34011289A";
    }

}
