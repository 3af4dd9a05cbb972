/*
 * Keeps, for each element path, a positive and a negative tag set, plus the reasons and generic
 * bindings that produced them, and rewrites lists of chain nodes through those paths. Rules of the
 * same class are combined with mergeFrom. The first non-empty combineResults call then removes
 * tags found on both sides and drops emptied paths, once only. collect draws inputs from the
 * parent constraint's sources, or from the use context when no parent is set, plus subclass
 * inputs. It returns nothing once a cost-0 path is resolved. Subclasses supply applyCleanse,
 * describe and getScope.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for cleanse rules. For each access path it keeps the positive and negative tag
 * sets that are to be cleansed.
 */
abstract class AbstractCleanseRule extends PropagationTask implements Serializable {

	/**
	 * Supplies the filter used for sources and transformers, and the engine used to build
	 * propagators.
	 */
	final FunctionTaintAnalyzer owner;
	/**
	 * When set, collect asks the filter for this constraint's sources instead of reading the use
	 * context.
	 */
	private Constraint parent = null;
	private final UseContext context;
	/**
	 * Pair first is the positive set and second the negative set; subclass constructors add the
	 * initial entry.
	 */
	protected final Map<ElementPath, NullSafePair<TagSet>> rules = new LinkedHashMap<>();

	// Reasons that contributed rules, per path.
	private final KeyedMap<ElementPath, Reason<? extends Rule>> ruleSources = new KeyedMap<>();

	// Bindings applied after cleansing, per path.
	private final KeyedMap<ElementPath, AliasedLoc> transforms = new KeyedMap<>();

	/**
	 * Being transient, it is not serialized, so a deserialized rule starts with it false.
	 */
	private transient boolean cleansed = false;

	protected AbstractCleanseRule(FunctionTaintAnalyzer owner, ElementPath path, Reason reason,
      TypedBinding binding, UseContext successors) {
		super();
		this.owner = owner;
		this.context = successors;
		// Only a generic binding is kept as a transform, and it is cast to AliasedLoc.
		ruleSources.put(path, reason);
		if ((binding != null) && binding.isGeneric()) {
			transforms.put(path, (AliasedLoc)binding);
		}
	}

	/**
	 * A null rhs is a no-op; asserts require the same concrete class and no conflict resolution
	 * yet. A path found only in rhs stores rhs's own pair object, so both rules then share those
	 * sets. A path already resolved here keeps its empty sets: ours {} / {} merged with {A} / {}
	 * stays empty. Reasons and transforms are merged for every path regardless.
	 */
	public void mergeFrom(AbstractCleanseRule rhs) {
		if (rhs == null) {
			return;
		}
		assert (getClass() == rhs.getClass());
		assert (!cleansed);
		for (Map.Entry<ElementPath, NullSafePair<TagSet>> re : rhs.rules.entrySet()) {
			ElementPath path = re.getKey();
			NullSafePair<TagSet> rights = re.getValue();
			NullSafePair<TagSet> our = rules.get(path);
			if (our == null) {
				rules.put(path, rights);
			} else if (isResolved(our)) {
                // do nothing
            } else {
				// Unions the tags of an unresolved path on both sides.
				our.first.addAll(rights.first);
				our.second.addAll(rights.second);
			}
		}
		ruleSources.putAll(rhs.ruleSources);
		transforms.putAll(rhs.transforms);
	}

	public void setParent(Constraint rhs) {
		// Asserts that a cleanse rule is never made the parent of another.
		assert(!(rhs instanceof AbstractCleanseRule));
		parent = rhs;
	}

