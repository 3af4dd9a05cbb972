/*
 * Stores labels that rules attach to program nodes and answers label queries. Each labelled node
 * gets a LabelSet kept in the engine's current ProgramModel under LabelSet.cache. A second map,
 * from label name to node and value, serves getLabeledNodes and getLabelValue. The phase must
 * advance through beginScriptPhase and then beginAnalysisPhase. Labels added during SCRIPT are
 * held back and applied when ANALYSIS begins; addLabel is allowed only in ANALYSIS, while
 * addLabelValue works in any phase. Reads in INITIAL_PASS are refused unless the current thread is
 * inside a scope.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

public class LabelRegistry implements Serializable{
	private LabelPhase phase = LabelPhase.INITIAL_PASS;
	/**
	 * Transient, so after deserialization it is null until setContext is called; evaluate and
	 * every label write dereference it.
	 */
	private transient AnalysisEngine context;
	/**
	 * Non-null only during the SCRIPT phase: created in beginScriptPhase and dropped in
	 * beginAnalysisPhase.
	 */
	private KeyedMap<Language, String> deferredLabels;
	/**
	 * Filled by recordLabel with the language of each node that gained a new or changed binding.
	 */
	private Set<Language2> affectedKinds = EnumSet.noneOf(Language2.class);

	public LabelRegistry(AnalysisEngine phase) {
		context = phase;
	}

	public void setContext(AnalysisEngine context) {
		this.context = context;
	}

	public FunctionAnalysisTask createAnalysis() {
		return new LabelAnalysis(this);
	}
	/**
	 * Scope calls must be paired on the same thread; while the depth is above zero, reads in
	 * INITIAL_PASS are allowed.
	 */
	public void enterScope() {
		scopeDepth.set(scopeDepth.get() + 1);
	}

	/**
	 * Never lowers the depth below zero, so an extra exit is ignored.
	 */
	public void exitScope() {
		if (scopeDepth.get() > 0) {
			scopeDepth.set(scopeDepth.get() - 1);
		}
	}

	public LabelSet evaluateRule(Language node, LoadedRule rule) {
		return evaluate(node, "rule " + rule.getId());
	}

	public LabelSet evaluateNamedRule(Language node, String name) {
		return evaluate(node, "rule " + name);
	}

	public LabelSet evaluateScript(Language node, String name) {
		return evaluate(node, "script " + name);
	}

	public LabelSet evaluateTransformer(Language node, NodeVisitor<Object, Object> transformer) {
		return evaluate(node, "NST Transformer");
	}

	/**
	 * The labels of a node, as a rule's tag filter reads them.
	 */
	public LabelSet getDependencies(Language node) {
		return evaluate(node, "tag filter");
	}

	@Deprecated
	public LabelSet evaluateUnknown(Language node) {
		return evaluate(node, "unknown");
	}

	/**
	 * The text argument is used only in the warning logged for a refused read.
	 */
	private LabelSet evaluate(Language node, String text) {
		// For example, evaluateScript(node, "x") in INITIAL_PASS at depth 0 logs warning 13506
		// with "script x" and returns the shared empty set.
		if ((phase == LabelPhase.INITIAL_PASS) && (scopeDepth.get() == 0)) {
			ProjectLogger.warning(13506, new Object[] {text});
			return LabelSet.empty();
		}
		ProgramModel model = context.getPhaseProgress();
		// A non-null node always passes this test; a null node gets the empty set. A node that has
		// no labels yet also gets the empty set.
		if (node instanceof Language) {
			Language extended = (Language)CompareUtils.requireNonNull(node);
			LabelSet set = model.get(LabelSet.cache, extended);
			return set != null ? set : LabelSet.empty();
		}
		return LabelSet.empty();
	}

	/**
	 * Allowed only from INITIAL_PASS, so a second call throws.
	 */
	public void beginScriptPhase() {
		if (phase != LabelPhase.INITIAL_PASS) {
			throw new IllegalStateException("Bad phase order: Script after " + phase);
		}
		phase = LabelPhase.SCRIPT;
		deferredLabels = new KeyedMap<Language, String>(HashSet.class);
	}

	/**
	 * Allowed only from SCRIPT. It replays each deferred node and label pair through applyLabel
	 * with a null value, drops the deferred map, then clears the rule repository cache.
	 */
	public void beginAnalysisPhase() {
		if (phase != LabelPhase.SCRIPT) {
			throw new IllegalStateException("Bad phase order: Analysis after " + phase);
		}
		phase = LabelPhase.ANALYSIS;
		for (Map.Entry<Language, Collection<String>> entry : deferredLabels.entries()) {
			for (String label : entry.getValue()) {
				applyLabel(entry.getKey(), label, null);
			}
		}
		deferredLabels = null;
		flushAnalysis();
	}

	private void flushAnalysis() {
		RuleLoader.getRuleRepository().clearCache();
	}

	public void addLabel(Language node, String text) {
		if (phase != LabelPhase.ANALYSIS) {
			throw new IllegalStateException("Cannot add label from NST transformer in phase " + phase);
		}
		if (!isLabelable(node)) {
			ProjectLogger.fine(20607, text, node.getClass());
			return;
		}
		applyLabel(node, text, null);
	}

	/**
	 * Only in SCRIPT. The label stays invisible to evaluate and getLabelValue until
	 * beginAnalysisPhase applies it.
	 */
	public void addDeferredLabel(Language s, String label) {
		if (phase != LabelPhase.SCRIPT) {
			throw new IllegalStateException("Cannot add deferred label in phase " + phase);
		}
		if (!isLabelable(s)) {
			ProjectLogger.fine(20608, label, s.getClass());
			return;
		}
		deferredLabels.add(s, label);
	}

	public void addLabelNoValue(Language node, String label) {
		addLabelValue(node, label, null);
	}

	/**
	 * Has no phase check, so detectors may label in any phase. Nodes that cannot take labels are
	 * logged at fine level and skipped.
	 */
	public void addLabelValue(Language node, String label, Object value) {
		if (!isLabelable(node)) {
			ProjectLogger.fine(20609, label, node.getClass());
			return;
		}
		applyLabel(node, label, value);
	}

	/**
	 * False for null and for IntTypeSymbol, UnknownType and UnknownTypeMeta nodes.
	 */
	private boolean isLabelable(Language toplevelObject) {
		return ((toplevelObject instanceof Language)
				&& !(toplevelObject instanceof IntTypeSymbol)
				&& !(toplevelObject instanceof UnknownType)
				&& !(toplevelObject instanceof UnknownTypeMeta));
	}

	/**
	 * Writes the label into the node's LabelSet, then records the value. compute runs atomically
	 * for each label on the ConcurrentHashMap. The first use of a label creates a one-entry map;
	 * later uses store the map returned by put, and labelling the same node again replaces its
	 * value.
	 */
	@Marker2
	private void applyLabel(Language n, String label, Object value) {
		if ((n instanceof Language)) {
			Language extended = n;
			recordLabel(extended, label);
			labelValues.compute(label, (k, v) -> {
				if (v == null) {
					return PMap.<Language, Object>empty().with(n, value);
				} else {
					return v.put(n, value);
				}
			});
		} else {
			// Reached only when n is null.
			CompareUtils.warnUnexpected(n);
		}
	}

	@Marker2
	private void applyDeferredLabel(Language n, String label, Object value) {
		if ((n instanceof Language)) {
			Language extended = n;
			recordLabel(extended, label);
			labelValues.compute(label, (k, v) -> {
				if (v == null) {
					return PMap.<Language, Object>empty().with(n, value);
				} else {
					return v.put(n, value);
				}
			});
		} else {
			CompareUtils.warnUnexpected(n);
		}
	}

	/**
	 * Returns null, not an empty set, for a label that was never applied.
	 */
	public Set<Language> getLabeledNodes(String label) {
		PMap<Language, Object> pm = labelValues.get(label);
		if (pm == null) {
			return null;
		}
		return pm.keySet();
	}

	/**
	 * Returns null both when the node has no entry and when it was labelled with a null value, so
	 * null alone cannot tell these apart.
	 */
	@Nullable
	public Object getLabelValue(@NotNull String label, @Nullable Language n) {
		PMap<Language, Object> pm = labelValues.get(label);
		if (pm == null) {
			return null;
		}
		return pm.get(n);
	}

	/**
	 * Logs every application at severe level. getOrCompute creates the node's LabelSet on its
	 * first label, and the node's language is recorded only when putLabel reports a change.
	 */
	@Marker2
	private void recordLabel(Language target, String name) {
		ProjectLogger.severe("Applying label " + name + " to " + target.getQualifiedName());
		LabelSet labels = context.getPhaseProgress().getOrCompute(LabelSet.cache, target, LabelSet::new);
		if (labels.putLabel(name, target)) {
			affectedKinds.add(target.getLanguage());
		}
	}

	/**
	 * Static, so all registries share one count per thread; it starts at zero through
	 * CounterLocal.
	 */
	private static ThreadLocal<Integer> scopeDepth = new CounterLocal();

	/**
	 * Maps a label name to the values recorded for each node carrying it; null values are allowed.
	 */
	private ConcurrentMap<String, PersistentHashMap<Language, Object>> labelValues = new ConcurrentHashMap<>();
}
