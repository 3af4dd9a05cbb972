/*
 * A state of a Machine. The constructor decodes its flags once; addTransition adds outgoing
 * transitions to a persistent map. matchTransitions runs an input through this state's own
 * transitions first, and through the machine's transitions from this state only if none fires.
 * Message bindings parsed from the binding spec are selected by bindTo and attached by
 * attachBindings. describeTransitions prints the own transitions, then the step-count keys in
 * compareToItem order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A state of one Machine, compared by identity, so two states with the same name and flags stay
 * distinct.
 */
public class MachineState implements StateFlags {

	private final Machine machine;
	private final boolean start;
	private final boolean error;
	private final String name;
	private final MessageSet bindings;
	private final boolean accepting;

	/**
	 * Keyed by the transition itself; it starts empty and is replaced by a new map on each
	 * addition.
	 */
	@NotNull private PersistentHashMap<StateEdge, StateEdge> transitions = PMap.empty();

	public MachineState(Machine machine, String name, long flags, String bindingSpec) {
		this.machine = machine;
		this.name = name;
		// Each flag is one bit of flags, e.g. flags of START_FLAG | FINAL_FLAG give a start state
		// that is accepting but not an error state.
		this.start = (flags & START_FLAG) != 0;
		this.error = (flags & ERROR_FLAG) != 0;
		this.accepting = (flags & FINAL_FLAG) != 0;
		// A state may not be both start and error; this is checked only when assertions are
		// enabled.
		assert !start || !error : "invalid flags " + flags;
		// Runs after every other field is set, since the parser receives this state.
		bindings = MessageTemplate.parse(bindingSpec, this);
	}

	public Machine getMachine() {
		return this.machine;
	}

	void addTransition(MachineState to, FluentList<TransitionMatcher> matchers, LoadedRule rule) {
		// The new transition records this state as its source.
		Transition tx = new Transition(this, to, matchers, rule);
		// Transition equality ignores the rule, so two transitions with the same endpoints and
		// matchers but different rules count as duplicates.
		assert !transitions.containsKey(tx) : "duplicate transition " + tx;
		// The map is persistent, so the field must be reassigned with the result of plus.
		transitions = transitions.plus(tx, tx);
	}

	public boolean isStart() {
		return start;
	}

	public boolean isError() {
		return error;
	}

	public boolean hasNoTransitions() {
		return transitions.isEmpty();
	}

	public String getName() {
		return name;
	}

	public boolean isAccepting() {
		return accepting;
	}

	/**
	 * True only when the machine's current state is this exact object.
	 */
	public boolean isMachineStart() {
		// Compares by reference, matching the identity equals below.
		if (machine.currentState() == this) {
			return true;
		}
		return false;
	}

	public MessageTemplate bindTo(PathPointKind kind, MachineVariable event) {
		return bindings.select(kind, event);
	}

	public void attachBindings() {
		// Binds each parsed template to this state, in the order the bindings iterate.
		for (MessageTemplate template : bindings) {
			template.bind(this);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		if (start) {
			sb.append(" (start)");
		}
		if (error) {
			sb.append(" (error)");
		}
		return sb.toString();
	}

	/**
	 * Prints the own transitions first, in the map's value order, then the keys of stepCounts
	 * sorted by compareToItem; a null map skips the second part.
	 */
	protected String describeTransitions(Map<GeneratedRuleNode, GeneratedRuleNode> stepCounts) {
		StringBuilder sb = new StringBuilder();
		for (StateEdge tx : transitions.values()) {
			sb.append(tx.toString());
		}
		if (stepCounts != null) {
			ArrayList<GeneratedRuleNode> countList = new ArrayList<>(stepCounts.keySet());
			// Sorting happens on a copy of the keys, so the caller's map is not reordered.
			countList.sort(GeneratedRuleNode::compareToItem);
			for (StateEdge tx : countList) {
				sb.append(tx.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a one-element list on an own match; otherwise the list may be empty and holds the
	 * machine's matches in reverse order, because of prepend.
	 */
	@NotNull
	public FluentList<FlowState> matchTransitions(FlowState startState, Branch input) {
		// the first own transition that matches wins; otherwise collect the machine's matches for this state
		for (StateEdge tx : transitions.values()) {
			// A null outcome is skipped; the first non-null outcome ends the search with a
			// one-element list.
			FlowState outcome = tx.transfer(input, startState);
			if (outcome != null) {
				return new FluentArrayList<>(new FlowState[]{outcome});
			}
		}
		FluentList<FlowState> spawned = FluentArrayList.empty();
		// Reached only when no own transition fires; this uses the flow state's machine, not the
		// machine field.
		for (StateEdge tx : startState.getMachine().transitionsFrom(this)) {
			FlowState outcome = tx.transfer(input, startState);
			if (outcome != null) {
				spawned = spawned.prepend(outcome);
			}
		}
		return spawned;
	}

	/**
	 * Identity hash, consistent with the identity equals below.
	 */
	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public boolean equals(@NotNull Object o) {
		// Identity only, so a map keyed by states finds a state only through the very object that
		// was stored.
		return this == o;
	}

}
