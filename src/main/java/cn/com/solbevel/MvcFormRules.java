/*
 * Builds a state machine that tracks a form, held in the variable mvcform, from its creation to
 * the end of its scope. Assigning $ae_beginform or $fe_beginform to mvcform moves start to
 * mvcform_is_live. A $antiforgerytoken call on hh, a boolean comparison on mvcform, returning it
 * or letting it escape moves on to has_aft. If mvcform goes out of scope while still live, it
 * moves to mvcform_disposed_without_aft, which carries the no_token message. Both variables are
 * declared in addRules, and the states and transitions refer to them by name.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MvcFormRules extends RuleBuilderBase {
  @Override
  protected void addRules() {
    declareVariable("hh");
    declareVariable("mvcform");
  }

  @Override
  protected void addPostStages() {
    addBeginFormRule();
    addAntiforgeryRule();
    addDisposedRule();
  }

  @Override
  protected void addInitStages() {
    addState("start", true, false);
    // These message names are signs registered in ControlflowRuleLoader.loadRules; keep the two strings
    // identical.
    addState("mvcform_is_live", "resource/form_without_antiforgery_token/live_form");
    addState("has_aft");
    addState(
        "mvcform_disposed_without_aft", false, true, "resource/form_without_antiforgery_token/no_token");
  }

  /**
   * Returns a call matcher whose single argument rule is the hh variable, built with the flag true
   * like CookieRules.buildCookieNode.
   */
  public FunctionCallRule buildAntiforgeryNode(String name) {
    List<TransitionMatcher> rules = new LinkedList<>();

    VariableRule antiforgery = createVariable("hh", false, false);
    rules.add(antiforgery);

    FunctionCallRule node = createCall(name, rules, true);

    return node;
  }

  /**
   * Returns a call matcher whose only argument rule is an UnknownEndMarker, built with the flag
   * false, so no tracked variable appears among its arguments.
   */
  public FunctionCallRule buildNoAftNode(String name) {
    List<TransitionMatcher> rules = new LinkedList<>();

    UnknownEndMarker noAFT = new UnknownEndMarker();
    rules.add(noAFT);

    FunctionCallRule node = createCall(name, rules, false);

    return node;
  }

  private void addBeginFormRule() {
    final List<TransitionMatcher> targets = new ArrayList<>();

    // Each begin-form call gets its own mvcform VariableRule, wrapped in an assignment so the
    // call's result becomes the tracked form.
    VariableRule aeBeginForm = createVariable("mvcform", false, false);
    VariableRule feBeginForm = createVariable("mvcform", false, false);

    FunctionCallRule aeBeginFormCall = buildNoAftNode("$ae_beginform");
    targets.add(assignment(aeBeginForm, aeBeginFormCall));

    FunctionCallRule feBeginFormCall = buildNoAftNode("$fe_beginform");
    targets.add(assignment(feBeginForm, feBeginFormCall));

    addTransition("start", "mvcform_is_live", targets);
    System.out.println(targets.toString());
  }

  private void addAntiforgeryRule() {
    final List<TransitionMatcher> targets = new ArrayList<>();

    FunctionCallRule antiforgeryToken = buildAntiforgeryNode("$antiforgerytoken");
    targets.add(antiforgeryToken);

    // Besides the token call, a boolean comparison on mvcform, returning it or letting it escape
    // also leads to has_aft, so that live state is left without a report.
    TransitionMatcher disposeCall = createComparison("mvcform", new BoolPattern(), true);
    targets.add(disposeCall);

    TransitionMatcher disposeCheck = returnPattern("mvcform");
    targets.add(disposeCheck);

    TransitionMatcher disposeRelease = escapePattern("mvcform");
    targets.add(disposeRelease);

    addTransition("mvcform_is_live", "has_aft", targets);
    System.out.println(targets.toString());
  }

  private void addDisposedRule() {
    final List<TransitionMatcher> targets = new ArrayList<>();

    // Fires only from mvcform_is_live, and no transition leaves has_aft, so a form that reached
    // has_aft never gets the no_token state.
    TransitionMatcher disposeCall = createEndOfScope("mvcform");
    targets.add(disposeCall);

    addTransition("mvcform_is_live", "mvcform_disposed_without_aft", targets);
    System.out.println(targets.toString());
  }

  @Override
  public String getId() {
    return "45C21FB2-3740-4720-93B1-336FCDC5FBB0";
  }
}
