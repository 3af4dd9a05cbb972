/*
 * Handles a map read during constant propagation. isEligible requires an element factory and
 * canAnalyze requires a resolved map value. doAnalyze then assigns a SimpleTransfer along the
 * map's path onto the map base in the store. It then registers a deferred builder that logs and
 * builds the propagation for the pending result. The element factory also feeds the GetAccess that
 * createInfo returns.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

/**
 * A map read at a call: the value operand takes what the map holds, through a transfer along
 * the path that the map resolves to.
 */
final class MapGetAnalysis extends MapOperationAnalysis {
	final ConstantPropagator owner;

	MapGetAnalysis(ConstantPropagator method, FunctionCall expression, ResolutionTarget target, boolean abs,
			FieldAccess access, FlowBuilder entry) throws ReceiverException {
		super(method, expression, target, abs, access, entry);
		// Keeps the propagator under its concrete type, because doAnalyze needs its env and
		// buildPropagation.
		owner = method;
	}

	@Override
	protected boolean isEligible() {
		return getFactory() != null;
	}

	@Override
	protected boolean canAnalyze() {
		// doAnalyze reads mapValue.path and mapValue.base, so it needs this check to hold.
		return mapValue != null;
	}

	@Override
	protected void doAnalyze() {
		SimpleTransfer state = new SimpleTransfer(owner, mapValue.path);
		// The store receives the transfer on the map base before the builder is registered, and
		// the builder later passes this same state to buildPropagation.
		options.getStore().assign(mapValue.base, state, ConstantPropagator.DEFAULT_ASSIGNER);
		WeightedEdge type = createInfoView();
		// The builder is deferred: the propagation is built only when it is called with a new root
		// and context, using the type and state captured here.
		NodeBuilder<MethodCallNode> result = (newRoot, context) -> {
			owner.env.log(() -> "MapGet " + pendingKey + " : " + newRoot + " <- " + pending + " : " + mapValue
					+ AbstractRule.formatShortId(rootValue));
			return owner.buildPropagation(pending, pendingKey, block, expression, type, state, false, true,
					newRoot, context);
		};
		options.addWithBuilder(block, target, pendingKey, result);
	}

	@Override
	protected FieldAccess createInfo(ElementPath operation, @Nullable Reason<MapMethod> reason) {
		// Ignores both arguments and builds the GetAccess from the factories and the root value,
		// with null as its last argument.
		return new GetAccess(oldFactory, wrapperFactory, getFactory(), rootValue, null);
	}

	@Override
	protected AccessMode getOpKind() {
		return AccessMode.GET;
	}

	@Override
	protected BaseState getFactory() {
		// Returns the element factory, so isEligible is false whenever elementFactory is null.
		return elementFactory;
	}
}