	/**
	 * Determines if a fully resolved case exists for a path of cost 0.
	 */
	public boolean isComplete() {
		for (Map.Entry<ElementPath, NullSafePair<TagSet>> re : rules.entrySet()) {
			// In debug mode isResolved is always false, so no path counts as complete there.
			if (re.getKey().cost() == 0) {
				if (isResolved(re.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Default adds no inputs; MethodCleanseRule overrides this to add call-site sources.
	 */
	protected List<PathChainNode> collectInputs() {
		return Collections.emptyList();
	}

	@Override
	protected List<PathChainNode> collect(NodeRef interest) {
		// A complete rule yields no inputs at all, cutting the chain at this node.
		if (isComplete()) {
			return Collections.emptyList();
		}
		List<PathChainNode> rt = new ArrayList<>();
		if (parent != null) {
			rt.addAll(owner.filter.sourcesOfNode(parent, interest));
		} else {
			rt.addAll(context.getValues());
		}
		rt.addAll(collectInputs());
		return rt;
	}

	@Override
	protected List<PathChainNode> combineResults(List<PathChainNode> raw) {
		// Empty input returns early, before conflict resolution, so cleansed stays false.
		if (raw.isEmpty()) {
			return raw;
		}
		if (!cleansed) {
			resolveConflicts();
		}
		// Paths are processed in sorted order.
		List<ElementPath> paths = new ArrayList<ElementPath>(rules.keySet());
		// Sorting makes the result independent of the order in which rules were merged.
		Collections.sort(paths);
		// Each path's output becomes the next path's input. Every node goes through the scoped
		// transformer, and through a cleanse operation while the path still has tags; both write
		// into the same cooked list.
		for (ElementPath path : paths) {
			NullSafePair<TagSet> tags = rules.get(path);
			List<PathChainNode> cooked = new ArrayList<>();
			new ScopedNodeTransformer(owner.filter, path).transformInto(raw, cooked);
			if (!isResolved(tags)) {
				// In debug mode empty sets are passed, so the cleanse step still runs but applies
				// no tags.
				TagSet positive = FunctionTaintAnalyzer.debugFlag ? TagSet.EMPTY : tags.first;
				TagSet negative = FunctionTaintAnalyzer.debugFlag ? TagSet.EMPTY : tags.second;
				new CleanseOperation(this, path, positive, negative).transformInto(raw, cooked);
			}
			raw = cooked;
		}
		return raw;
	}

	protected abstract PathChainNode applyCleanse(PathChainNode input, ElementPath name,
	                                      TagSet positive, TagSet negative)
			throws ConflictException;

	/**
	 * Applies the post-cleanse transformation stage for any path.
	 */
	private PathChainNode applyTransforms(PathChainNode original, ElementPath name) {
		PathChainNode rt = original;
		Collection<AliasedLoc> specs = transforms.get(name);
		if ((specs == null) || specs.isEmpty()) {
			return rt;
		}
		for (AliasedLoc as : specs) {
			rt = owner.engine.createPropagator(rt, as, getScope());
		}
		return rt;
	}

	/**
	 * Lets CleanseOperation reach the private method.
	 */
	static PathChainNode applyTransforms(AbstractCleanseRule rule, PathChainNode original, ElementPath name) {
		return rule.applyTransforms(original, name);
	}

	/**
	 * True only outside debug mode and when both sets are empty.
	 */
	private boolean isResolved(NullSafePair<TagSet> tags) {
		if (!FunctionTaintAnalyzer.debugFlag && tags.first.isEmpty() && tags.second.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Removes tags that appear on both the positive and the negative side of a path. Paths left
	 * without any tags are dropped together with their reasons.
	 */
	private void resolveConflicts() {
		// An explicit iterator allows entries to be removed during the loop.
		Iterator<Map.Entry<ElementPath, NullSafePair<TagSet>>> iterator = rules.entrySet().iterator();
		List<String> debugResults = new ArrayList<>();
		while (iterator.hasNext()) {
			Map.Entry<ElementPath, NullSafePair<TagSet>> rl = iterator.next();
			NullSafePair<TagSet> tags = rl.getValue();
			if (isResolved(tags)) {
                // nothing to resolve
			} else {
				TagSet positive = tags.first;
				TagSet negative = tags.second;
				// The intersection is taken on a copy so positive is not changed yet. Positive
				// {A,B} with negative {B,C} leaves {A} and {C}. Positive {A} with negative {A}
				// leaves both empty, and the path is removed with its reasons.
				TagSet both = new TagSet(positive);
				both.retainAll(negative);

				if (both.isEmpty()) {
                    // no overlap
				} else {
					positive.removeAll(both);
					negative.removeAll(both);
					ElementPath path = rl.getKey();
					if (FunctionTaintAnalyzer.checkFlag) {
						StringBuilder sb = new StringBuilder("Multicleanse conflict at: ");
						describe(sb, path).append(" Rules: ");
						Collection<Reason<? extends Rule>> rules = ruleSources.get(path);
						// Expects every path in rules to have recorded reasons.
						assert(rules != null);
						String sep = "";
						for (Reason eu : rules) {
							sb.append(sep).append(eu.getRule().getId());
							sep = ", ";
						}
						debugResults.add(sb.toString());
					}
					if (isResolved(tags)) {
						iterator.remove();
						ruleSources.remove(path);
					}
				}
			}
		}
		if (FunctionTaintAnalyzer.checkFlag) {
			// Sorting keeps the log output in a stable order.
			Collections.sort(debugResults);
			debugResults.forEach(ProjectLogger::fine);
			// Logs one summary when the remaining reasons come from more than one distinct rule
			// id.
			Set<Object> ruleIds = new LinkedHashSet<>();
			for (Collection<Reason<? extends Rule>> rs : ruleSources.values()) {
				for (Reason eu : rs) {
					ruleIds.add(eu.getRule().getId());
				}
			}
			if (ruleIds.size() > 1) {
				StringBuilder sb = new StringBuilder("Multicleanse at ");
				describe(sb, ElementPath.EMPTY);
				sb.append(": ").append(ruleIds.toString());
				ProjectLogger.fine(sb.toString());
			}
		}
		// Set even when nothing overlapped, so later calls skip this and mergeFrom's assert
		// rejects further merges.
		cleansed = true;
	}

	protected abstract StringBuilder describe(StringBuilder output, ElementPath path);

	/**
	 * MemberCleanseRule passes these reasons into the edge it builds for the path.
	 */
	public List<Reason<? extends Rule>> getRules(ElementPath path) {
		return ruleSources.asList(path);
	}

	protected abstract AbstractSourceLocation getScope();
}
