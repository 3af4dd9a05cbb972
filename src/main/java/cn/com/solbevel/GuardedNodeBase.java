/*
 * Adds guard-derived sources to a node's own sources. Guard sources come from analyzing the stored
 * UseContext and are added first, only when a guard exists and the mode path is non-empty.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有Guard相关信息的Node
 *
 */
public abstract class GuardedNodeBase extends ValueMethodAction {
	final ConstantPropagator owner;

	private final UseContext guard;

	protected GuardedNodeBase(ConstantPropagator method, TypedBinding root, UseContext sourceInfo) {
		super(method, root);
		owner = method;
		guard = sourceInfo;
	}

	public boolean isGuarded() {
		return getMode() != ElementPath.EMPTY;
	}

	public boolean isUnguarded() {
		return getMode() == ElementPath.EMPTY;
	}

	public UseContext getGuard() {
		return guard;
	}

	/**
	 * Open means some Segment element has no value, or the path ends in WILDCARD while the
	 * method's language supports wildcards.
	 */
	private boolean hasOpenSegment() {
		for (PathElement element : getMode()) {
			if (!(element instanceof Segment) || ((Segment) element).hasValue())
				continue;
			return true;
		}
		
		if(getMode().last() == ElementPath.WILDCARD && owner.method.getLanguage().isWildcardSupported()){
			return true;
		}else{
			return false;
		}
		
	}

	@Override
	public List<PathChainNode> collectSources(NodeRef target) {
		List<PathChainNode> result = new ArrayList<>();
		if (guard != null && shouldGuard()) {
			List<PathChainNode> guarded = guardSources();
			addGuarded(result, guarded);
		}

		result.addAll(super.collectSources(target));
		return result;
	}
	/**
	 * 产生该节点的Filter、Phi、Assign等节点的集合
	 * @return
	 */
	protected List<PathChainNode> guardSources() {
		return owner.engine.analyzeOperation(guard);
	}

	protected void addGuarded(List<PathChainNode> result, List<PathChainNode> guarded) {
		ElementPath guardKind = getMode();
		if (guardKind != ElementPath.EMPTY) {
			// An open guard path can't be matched exactly, so guarded nodes are kept unfiltered;
			// otherwise GuardFilter drops or kills them against the path.
			if(hasOpenSegment()) { 
				result.addAll(guarded);
			} else {
     			new GuardFilter(this, guardKind).transformInto(guarded, result);
			}
		}
	}

	protected boolean shouldGuard() {
		return isGuarded();
	}
}
