/*
 * Holds one rule's state machine: named states with interned ids, transitions between them,
 * optional guards and per-symbol variables. Static include and exclude name sets are filled from
 * debug flags at class load and decide which machines filterMachines keeps. Setup runs addState,
 * then addTransition, then seal, then setVariables; setVariables with a non-empty collection and
 * getVariable both assert that the machine is sealed. getBranches then turns incoming argument
 * bindings and parameter matchers into FlowStates for the analyzed function.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Machine  {
  private static HashSet<String> excludedNames = null;
  private static HashSet<String> includedNames = null;

  static {
    // A null tag leaves includedNames null, which lets every name through. Otherwise the
    // comma-split tag becomes the set, so "a,b" gives {a, b}.
    if (DebugFlags.getTagA() == null) {
      includedNames = null;
    } else {
      LinkedList list;
      list = new LinkedList(Arrays.asList(DebugFlags.getTagA().split(",")));
      includedNames = new HashSet();
      includedNames.addAll(list);
    }
    // A null tag leaves excludedNames null, so isExcluded returns false for every name.
    if (DebugFlags.getTagB() == null) {
      excludedNames = null;
    } else {
      LinkedList list = new LinkedList();
      excludedNames = new HashSet();
      excludedNames.addAll(list);
    }
  }

  /**
   * A null set applies no filter; otherwise the name must be in the set.
   */
  public static boolean isIncluded(String name) {
    if (includedNames != null && !includedNames.contains(name)) {
      return false;
    }
    return true;
  }

  /**
   * Returns true only when a set exists and contains the name.
   */
  public static boolean isExcluded(String ruleName) {
    if (excludedNames != null && excludedNames.contains(ruleName)) {
      return true;
    }

    return false;
  }

  public Machine(@NotNull MethodSetRule rule) {
    this.rule = rule;
  }

  /**
   * Equality is identity, which matches the identityHashCode used in hashCode.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    return false;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  public MachineState getState(String name) {
    return states.get(name);
  }

  public MachineState getStateById(int id) {
    // Maps the numeric id back to the state name through the interner that addState fills, then
    // looks up that name.
    return states.get(stateIds.lookup(id));
  }

  /**
   * Returns null when the rule has no tag, and also when the tag names no added state.
   */
  @Nullable
  public MachineState currentState() {
    String ruleTag = rule.getTag();
    if (ruleTag == null) {
      return null;
    }

    return getState(ruleTag);
  }

  @NotNull
  public MethodSetRule getRule() {
    return rule;
  }

  /**
   * A machine is kept when its rule name passes isIncluded and fails isExcluded. With both sets
   * null, every machine is kept.
   */
  public static FluentList<Machine> filterMachines(List<Machine> list) {
    FluentList uz = FluentArrayList.empty();
    for (Machine machine : list) {
      String ruleName = machine.getRule().getName();
      if (isIncluded(ruleName) && !isExcluded(ruleName)) {
        uz = uz.prepend(machine);
      }
    }
    return uz;
  }

  /**
   * guards is created lazily. A machine with no guards keeps it null, and passesGuards treats that
   * as passing every function.
   */
  public void addGuard(ContextFilter ruleCondition) {
    if (this.guards == null) {
      this.guards = new ArrayList(1);
    }
    this.guards.add(ruleCondition);
  }

  /**
   * The list is sized to the array length only when it is first created. Later calls append to the
   * existing list.
   */
  public void addGuards(ContextFilter[] ruleConditions) {
    if (this.guards == null) {
      this.guards = new ArrayList(ruleConditions.length);
    }
    this.guards.addAll(Arrays.asList(ruleConditions));
  }

  public boolean hasState(String stateName) {
    return states.containsKey(stateName);
  }

  public String getName() {
    return this.rule.getName();
  }

  public void seal() {
    sealed = true;
  }

  public boolean isSealed() {
    return sealed;
  }

  /**
   * Records a state whose bindings the rule does not follow further.
   */
  public void markUntracked(String stateName) {
    untrackedStates.add(stateName);
  }

  public void setVariables(Collection<MachineVariable> vars) {
    // An empty collection leaves variables unset, so getVariable then has no map and
    // getVariables is empty. States get their bindings either way.
    if (!vars.isEmpty()) {
      assert sealed;
      variables = new HashMap(vars.size());
      for (MachineVariable event : vars) {
        // Variables are keyed by symbol name, so a later variable with the same name replaces an
        // earlier one.
        variables.put(event.getSymbolName(), event);
      }
    }

    // This runs after the map is filled, and it also runs when vars is empty.
    states.values().forEach(MachineState::attachBindings);
  }

  /**
   * With assertions enabled, an unknown name fails the assert. With assertions off, it returns
   * null.
   */
  @Nullable
  public MachineVariable getVariable(String name) {
    assert sealed;
    assert variables != null :
            "No variables for machine " + getName() + " (rule " + rule.getName()
                    + ")";

    MachineVariable sv = variables.get(name);

    if (sv != null) {
      return sv;
    }

    assert false : "No variable mapping for variable " + name;
    return null;
  }

  public Collection<? extends MachineVariable> getVariables() {
    // When variables is set, this returns the map's values view rather than a copy.
    return variables == null ? Collections.<MachineVariable>emptyList() : variables.values();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    // A StringBuilder never throws IOException, so the empty catch only satisfies the declared
    // Appendable signature.
    try {
      appendTo(sb, null);
    } catch (IOException e) {
    }
    return sb.toString();
  }

  /**
   * States print in HashMap iteration order, which is unspecified. Transition blocks follow all
   * state lines only when annotations is non-null, and each state receives its own entry, which
   * may be null.
   */
  public void appendTo(
          Appendable out,
          @Nullable Map<MachineState, Map<GeneratedRuleNode, GeneratedRuleNode>>
                  annotations
  ) throws IOException {
    out.append("Machine ").append(getName()).append(" {\n");
    for (MachineState state : states.values()) {
      out.append("    state ").append(state.toString()).append(";\n");
    }

    if (annotations != null) {
      for (MachineState state : states.values()) {
        out.append(state.describeTransitions(annotations.get(state)));
      }
    }

    out.append("}\n");
  }

  /**
   * The name is interned first so getStateById can resolve it. A repeated name replaces the
   * earlier state, and each added state whose isStart is true overwrites startState, so the last
   * one added wins.
   */
  public void addState(
          String name, long permissions, String description
  ) {
    stateIds.intern(name);

    MachineState result = new MachineState(this, name, permissions, description);
    states.put(name, result);
    if (result.isStart()) {
      startState = result;
    }
  }

  /**
   * Both states must already exist, as the asserts check. Each ParamMatcher among preds receives
   * the from and to states and is stored in listeners, which getBranches later asks for parameter
   * states.
   */
  public void addTransition(
          String from, String to,
          FluentList<TransitionMatcher> preds, LoadedRule rule
  ) {
    MachineState F = states.get(from);
    MachineState T = states.get(to);
    assert F != null;
    assert T != null;

    F.addTransition(T, preds, rule);

    for (TransitionMatcher pred : preds) {
      if (pred instanceof ParamMatcher) {
        ParamMatcher earley = (ParamMatcher) pred;
        earley.setTypes(F, T);
        if (listeners == null) {
          listeners = new ArrayList<>();
        }
        listeners.add(earley);
      }
    }
  }

  public List<LogMessage> checkErrors() {
    List<LogMessage> result = new ArrayList<>();
    if (rule.getTag() != null) {
      MachineState state = currentState();
      if (state == null) {
        result.add(new LogMessage(
                3, 1314,
                new Object[] { rule.getTag() }
        ));
      }
    }
    return result;
  }

  /**
   * An IntTypeSymbol descriptor or a machine with null guards passes. Otherwise at least one
   * non-null guard must match, so addGuards with an empty array leaves an empty list that rejects
   * every other function.
   */
  public boolean passesGuards(FunctionDescriptor fnDecl) {
    if (!(fnDecl instanceof IntTypeSymbol) && guards != null) {
      for (ContextFilter cond : guards) {
        if (cond != null && cond.matches(fnDecl)) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }

  /**
   * The flow starts at startState, which stays null until an added state reports isStart.
   */
  public FlowState createBranch(
          FunctionControlFlowAnalyzer flowAnalyzer, BasicBlock basicBlock) {
    return new FlowState(flowAnalyzer, startState, basicBlock);
  }

  /**
   * Returns an empty list early when this rule name has no expected bindings and there are no
   * listeners. Otherwise the result collects each listener's parameter states plus each expected
   * binding applied to the analyzer, and both return paths give the same list.
   */
  public List<FlowState> getBranches(FunctionControlFlowAnalyzer flowAnalyzer) {
    FunctionDescriptor fnDecl = flowAnalyzer.getFunction();
    Collection<ArgumentBinding> expected
            = flowAnalyzer.getResultsByName(rule.getName());
    if (expected.isEmpty() && listeners == null) {
      return Collections.emptyList();
    }

    FluentList uz = FluentArrayList.empty();
    if (listeners != null) {
      for (ParamMatcher listener : listeners) {
        uz = uz.concat((List) listener.collectParams(flowAnalyzer));
      }
    }

    if (!expected.isEmpty()) {
      for (ArgumentBinding aExpectedSignature : expected) {
        Machine machine = aExpectedSignature.getState().getMachine();
        // Each binding must belong to a machine with the same name and must target the analyzed
        // function. These checks run only with assertions enabled.
        assert CompareUtils.equal(this.getName(), machine.getName()) :
                "incoming signature for wrong machine. "
                        + "this = " + getName()
                        + " " + AbstractRule.nameOrUnknown(getRule())
                        + "that = " + machine.getName()
                        + " " + AbstractRule.nameOrUnknown(machine.getRule());

        assert aExpectedSignature.getMethod().equals(fnDecl) :
                "State meta is " + aExpectedSignature.getMethod()
                        + ", decl meta is "
                        + fnDecl;

        uz = uz.prepend(aExpectedSignature.applyTo(flowAnalyzer));
      }
      return uz;
    }

    return uz;
  }

  public static HashSet<String> getExcludedNames() {
    return excludedNames;
  }

  /**
   * The static setters replace the filter sets at runtime, and passing null switches that filter
   * off.
   */
  public static void setExcludedNames(HashSet<String> excludedNames) {
    Machine.excludedNames = excludedNames;
  }

  public static HashSet<String> getIncludedNames() {
    return includedNames;
  }

  public static void setIncludedNames(HashSet<String> includedNames) {
    Machine.includedNames = includedNames;
  }

  private final MethodSetRule rule;
  private List<ContextFilter> guards;
  private MachineState startState = null;
  private final Map<String, MachineState> states = new HashMap();
  /**
   * Fed by addState and read by getStateById.
   */
  private final IdInterner<String> stateIds = new IdInterner();
  private Map<String, MachineVariable> variables;
  /**
   * Created on the first ParamMatcher that addTransition sees. It stays null otherwise, which lets
   * getBranches return early.
   */
  private List<ParamMatcher> listeners;
  private boolean sealed = false;
  private final Set<String> untrackedStates = new HashSet<>();
}
