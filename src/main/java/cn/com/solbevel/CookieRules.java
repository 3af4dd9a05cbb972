/*
 * Builds a state machine around the declared variable c passing through cookie calls.
 * addInitStages declares the states, and addPostStages wires the transitions between them by state
 * name, so those strings must match exactly. $initCookie moves start to init, and $setSecure moves
 * init to secure. addCookie, appendCookie or c leaving scope move init to end_of_scope.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CookieRules extends RuleBuilderBase {
  @Override
  protected void addRules() {
    declareVariable("c");
  }

  @Override
  protected void addPostStages() {
    addInitCookieRule();
    addSecureRule();
    addEndOfScopeRule();
  }

  @Override
  protected void addInitStages() {
    // Only start sets the first flag and only end_of_scope sets the second; init and secure use
    // the shorter overload.
    addState("start", true, false);
    addState("init");
    addState("secure");
    addState("end_of_scope", false, true);
  }

  /**
   * Returns a call matcher whose argument rules are the tracked c variable followed by an
   * UnknownEndMarker; it is shared by the init and secure transitions.
   */
  public FunctionCallRule buildCookieNode(String name) {
    List<TransitionMatcher> rules = new LinkedList<>();

    VariableRule cookie = createVariable("c", false, false);
    rules.add(cookie);

    // Follows the tracked "c" argument inside each cookie call node, which createCall builds
    // with the flag set to true.
    UnknownEndMarker unnecessaryUnknown = new UnknownEndMarker();
    rules.add(unnecessaryUnknown);

    FunctionCallRule node = createCall(name, rules, true);

    return node;
  }

  private void addInitCookieRule() {
    final List<TransitionMatcher> targets = new ArrayList<>();

    FunctionCallRule initCookie = buildCookieNode("$initCookie");
    targets.add(initCookie);

    addTransition("start", "init", targets);
    System.out.println(targets.toString());
  }

  private void addSecureRule() {
    final List<TransitionMatcher> targets = new ArrayList<>();

    FunctionCallRule setSecure = buildCookieNode("$setSecure");
    targets.add(setSecure);

    addTransition("init", "secure", targets);
    System.out.println(targets.toString());
  }

  private void addEndOfScopeRule() {
    final List<TransitionMatcher> targets = new ArrayList<>();
    List<TransitionMatcher> addArgs = new LinkedList<>();
    List<TransitionMatcher> appendArgs = new LinkedList<>();

    // Each end-of-scope call gets its own argument list holding one c variable and is built with
    // the flag false, unlike buildCookieNode.
    VariableRule addedCookie = createVariable("c", false, false);
    addArgs.add(addedCookie);

    VariableRule appendedCookie = createVariable("c", false, false);
    appendArgs.add(appendedCookie);

    FunctionCallRule addCookie = createCall("addCookie", addArgs, false);
    FunctionCallRule appendCookie = createCall("appendCookie", appendArgs, false);

    targets.add(addCookie);
    targets.add(appendCookie);

    targets.add(createEndOfScope("c"));
    // This transition leaves init, not secure, and its three matchers share one target list.
    addTransition("init", "end_of_scope", targets);

    System.out.println(targets.toString());
  }

  @Override
  public String getId() {
    return "DD2875BB-0514-4E46-9ED9-47433672BCAA";
  }
}
