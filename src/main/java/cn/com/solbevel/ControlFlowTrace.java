/*
 * Groups control-flow path findings into one trace for each TraceKey taken from a path. group
 * creates each trace on the first path with a new key and passes every path to addTrace, which
 * records feasibility, peak costs and the function descriptor. Then it calls finish on each trace,
 * which orders the paths and registers a digest id. Each trace holds at least one path, so the
 * getters that read feasibleTraces.get(0) succeed once finish has run.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** summary of control flow paths */
public class ControlFlowTrace
extends IdentifiedSymbol
implements EndpointConstraints {

	public List<ControlFlowStateFinding> getFeasibleTraces() {
		return feasibleTraces;
	}

	public static FluentList<ControlFlowTrace> group(
		FluentList<ControlFlowStateFinding> paths) {
		// Paths with equal TraceKeys share a trace; the returned list follows HashMap iteration
		// order, not the input order.
		Map<TraceKey,ControlFlowTrace> map = new HashMap<>();
		for(ControlFlowStateFinding path: paths) {
			TraceKey im = new TraceKey(path);
			ControlFlowTrace trace = map.get(im);
			if(trace == null) {
				map.put(im, trace = new ControlFlowTrace(im));
			}
			trace.addTrace(path);
		}

		FluentList<ControlFlowTrace> result = new FluentArrayList<>(map.values());
		// finish must come after every addTrace, because it sets infeasibleTraces to null; an
		// infeasible path added later would throw NullPointerException.
		result.forEach(ControlFlowTrace::finish);
		return result;
	}

	private final TraceKey key;
	private final List<ControlFlowStateFinding> feasibleTraces = new ArrayList<>();
	/**
	 * peakWeight tracks the largest getCost and peakCost the largest getDefaultCost, taken over
	 * feasible paths only; with no feasible path both stay 0.
	 */
	private float peakWeight = 0f;
	private float peakCost = 0f;

	private FunctionDescriptor meta;
	private boolean feasible = false;

	private transient List<ControlFlowStateFinding> infeasibleTraces = new ArrayList<>();

	private ControlFlowTrace(TraceKey key){
		this.key = key;
	}

	private void addTrace(ControlFlowStateFinding elt) {
		boolean feas = elt.isFeasible();
		// Once any path is feasible the whole trace counts as feasible, and the flag never goes
		// back to false.
		feasible |= feas;
		if( feas ) {
			ProjectLogger.severe("feasible "+elt.getSourceFile());
			feasibleTraces.add(elt);
			peakWeight = Math.max(peakWeight, elt.getCost());
			peakCost = Math.max(peakCost, elt.getDefaultCost());
		}
		else {
			ProjectLogger.severe("infeasible - "+elt.getSourceFile());
			infeasibleTraces.add(elt);
		}
		// The first path's method is kept; later paths with a different method are only logged,
		// not rejected.
		if(meta == null) meta = elt.getMethod();
		else {
			if(!meta.equals(elt.getMethod()))
				ProjectLogger.severe("Unmatched metas: "+meta+" != "+elt.getMethod());
		}
	}

	private void finish() {
		assert(meta != null);
		// Feasible paths are sorted by step count, then infeasible ones are appended in the order
		// they were added. Index 0 is therefore the shortest feasible path if there is one, else
		// the first infeasible path.
		Collections.sort(feasibleTraces, new TraceComparator());
		feasibleTraces.addAll(infeasibleTraces);
		infeasibleTraces = null;
		buildId();
	}

	private void buildId() {
		StringBuilder b = new StringBuilder();
		b.append(getDeclaration().getId());
		// Every member path, including the appended infeasible ones, is unregistered before this
		// trace registers its digest of rule id plus the key's transition.
		for( ControlFlowStateFinding elt: feasibleTraces ) {
			IdentifiedSymbol.unregister(elt);
		}
		ControlFlowStateFinding.appendTransition(b, key.node, key.target);
		IdentifiedSymbol.registerDigest(this, b.toString());
	}

	@Override
	public AbstractSourceLocation firstConstraint() {
		return feasibleTraces.get(0).firstConstraint();
	}

	@Override
	public AbstractSourceLocation lastConstraint() {
		return feasibleTraces.get(0).lastConstraint();
	}

	public TraceNode getFirstStatement() {
		return feasibleTraces.get(0).getPivot();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ControlFlowTrace))
			return false;

		ControlFlowTrace other = (ControlFlowTrace) o;
		return this.key.equals(other.key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public RuleDescriptor getDeclaration() {
		// A new InfeasibleWrapper is made on each call; its id equals the rule's, so buildId's
		// digest does not change with feasibility.
		return (feasible ? key.rule : new InfeasibleWrapper(key.rule, "(infeasible)"));
	}

	@Override
	public AbstractSourceLocation getSourceFile() {
		return this.key.node.getPosition();
	}

	@Override
	public Language getSymbol() {
		return meta;
	}

	@Override
	public float getCost() {
		return peakWeight;
	}

	@Override
	public float getDefaultCost() {
		// With no feasible path the default cost is 1.0, whatever peakCost holds.
		return (feasible ? peakCost : 1.0f);
	}

	@Override
	public @NotNull String getKind() {
		return "controlflow";
	}

	private static final String subtracesLabel = ProjectLogger.formatMessage("subtraces");
	@Override
	public String getTag() {
		// The count includes infeasible paths appended by finish: 3 paths give "3 " plus the
		// label, and a single path gives "".
		if( feasibleTraces.size() > 1)
			return feasibleTraces.size() + " " + subtracesLabel;
		else return "";
	}

	@Override
	public void collectFiles(Collection<AbstractSourceLocation> dest) {
		for(ControlFlowStateFinding elt: feasibleTraces)
			elt.collectFiles(dest);
	}

	@Override
	public HashObject getHashObj(){
		return feasibleTraces.get(0).getHashObj();
	}

	@Override
	public int compareIdentity(@NotNull IdentifiedSymbol iw) {
		int a = super.compareIdentity(iw);
		if (a != 0)
			return a;
		ControlFlowTrace cft = (ControlFlowTrace) iw;
		// Ordering goes by rule id, then source position, then path count, then the paths pair by
		// pair; the cast requires iw to be a ControlFlowTrace.
		a = this.key.rule.getId().compareTo(cft.key.rule.getId());
		if (a != 0)
			return a;

		a = this.getSourceFile().compareLocation(cft.getSourceFile());
		if (a != 0)
			return a;

		// Fewer paths sort first: sizes 2 and 5 give -3.
		a = (feasibleTraces.size()-cft.feasibleTraces.size());
		if(a != 0) return a;
		for(int i = 0; i < feasibleTraces.size(); i++) {
			a = feasibleTraces.get(i).compareIdentity(cft.feasibleTraces.get(i));
			if (a != 0)
				return a;
		}

		return 0;
	}


	public FunctionDescriptor getSourceMeta() {
		return key.node.getSource();
	}

	public FunctionDescriptor getFirstMeta() {
		return feasibleTraces.get(0).firstFunction();
	}

	@Override
	public Language getAltSymbol() {
		return feasibleTraces.get(0).currentFunction();
	}

	@Override
	public Language getOuterSymbol() {
		return feasibleTraces.get(0).getOuterSymbol();
	}

}
