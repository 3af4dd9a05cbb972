/*
 * Models a map put call. doAnalyze registers a deferred builder that links the put value to the
 * pending receiver, and when the root's context has keys it also links the key to the map's key
 * receiver. Each builder first finds or creates a ValueSummary: it reads the binding expression
 * along a path for expression factories, or else assigns a new SimpleTransfer to the access path's
 * base. initPending fills mapValue2, on which eligibility and getFactory depend.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

final class MapPutTransfer extends MapOperationAnalysis {
	final ConstantPropagator owner;
	/**
	 * Set by initPending from the element factory's state; stays null until then.
	 */
	private BaseState mapValue2 = null;

	final ElementList valueType;

	MapPutTransfer(ConstantPropagator method, FunctionCall expression, ResolutionTarget target, boolean abs,
			FieldAccess valueFactory, FlowBuilder entry) throws ReceiverException {
		super(method, expression, target, abs, valueFactory, entry);

		owner = method;
		// Assumes the value factory is a PutAccess; any other type throws ClassCastException here.
		valueType = ((PutAccess) valueFactory).getSetFrames();
	}

	@Override
	protected boolean canAnalyze() {
		return mapValue != null && wrapperValue != null;
	}

	@Override
	protected void doAnalyze() throws ReceiverException {
		putValue();
		// The key set is written only when the root's context has keys.
		if (rootValue.getContext().hasKeys())
			putKeyset();

		return;
	}

	private void putValue() throws ReceiverException {
		ValueSummary state;
		if (elementFactory instanceof ExpressionFactory) {
			Expression bindingExpr = elementFactory.getExpression(block);
			state = options.getOrCreateAt(bindingExpr, pendingKey.path, owner.transferBuilder,
					ConstantPropagator.DEFAULT_ASSIGNER);
			// Without a summary at the binding expression nothing is registered for the value.
			if (state == null)
				return;
		} else {
			SimpleTransfer state2 = new SimpleTransfer(owner, wrapperValue.path);
			options.getStore().assign(wrapperValue.base, state2, ConstantPropagator.DEFAULT_ASSIGNER);
			state = state2;
		}

		WeightedEdge type = createInfoView();
		// The builder only runs when options invokes it with the new root and context; it logs,
		// then builds the value rule from the summary found above.
		NodeBuilder result = (newRoot, context) -> {
			owner.env.log(() -> "MapPut " + owner.context.getName() + "() " + pending + " : " + newRoot + " <- "
					+ elementFactory + " : " + wrapperValue + " @ " + owner.context.getFile()
					+ AbstractRule.formatShortId(rootValue));
			return owner.buildValueRule(pendingKey, pending, this.pendingContext, block, expression, type,
					state, newRoot, context);
		};
		options.addWithBuilder(block, target, pending, result);
		return;
	}

	private void putKeyset() throws ReceiverException {
		ReceiverRef thisFactory = valueFactory.getReceiver();
		AccessPathRef factory = valueFactory.getAccessPath(block, options.getSolver());
		ValueSummary state;
		if (valueFactory instanceof ExpressionFactory) {
			Expression bindingExpr = valueFactory.getExpression(block);
			state = options.getOrCreateAt(bindingExpr, thisFactory.path, owner.transferBuilder,
					ConstantPropagator.DEFAULT_ASSIGNER);
			// Without a summary at the binding expression nothing is registered for the key.
			if (state == null)
				return;
		} else {
			SimpleTransfer state2 = new SimpleTransfer(owner, factory.path);
			options.getStore().assign(factory.base, state2, ConstantPropagator.DEFAULT_ASSIGNER);
			state = state2;
		}

		WeightedEdge type = createEdge();
		ReceiverRef newFactory = baseFactory.getKeyReceiver();
		// Deferred like putValue's builder; it propagates from the value factory's receiver to the
		// base factory's key receiver.
		NodeBuilder result = (newRoot, context) -> {
			owner.env.log(() -> "MapKeysetPut " + owner.context.getName() + "() " + newFactory + " : " + newRoot
					+ " <- " + thisFactory + " : " + factory + " @ " + owner.context.getFile()
					+ AbstractRule.formatShortId(rootValue));
			MethodCallNode v = owner.buildPropagation(thisFactory, newFactory, block, expression, type, state, false, true,
					newRoot, null);
			return v;
		};
		options.addWithBuilder(block, target, newFactory, result);
		return;
	}

	@SuppressWarnings("null")
	@Override
	protected FieldAccess createInfo(ElementPath operation, @Nullable Reason<MapMethod> reason) {
		// Two derived receivers share the pending kind, one ending in LAZY and one in KEYS. The
		// first edge links pendingKey to the LAZY receiver, and the second links the value
		// receiver and the KEYS receiver both ways.
		ReceiverRef lazyPending = new ReceiverRef(pending.kind, operation.append(ElementPath.LAZY));
		ReceiverRef keysetPending = new ReceiverRef(pending.kind, operation.append(ElementPath.KEYS));
		ReceiverRef lazyValue = valueFactory.getReceiver();
		AbstractSourceLocation root = ConstantPropagator.typeOf(block, pendingKey);
		AbstractSourceLocation keysRoot = ConstantPropagator.typeOf(block, lazyValue);
		SubstitutedEdge edge1 = owner.tracker.createSubstitutedEdge(expression, owner.method, block, reason,
				pendingKey, lazyPending, root, scope, null);
		BidirectionalEdge edge2 = owner.tracker.createBidirectionalEdge(expression, owner.method, block, reason,
				lazyValue, keysetPending, keysRoot, valueType, false);
		return new PutAccess(oldFactory, wrapperFactory, getFactory(), rootValue, edge1, edge2);
	}

	@Override
	protected boolean isEligible() {
		return mapValue2 != null;
	}

	@Override
	protected void initPending() {
		super.initPending();
		mapValue2 = this.elementFactory.getState(block, options.getSolver());
	}

	@Override
	protected AccessMode getOpKind() {
		return AccessMode.PUT;
	}

	@Override
	protected BaseState getFactory() {
		return mapValue2;
	}

	private WeightedEdge createEdge() {
		return new MapPutTypeInfo(this);
	}
}
